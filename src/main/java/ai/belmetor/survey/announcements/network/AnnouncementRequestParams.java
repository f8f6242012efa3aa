package ai.belmetor.survey.announcements.network;

import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;
import ai.belmetor.survey.announcements.models.Announcement;
import ai.belmetor.survey.announcements.models.AnnouncementItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of an announcement's response: when it was shown, on which app version, and the items
 * the user saw.
 */
final class AnnouncementRequestParams {

    private AnnouncementRequestParams() {
    }

    static void populateRequest(Request.Builder builder, String appVersion, Announcement announcement) {
        JSONArray responses = new JSONArray();
        for (AnnouncementItem item : announcement.getItems()) {
            try {
                responses.put(new JSONObject().put("item_id", item.getId()).put("title", item.getTitle()));
            } catch (JSONException ignored) {
                // put only throws for non-finite numbers
            }
        }
        builder.addParameter(new RequestParameter<>("responses", responses))
                .addParameter(new RequestParameter<>("announced_at", announcement.getShownAt()))
                .addParameter(new RequestParameter<>("app_version", appVersion));
    }
}
