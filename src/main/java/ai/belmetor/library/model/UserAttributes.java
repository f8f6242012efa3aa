package ai.belmetor.library.model;

import ai.belmetor.library.internal.storage.cache.Cacheable;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's attributes, by key, cached as one JSON object.
 */
public class UserAttributes implements Cacheable {

    private final HashMap<String, String> map = new HashMap<>();

    @Override
    public String toJson() {
        return new JSONObject(map).toString();
    }

    /**
     * Adds the JSON object's attributes, their values as strings, to the ones held.
     */
    @Override
    public void fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
    }
}
