/*
 * Holds one recorded user step and turns it into JSON and back, under the keys timestamp, type,
 * message and args. toJson writes the fields and nests the four Args values under args only when
 * args is set. fromJson rebuilds a list of steps from a JSON array, reading every key optionally.
 * logSource is neither written nor read, so it comes back as -1 after a round trip.
 */
package ai.belmetor.library.model;

import ai.belmetor.library.util.BelmetorSDKLogger;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step the user took in the app: a gesture, a screen shown, a web view action.
 */
public class UserStep {

    private long timeStamp;
    @Nullable
    private String type;
    @Nullable
    private String message;
    @Nullable
    private Args args;
    /**
     * Which part recorded the step; -1 when not told.
     */
    private int logSource = -1;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Nullable
    public String getType() {
        return type;
    }

    public void setType(@Nullable String type) {
        this.type = type;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    @Nullable
    public Args getArgs() {
        return args;
    }

    public void setArgs(@Nullable Args args) {
        this.args = args;
    }

    public int getLogSource() {
        return logSource;
    }

    public void setLogSource(int logSource) {
        this.logSource = logSource;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a null type or message is left
            // out of the object, and fromJson reads it back as null.
            json.put("timestamp", timeStamp).put("type", type).put("message", message);
            if (args != null) {
                // Args' null fields are dropped the same way, so an Args with all four fields null
                // still writes an empty args object.
                json.put("args", new JSONObject().put("event", args.event).put("label", args.label)
                        .put("class", args.className).put("view", args.view));
            }
        } catch (JSONException e) {
            // The exception is only logged, so the caller gets whatever keys were put before the
            // failure.
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't write a user step as JSON", e);
        }
        return json;
    }

    /**
     * Package-private; the JSON array must hold objects in the shape toJson writes.
     */
    static ArrayList<UserStep> fromJson(JSONArray array) throws JSONException {
        ArrayList<UserStep> steps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws for an element that is not an object, so one bad entry fails
            // the whole array.
            JSONObject json = array.getJSONObject(i);
            UserStep step = new UserStep();
            // A missing or non-numeric timestamp becomes 0.
            step.setTimeStamp(json.optLong("timestamp"));
            // The null fallback keeps a missing key null, matching toJson, which leaves null
            // fields out.
            step.setType(json.optString("type", null));
            step.setMessage(json.optString("message", null));
            JSONObject args = json.optJSONObject("args");
            // Without an args object, args stays null, as toJson expects when it skips the key.
            if (args != null) {
                step.setArgs(new Args(args.optString("event", null), args.optString("label", null),
                        args.optString("class", null), args.optString("view", null)));
            }
            steps.add(step);
        }
        return steps;
    }

    /**
     * What the step acted on: the event, the target's label, its class, and the screen it was on.
     */
    public static class Args {
        @Nullable
        private final String event;
        @Nullable
        private final String label;
        @Nullable
        private final String className;
        @Nullable
        private final String view;

        public Args(@Nullable String event, @Nullable String label, @Nullable String className, @Nullable String view) {
            this.event = event;
            this.label = label;
            this.className = className;
            this.view = view;
        }
    }
}
