/*
 * Value object for one survey interaction, with converters to and from the JSON array that Survey
 * keeps under "survey_events". The synced flag starts false and changes only through setSynced or
 * when read from JSON. Event type, timestamp and flag all survive a round trip through toJsonArray
 * and fromJsonArray.
 */
package ai.belmetor.survey.common.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something the user did with a survey (show, dismiss, submit, rate), when (seconds), and whether
 * the server has it.
 */
public class SurveyEvent implements Serializable {

    public static final String SHOW = "show";
    public static final String DISMISS = "dismiss";
    public static final String SUBMIT = "submit";
    public static final String RATE = "rate";

    private String eventType;
    private long timestamp;
    private boolean synced;

    public SurveyEvent(String eventType, long timestamp) {
        this.eventType = eventType;
        this.timestamp = timestamp;
    }

    public static ArrayList<SurveyEvent> fromJsonArray(JSONArray array) throws JSONException {
        ArrayList<SurveyEvent> events = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // A missing event_type throws and fails the whole array; a missing timestamp or synced
            // reads as 0 or false.
            SurveyEvent event = new SurveyEvent(json.getString("event_type"), json.optLong("timestamp"));
            event.synced = json.optBoolean("synced");
            events.add(event);
        }
        return events;
    }

    /**
     * Takes a raw list and casts each element, so an element that is not a SurveyEvent throws
     * ClassCastException; a null list gives an empty array.
     */
    public static JSONArray toJsonArray(ArrayList events) throws JSONException {
        JSONArray array = new JSONArray();
        if (events != null) {
            for (Object item : events) {
                SurveyEvent event = (SurveyEvent) item;
                array.put(new JSONObject()
                        .put("event_type", event.eventType)
                        .put("timestamp", event.timestamp)
                        .put("synced", event.synced));
            }
        }
        return array;
    }

    public String getEventType() {
        return eventType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
