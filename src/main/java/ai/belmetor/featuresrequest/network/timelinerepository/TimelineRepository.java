/*
 * Wraps two feature-request network calls made through FeaturesRequestService and turns the
 * service's JSONObject callbacks into TimelineCallback calls. fetchTimeline parses the response
 * into a TimelineItem and stamps it with the requested id. addComment passes the raw JSONObject
 * on. Both log each failure before calling onError. A single lazily created instance is handed out
 * by getInstance.
 */
package ai.belmetor.featuresrequest.network.timelinerepository;

import ai.belmetor.featuresrequest.models.NewComment;
import ai.belmetor.featuresrequest.models.TimelineItem;
import ai.belmetor.featuresrequest.network.service.FeaturesRequestService;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.BelmetorSDKLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelineRepository {
    private static TimelineRepository instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static TimelineRepository getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new TimelineRepository();
        return instance;
    }

    public void fetchTimeline(long id, TimelineCallback callback) {
        try {
            FeaturesRequestService.getInstance()
                    .fetchTimeline(id, new Request.Callbacks<JSONObject, Throwable>() {
                        // handleResponse and handleError are methods of this anonymous callback,
                        // so `this.` refers to the callback and not to the repository.
                        @Override
                        public void onSucceeded(JSONObject response) {
                            this.handleResponse(response);
                        }

                        @Override
                        public void onFailed(Throwable error) {
                            this.handleError(error);
                        }

                        public void handleResponse(JSONObject response) {
                            // A null body is turned into a JSONException and reported through
                            // onError, so the caller hears of it instead of getting nothing.
                            if (response == null) {
                                this.handleError(new JSONException("response json is null"));
                                return;
                            }
                            try {
                                // A JSONException thrown while building the item goes to onError,
                                // so a partly parsed item never reaches onSuccess.
                                TimelineItem timelineItem = TimelineItem.fromJson(response);
                                // the feature id is not part of the response, so it is set here
                                timelineItem.setFeatureId(id);
                                callback.onSuccess(timelineItem);
                            } catch (JSONException e) {
                                this.handleError(e);
                            }
                        }

                        public void handleError(Throwable e) {
                            // Logs the throwable's message when it has one, or else a fixed text,
                            // and passes the throwable along for its stack trace.
                            BelmetorSDKLogger.e("BELMETOR-FR", e.getMessage() != null ? e.getMessage() : "something went wrong while getting feature timeline", e);
                            callback.onError(e);
                        }
                    });
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-FR", e.getMessage() != null ? e.getMessage() : "something went wrong while getting feature timeline", e);
        }
    }

    public void addComment(NewComment newComment, final TimelineCallback callback) {
        try {
            FeaturesRequestService.getInstance()
                    .addComment(newComment, new Request.Callbacks<JSONObject, Throwable>() {
                        @Override
                        public void onSucceeded(JSONObject response) {
                            this.handleResponse(response);
                        }

                        @Override
                        public void onFailed(Throwable error) {
                            this.handleError(error);
                        }

                        public void handleResponse(JSONObject response) {
                            // A null response reaches neither onSuccess nor onError.
                            if (response != null)
                                callback.onSuccess(response);
                        }

                        public void handleError(Throwable e) {
                            BelmetorSDKLogger.e("BELMETOR-FR", e.getMessage() != null ? e.getMessage() : "something went wrong while trying to add new comment", e);
                            callback.onError(e);
                        }
                    });
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-FR", e.getMessage() != null ? e.getMessage() : "something went wrong while trying to add new comment", e);
        }
    }
}
