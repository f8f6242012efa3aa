package ai.belmetor.library.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Turns plain maps into JSON for storing them as text.
 */
public final class ObjectMapper {

    private ObjectMapper() {
    }

    /**
     * One JSON member per entry; entries with a null key are left out.
     */
    public static JSONObject toJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map == null) return json;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() == null) continue;
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException ignored) {
                // A non-null key cannot fail to be put.
            }
        }
        return json;
    }
}
