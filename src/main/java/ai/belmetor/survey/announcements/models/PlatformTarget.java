/*
 * Wraps the android value of a platform target and converts it to and from a JSON object, treating
 * a null input on either side as nothing to convert.
 */
package ai.belmetor.survey.announcements.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformTarget implements Serializable {

    private String android;

    public static PlatformTarget fromJson(JSONObject json) {
        PlatformTarget platformTarget = null;
        if (json != null) {
            platformTarget = new PlatformTarget();
            // optString gives a default instead of null for a missing key, so a parsed target
            // always writes the android key back.
            platformTarget.setAndroid(json.optString("android"));
        }

        return platformTarget;
    }

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public static JSONObject toJson(PlatformTarget platformTarget) throws JSONException {
        JSONObject platformTargetJson = new JSONObject();
        if (platformTarget != null) {
            if (platformTarget.getAndroid() != null) {
                platformTargetJson.put("android", platformTarget.getAndroid());
            }
        }
        return platformTargetJson;
    }
}
