/*
 * Holds one battery sample, a level and a plugged flag, with a time inherited from TimelineEntry,
 * and converts it to and from JSON. toJson adds plugged to the base object built from the level.
 * The parsers read the level from v, the time from t, and plugged.
 */
package ai.belmetor.library.sessionprofiler.model.timeline;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryStateEntry extends TimelineEntry {

    /**
     * The level.
     */
    private float level;

    /**
     * The plugged.
     */
    private boolean plugged;

    /**
     * Inits the battery state entry.
     *
     * @param level the level
     * @param plugged the plugged
     */
    public BatteryStateEntry(float level, boolean plugged) {
        this.level = level;
        this.plugged = plugged;
    }

    public float getLevel() {
        return level;
    }

    public boolean isPlugged() {
        return plugged;
    }

    /**
     * Convert BatteryStateEntry into JSON object.
     *
     * @return the json object
     * @throws JSONException the json exception
     */
    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject jsonObject = toJson(this.level);
        jsonObject.put("plugged", this.plugged);
        return jsonObject;
    }

    private static BatteryStateEntry fromJson(JSONObject entry) throws JSONException{
        // The level is read as a double and narrowed to float. A missing or mistyped v, plugged or
        // t throws JSONException.
        BatteryStateEntry batteryStateEntry = new BatteryStateEntry((float) entry.getDouble("v"), entry.getBoolean("plugged"));
        batteryStateEntry.setTime(entry.getDouble("t"));
        return batteryStateEntry;
    }

    /**
     * Parses entries in array order into a new queue. One bad entry throws, and the whole queue is
     * discarded.
     */
    static Queue<TimelineEntry> fromJsonArray(JSONArray jsonArray) throws JSONException {
        Queue<TimelineEntry> queue = new ConcurrentLinkedQueue<>();

        for (int i =0; i < jsonArray.length();i++){
            queue.add(fromJson(jsonArray.getJSONObject(i)));
        }

        return queue;
    }
}
