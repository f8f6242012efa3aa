/*
 * Holds one key, operator and value and converts it, or lists of it, to and from JSON. The list
 * helpers work on raw ArrayLists: toJsonArray casts each element to Condition, and fromJsonArray
 * builds a new Condition for each array item through fromJson.
 */
package ai.belmetor.survey.common.models;

import ai.belmetor.library.internal.storage.cache.Cacheable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Condition implements Cacheable, Serializable {
    private String key;
    private String value;
    private String operator;

    public static JSONArray toJsonArray(ArrayList conditions) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // A null list gives an empty JSON array instead of an error.
        if (conditions != null) {
            for (int i = 0; i < conditions.size(); i++) {
                // Each element makes a round trip through a string into a JSONObject; an element
                // that is not a Condition throws ClassCastException.
                jsonArray.put(new JSONObject(((Condition) conditions.get(i)).toJson()));
            }
        }
        return jsonArray;
    }


    public String getKey() {
        return key;
    }

    public Condition setKey(String key) {
        this.key = key;
        return this;
    }

    public String getOperator() {
        return operator;
    }

    public Condition setOperator(String operator) {
        this.operator = operator;
        return this;
    }

    public String getValue() {
        return value;
    }

    public Condition setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public void fromJson(String JSONString) throws JSONException {
        JSONObject jsonObject = new JSONObject(JSONString);
        // An absent key leaves its field unchanged, which on a new object means null.
        if (jsonObject.has("key"))
            setKey(jsonObject.getString("key"));
        if (jsonObject.has("value"))
            setValue(jsonObject.getString("value"));
        if (jsonObject.has("operator"))
            setOperator(jsonObject.getString("operator"));
    }

    public static ArrayList fromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList conditions = new ArrayList<>();
        Condition temp;
        for (int i = 0; i < jsonArray.length(); i++) {
            temp = new Condition();
            // Each item is turned back into a string because fromJson takes a string.
            temp.fromJson(jsonArray.getJSONObject(i).toString());
            conditions.add(temp);
        }
        return conditions;
    }

    @Override
    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // In org.json, put with a null value removes the key, so null fields are left out and read
        // back as null.
        jsonObject.put("key", getKey())
                .put("value", value)
                .put("operator", operator);
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "(key: " + key + ") " + operator + " (value: " + value + ")";
    }
}
