/*
 * Parses a survey's frequency setting from a JSON string and writes it back under the same two
 * keys, so parse(toJsonObject().toString()) restores the same type and interval.
 */
package ai.belmetor.survey.common.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How often a survey may come back: its kind and the days between two showings.
 */
public class Frequency implements Serializable {

    private int type;
    private int showingIntervalDays;

    public static Frequency parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Frequency frequency = new Frequency();
        frequency.type = object.optInt("type");
        // optInt reads a missing key as 0; the day interval lives under
        // "showing_surveys_interval", which toJsonObject writes back.
        frequency.showingIntervalDays = object.optInt("showing_surveys_interval");
        return frequency;
    }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("type", type).put("showing_surveys_interval", showingIntervalDays);
    }

    public int getType() {
        return type;
    }

    public int getShowingIntervalDays() {
        return showingIntervalDays;
    }
}
