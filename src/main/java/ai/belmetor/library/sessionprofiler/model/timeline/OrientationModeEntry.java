/*
 * Holds one screen orientation sample as a string, with a time inherited from TimelineEntry, and
 * converts it to and from JSON. Serialization hands the string to the base toJson; parsing reads
 * it from v and the time from t. Factories build landscape and portrait entries, while the
 * constructor accepts any string.
 */
package ai.belmetor.library.sessionprofiler.model.timeline;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrientationModeEntry extends TimelineEntry {

    private String orientation;

    /**
     * Parses entries in array order. A bad entry throws JSONException, and no queue is returned.
     */
    static Queue<TimelineEntry> fromJsonArray(JSONArray jsonArray) throws JSONException {
        Queue<TimelineEntry> queue = new ConcurrentLinkedQueue<>();

        for (int i =0; i < jsonArray.length();i++){
            queue.add(fromJson(jsonArray.getJSONObject(i)));
        }

        return queue;
    }

    private static OrientationModeEntry fromJson(JSONObject entry) throws JSONException{
        OrientationModeEntry orientationModeEntry = new OrientationModeEntry(entry.getString("v"));
        orientationModeEntry.setTime(entry.getDouble("t"));
        return orientationModeEntry;
    }

    /**
     * Convert OrientationModeEntry into JSON object.
     *
     * @return the json object
     * @throws JSONException the json exception
     */
    @Override
    protected JSONObject toJson() throws JSONException {
        return toJson(orientation);
    }

    public OrientationModeEntry(String orientation) {
        this.orientation = orientation;
    }

    public String getOrientation() {
        return orientation;
    }

    /**
     * Landscape.
     *
     * @return the orientation mode entry
     */
    public static OrientationModeEntry landscape(){
        // Each call returns a new entry whose time is still unset; portrait works the same way.
        return new OrientationModeEntry("landscape");
    }

    /**
     * Portrait.
     *
     * @return the orientation mode entry
     */
    public static OrientationModeEntry portrait(){
        return new OrientationModeEntry("portrait");
    }
}
