package ai.belmetor.featuresrequest.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A feature on the board as the server lists it: its status, with the colour the server gives
 * that status, and its votes and comments.
 */
public class FeatureRequest implements Serializable {

    private final long id;
    private final String title;
    private final String description;
    private final FeatureRequestPayload.FeatureStatus status;
    private final String color;
    private final int votesCount;
    private final int commentsCount;

    private FeatureRequest(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title");
        description = json.optString("description");
        status = statusOf(json.optString("status"));
        color = json.isNull("color") ? null : json.optString("color");
        votesCount = json.optInt("votes_count");
        commentsCount = json.optInt("comments_count");
    }

    /**
     * Reads the "feature_reqs" array, in the server's order; a response without one gives no
     * features.
     */
    public static List<FeatureRequest> fromJson(JSONObject json) throws JSONException {
        List<FeatureRequest> features = new ArrayList<>();
        JSONArray list = json.optJSONArray("feature_reqs");
        for (int i = 0; list != null && i < list.length(); i++) {
            features.add(new FeatureRequest(list.getJSONObject(i)));
        }
        return features;
    }

    /**
     * The server names a status in snake case ("in_progress"); a status it names otherwise counts
     * as open.
     */
    private static FeatureRequestPayload.FeatureStatus statusOf(String name) {
        for (FeatureRequestPayload.FeatureStatus status : FeatureRequestPayload.FeatureStatus.values()) {
            if (status.name().equalsIgnoreCase(name.replace("_", ""))) {
                return status;
            }
        }
        return FeatureRequestPayload.FeatureStatus.Open;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public FeatureRequestPayload.FeatureStatus getStatus() {
        return status;
    }

    public String getColor() {
        return color;
    }

    public int getVotesCount() {
        return votesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }
}
