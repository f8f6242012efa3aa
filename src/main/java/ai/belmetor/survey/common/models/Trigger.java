/*
 * Parses a survey trigger from a JSON string into an event name and a delay in seconds, and writes
 * it back under "user_event" and "seconds".
 */
package ai.belmetor.survey.common.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What brings a survey up: a user event, and how many seconds after it.
 */
public class Trigger implements Serializable {

    /**
     * Defaults to the empty string, both here and when parse finds no "user_event".
     */
    private String userEvent = "";
    private long afterSeconds;

    public static Trigger parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Trigger trigger = new Trigger();
        trigger.userEvent = object.optString("user_event", "");
        // optLong reads a missing "seconds" as 0.
        trigger.afterSeconds = object.optLong("seconds");
        return trigger;
    }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("user_event", userEvent).put("seconds", afterSeconds);
    }

    public String getUserEvent() {
        return userEvent;
    }

    public long getAfterSeconds() {
        return afterSeconds;
    }
}
