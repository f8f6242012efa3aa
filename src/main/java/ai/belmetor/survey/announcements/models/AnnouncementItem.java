/*
 * Holds one announcement item's title, description, id and icon URL and converts it to and from
 * JSON text. fromJsonArray builds each item by turning an array element back into a string for
 * fromJson, and toJsonArray does the reverse through toJson, so both share the keys id, title,
 * description and icon_url.
 */
package ai.belmetor.survey.announcements.models;

import ai.belmetor.library.internal.storage.cache.Cacheable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementItem implements Serializable, Cacheable {

    private String title;
    private String description;
    private long id;

    private String iconUrl;

    private AnnouncementItem() {
    }

    /**
     * Each array element must be a JSON object, otherwise getJSONObject throws and the whole call
     * fails with no partial list; an empty array gives an empty list.
     */
    public static ArrayList<AnnouncementItem> fromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<AnnouncementItem> announcementItems = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            AnnouncementItem announcementItem = new AnnouncementItem();
            announcementItem.fromJson(jsonObject.toString());
            announcementItems.add(announcementItem);
        }

        return announcementItems;
    }
    
    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    private void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A null list gives an empty array rather than an exception; each item's JSON text is parsed
     * back into an object, so the array holds nested objects, not strings.
     */
    public static JSONArray toJsonArray(ArrayList<AnnouncementItem> items) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (items != null) {
            for (AnnouncementItem item : items) {
                JSONObject object = new JSONObject(item.toJson());
                jsonArray.put(object);
            }
        }
        return jsonArray;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    /**
     * An item sent without a title or description shows them empty.
     */
    public void prepareForDisplay() {
        if (title == null) title = "";
        if (description == null) description = "";
    }

    @Override
    public void fromJson(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("id")) {
            this.setId(jsonObject.getLong("id"));
        } else {
            // A missing id is stored as -1; missing title or description keys leave those fields
            // untouched, so on a fresh item they stay null until prepareForDisplay runs.
            this.setId(-1);
        }

        if (jsonObject.has("title")) {
            this.setTitle(jsonObject.getString("title"));
        }

        if (jsonObject.has("description")) {
            this.setDescription(jsonObject.getString("description"));
        }

        this.setIconUrl(jsonObject.optString("icon_url", ""));
    }

    @Override
    public String toJson() throws JSONException {
        JSONObject announcementItemJson = new JSONObject();
        // Under org.json a null value removes the key, so a null title, description or icon URL is
        // left out of the output.
        announcementItemJson
                .put("id", this.getId())
                .put("title", title)
                .put("description", description)
                .put("icon_url", iconUrl);

        return announcementItemJson.toString();
    }
}
