/*
 * Builds and sends the two announcement HTTP calls through one shared NetworkManager held by a
 * lazily created singleton. fetchAnnouncements issues a GET for the given locale and hands the
 * caller a parsed JSONObject, while submitAnnouncement POSTs one announcement with parameters
 * filled by AnnouncementRequestParams and reports a Boolean. Both wrap the manager's
 * RequestResponse callback, log the outcome and turn non-200 codes and transport errors into the
 * caller's onFailed.
 */
package ai.belmetor.survey.announcements.network;

import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;
import ai.belmetor.library.util.DeviceStateProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.survey.announcements.models.Announcement;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementRequests {

    private static AnnouncementRequests instance;
    private final NetworkManager networkManager = new NetworkManager();

    private AnnouncementRequests() {
    }

    /**
     * The instance is created on first call and reused, so every caller shares one NetworkManager.
     */
    public static AnnouncementRequests getInstance() {
        if (instance == null) {
            instance = new AnnouncementRequests();
        }
        return instance;
    }

    public void fetchAnnouncements(String locale, final Request.Callbacks<JSONObject, Throwable> callbacks) {
        BelmetorSDKLogger.d("BELMETOR-Surveys", "fetching announcements");
        Request newRequest = new Request.Builder()
                .endpoint("/announcements/v2")
                .method("GET")
                .addParameter(new RequestParameter<>("locale", locale))
                .addHeader(new RequestParameter<>("Accept", "application/vnd.instabug.v2"))
                .addHeader(new RequestParameter<>("version", "2"))
                .build();

        // Only a 200 counts as success: its body is parsed as a JSON object, a null body becomes
        // an empty object, and a body that fails to parse is passed to onFailed as the
        // JSONException; any other code fails with a Throwable naming the code.
        networkManager.doRequest("ANNOUNCEMENTS", 1, newRequest, new Request.Callbacks<RequestResponse, Throwable>() {

            @Override
            public void onSucceeded(RequestResponse response) {
                BelmetorSDKLogger.d("BELMETOR-Surveys", "fetchingAnnouncementsRequest succeeded, Response code: " + response.getResponseCode());
                BelmetorSDKLogger.v("BELMETOR-Surveys", "Response: " + response);
                if (response.getResponseCode() == 200) {
                    try {
                        if (response.getResponseBody() != null)
                            callbacks.onSucceeded(new JSONObject((String) response.getResponseBody()));
                        else
                            callbacks.onSucceeded(new JSONObject());
                    } catch (JSONException e) {
                        BelmetorSDKLogger.e("BELMETOR-Surveys", "submittingAnnouncementRequest got JSONException: " + e.getMessage(), e);
                        callbacks.onFailed(e);
                    }
                } else {
                    callbacks.onFailed(new Throwable("Fetching Announcements got error with response code:" + response.getResponseCode()));
                }
            }

            @Override
            public void onFailed(Throwable error) {

                BelmetorSDKLogger.e("BELMETOR-Surveys", "fetchingAnnouncementsRequest got error: " + error.getMessage(), error);
                callbacks.onFailed(error);
            }
        });
    }

    public void submitAnnouncement(Context context, Announcement announcement, final Request.Callbacks<Boolean, Throwable> callbacks) {
        BelmetorSDKLogger.v("BELMETOR-Surveys", "submitting announcement");
        // The id is put into the path by text replacement, so an announcement with id 42 posts to
        // /announcements/42/v2/responses.
        Request.Builder builder = new Request.Builder()
                .method("POST")
                .endpoint("/announcements/:announcement_id/v2/responses".replaceAll(":announcement_id", String.valueOf(announcement.getId())));

        // populateRequest fills the builder from the app version and the announcement, so it has
        // to run before builder.build() below.
        AnnouncementRequestParams.populateRequest(builder, DeviceStateProvider.getAppVersion(context), announcement);
        networkManager.doRequestOnSameThread(1, builder.build(), new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(RequestResponse response) {
                BelmetorSDKLogger.d("BELMETOR-Surveys", "submittingAnnouncementRequest succeeded, Response code: " + response.getResponseCode());
                BelmetorSDKLogger.v("BELMETOR-Surveys", "submittingAnnouncementRequest Response body: "
                        + (response.getResponseBody() != null ? response.getResponseBody() : "body is null"));

                // A non-200 response reaches the caller twice, first as onSucceeded(false) and
                // then as onFailed with the code, so callers see both calls for one response.
                if (response.getResponseCode() == 200) {
                    callbacks.onSucceeded(true);
                } else {
                    callbacks.onSucceeded(false);
                    callbacks.onFailed(new Throwable("submittingAnnouncementRequest got error with response code:" + response.getResponseCode()));
                }
            }

            @Override
            public void onFailed(Throwable error) {

                BelmetorSDKLogger.e("BELMETOR-Surveys", "submittingAnnouncementRequest got error: " + error.getMessage(), error);
                callbacks.onFailed(error);
            }
        });
    }
}
