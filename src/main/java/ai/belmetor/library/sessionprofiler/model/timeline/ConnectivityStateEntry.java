package ai.belmetor.library.sessionprofiler.model.timeline;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor sets type, so it stays null until setType is called.
 */
public class ConnectivityStateEntry extends TimelineEntry {


    /**
     * The connectivity type.
     */
    private String type;

    /**
     * The connectivity name.
     */
    private String name;

    /**
     * Sets the connectivity name.
     *
     * @param name the new name
     */
    public void setName(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Convert ConnectivityStateEntry entry into JSON object.
     *
     * @return the json object
     * @throws JSONException the json exception
     */
    @Override
    protected JSONObject toJson() throws JSONException {
        // name is written only when set, and fromJson reads it only when the key is present.
        JSONObject jsonObject = toJson(type);
        if (name != null){
            jsonObject.put("name", name);
        }

        return jsonObject;
    }

    /**
     * "t" and "v" are required and throw JSONException if absent; "name" is optional.
     */
    private static ConnectivityStateEntry fromJson(JSONObject entry) throws JSONException{
        ConnectivityStateEntry stateEntry = new ConnectivityStateEntry();

        stateEntry.setTime(entry.getDouble("t"));
        stateEntry.setType(entry.getString("v"));

        if (entry.has("name")){
            stateEntry.setName(entry.getString("name"));
        }

        return stateEntry;
    }

    /**
     * Keeps array order; one bad element makes the whole array fail.
     */
    static Queue<TimelineEntry> fromJsonArray(JSONArray jsonArray) throws JSONException {
        Queue<TimelineEntry> queue = new ConcurrentLinkedQueue<>();

        for (int i =0; i < jsonArray.length();i++){
            queue.add(fromJson(jsonArray.getJSONObject(i)));
        }

        return queue;
    }

    /**
     * Sets the connectivity type.
     *
     * @param type the new type
     */
    public void setType(String type) {
        this.type = type;
    }
}
