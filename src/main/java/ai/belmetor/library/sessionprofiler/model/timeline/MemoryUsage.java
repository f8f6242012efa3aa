package ai.belmetor.library.sessionprofiler.model.timeline;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Memory or storage in use, in MB, with the total when it is known; -1 when it can't be read.
 */
public class MemoryUsage extends TimelineEntry {

    private final long used;
    private final long total;

    public MemoryUsage(long used) {
        this(used, 0);
    }

    public MemoryUsage(long used, long total) {
        this.used = used;
        this.total = total;
    }

    public long getUsed() {
        return used;
    }

    public long getTotal() {
        return total;
    }

    /**
     * "total" is written only when it is known (above 0).
     */
    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject jsonObject = toJson(used);
        if (total > 0) {
            jsonObject.put("total", total);
        }
        return jsonObject;
    }

    static Queue<TimelineEntry> fromJsonArray(JSONArray jsonArray) throws JSONException {
        Queue<TimelineEntry> queue = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject entry = jsonArray.getJSONObject(i);
            MemoryUsage usage = new MemoryUsage(entry.getLong("v"), entry.optLong("total", 0));
            usage.setTime(entry.getDouble("t"));
            queue.add(usage);
        }
        return queue;
    }
}
