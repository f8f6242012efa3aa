package app.events2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contract for types that build a JSONObject of themselves and may throw JSONException.
 */
public interface JsonSerializable {
    JSONObject toJson() throws JSONException;
}
