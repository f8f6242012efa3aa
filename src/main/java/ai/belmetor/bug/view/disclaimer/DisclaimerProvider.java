package ai.belmetor.bug.view.disclaimer;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.model.State;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The rows of the report-data screen: what a report taken now carries, one row per item of the
 * SDK's current state, titled with the item's key. Logs and other lists are too long for a row;
 * their rows are clickable and show the whole value on the details screen.
 */
public class DisclaimerProvider {

    private DisclaimerProvider() {
    }

    public static ArrayList<Disclaimer> getDisclaimers() {
        ArrayList<Disclaimer> disclaimers = new ArrayList<>();
        Context context = Belmetor.getApplicationContext();
        if (context == null) return disclaimers;
        for (State.StateItem<?> item : State.getState(context).getStateItems()) {
            Object value = item.getValue();
            if (item.getKey() == null || value == null) continue;
            disclaimers.add(new Disclaimer(item.getKey(), String.valueOf(value))
                    .setClickable(value instanceof JSONArray || value instanceof JSONObject));
        }
        return disclaimers;
    }
}
