package ai.belmetor.library.sessionprofiler.model.timeline;

import java.io.Serializable;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sample of a session profiler timeline: a value at a time, in seconds into the timeline's
 * window, written as {"t": time, "v": value}.
 */
public abstract class TimelineEntry implements Serializable {

    private double time;

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    protected abstract JSONObject toJson() throws JSONException;

    protected JSONObject toJson(Object value) throws JSONException {
        return new JSONObject().put("t", time).put("v", value);
    }

    /**
     * The entries in their order; null entries are skipped.
     */
    public static JSONArray toJsonArray(Collection<TimelineEntry> entries) throws JSONException {
        JSONArray array = new JSONArray();
        for (TimelineEntry entry : entries) {
            if (entry != null) {
                array.put(entry.toJson());
            }
        }
        return array;
    }
}
