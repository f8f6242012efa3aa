package ai.belmetor.featuresrequest.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature's timeline: its comments and status changes, oldest first.
 */
public class TimelineItem {

    /**
     * One entry of the timeline; a status change carries the new status and no body.
     */
    public static class Event {
        private final String type;
        private final String body;
        private final String name;
        private final long date;

        Event(String type, String body, String name, long date) {
            this.type = type;
            this.body = body;
            this.name = name;
            this.date = date;
        }

        public String getType() {
            return type;
        }

        public String getBody() {
            return body;
        }

        public String getName() {
            return name;
        }

        public long getDate() {
            return date;
        }
    }

    private long featureId;
    private final List<Event> events = new ArrayList<>();

    /**
     * Reads the "timeline" array; a response without one gives an empty timeline.
     */
    public static TimelineItem fromJson(JSONObject json) throws JSONException {
        TimelineItem item = new TimelineItem();
        JSONArray timeline = json.optJSONArray("timeline");
        if (timeline != null) {
            for (int i = 0; i < timeline.length(); i++) {
                JSONObject entry = timeline.getJSONObject(i);
                item.events.add(new Event(entry.optString("type", "comment"), entry.optString("body", null),
                        entry.optString("name", null), entry.optLong("date")));
            }
        }
        return item;
    }

    public long getFeatureId() {
        return featureId;
    }

    public void setFeatureId(long featureId) {
        this.featureId = featureId;
    }

    public List<Event> getEvents() {
        return events;
    }
}
