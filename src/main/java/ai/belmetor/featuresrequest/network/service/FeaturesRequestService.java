/*
 * Builds the feature-request HTTP calls and hands each one to a single shared NetworkManager,
 * always with the same tag and the number 1. Callers reach it through the lazily created
 * singleton. Each public method builds a Request from its endpoint, method and parameters, then
 * passes the raw response through a callback adapter. The submit call ignores the body and only
 * reports true. The list, timeline and comment calls go through jsonCallbacks, which turns the
 * body into a JSONObject, or into a failure, before the caller sees it.
 */
package ai.belmetor.featuresrequest.network.service;

import ai.belmetor.featuresrequest.models.FeatureRequestPayload;
import ai.belmetor.featuresrequest.models.NewComment;
import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feature requests' backend calls: the features list, a new feature, a feature's timeline, a
 * new comment.
 */
public class FeaturesRequestService {

    /**
     * Tag passed with every request this service makes; all four calls share it.
     */
    private static final String FEATURE = "FEATURES_REQUEST";
    private static FeaturesRequestService instance;
    private final NetworkManager networkManager = new NetworkManager();

    private FeaturesRequestService() {
    }

    /**
     * Synchronized so two threads calling at the same moment cannot each build an instance. The
     * first call creates it, and every later call returns that same one, so all requests share one
     * NetworkManager.
     */
    public static synchronized FeaturesRequestService getInstance() {
        if (instance == null) {
            instance = new FeaturesRequestService();
        }
        return instance;
    }

    /**
     * Succeeds with true once the server stored the feature.
     */
    public void send(FeatureRequestPayload payload, Request.Callbacks<Boolean, Throwable> callbacks) {
        // The payload is read here, when the request is built, so later changes to it do not reach
        // this request. The title and description stay null if their setters were never called.
        Request request = new Request.Builder()
                .endpoint("/feature_reqs")
                .method("POST")
                .addParameter(new RequestParameter<>("title", payload.getTitle()))
                .addParameter(new RequestParameter<>("description", payload.getDescription()))
                .addParameter(new RequestParameter<>("name", payload.getName()))
                .addParameter(new RequestParameter<>("email", payload.getEmail()))
                .addParameter(new RequestParameter<>("push_token", payload.getToken()))
                .build();
        networkManager.doRequest(FEATURE, 1, request, new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(RequestResponse response) {
                // The response body is never read, so any success reports true; no path reports
                // false.
                callbacks.onSucceeded(true);
            }

            @Override
            public void onFailed(Throwable error) {
                callbacks.onFailed(error);
            }
        });
    }

    /**
     * Lists the features in the given order: "top_votes" (the most voted first) or "newest".
     */
    public void fetchFeatures(String sortBy, Request.Callbacks<JSONObject, Throwable> callbacks) {
        // sortBy is passed through unchecked, and the caller chooses between the two values.
        Request request = new Request.Builder()
                .endpoint("/feature_reqs")
                .method("GET")
                .addParameter(new RequestParameter<>("sort_by", sortBy))
                .build();
        networkManager.doRequest(FEATURE, 1, request, jsonCallbacks(callbacks));
    }

    public void fetchTimeline(long featureId, Request.Callbacks<JSONObject, Throwable> callbacks) {
        // The id is placed in the path; for id 42 the endpoint is /feature_reqs/42/timeline.
        Request request = new Request.Builder()
                .endpoint("/feature_reqs/" + featureId + "/timeline")
                .method("GET")
                .build();
        networkManager.doRequest(FEATURE, 1, request, jsonCallbacks(callbacks));
    }

    public void addComment(NewComment comment, Request.Callbacks<JSONObject, Throwable> callbacks) {
        // The feature id travels in the path, for example /feature_reqs/7/comment, so only the
        // body, name and email are sent as parameters.
        Request request = new Request.Builder()
                .endpoint("/feature_reqs/" + comment.getFeatureId() + "/comment")
                .method("POST")
                .addParameter(new RequestParameter<>("body", comment.getBody()))
                .addParameter(new RequestParameter<>("name", comment.getName()))
                .addParameter(new RequestParameter<>("email", comment.getEmail()))
                .build();
        networkManager.doRequest(FEATURE, 1, request, jsonCallbacks(callbacks));
    }

    /**
     * A body that is not JSON fails the call; an empty body succeeds with null.
     */
    private static Request.Callbacks<RequestResponse, Throwable> jsonCallbacks(Request.Callbacks<JSONObject, Throwable> callbacks) {
        return new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(RequestResponse response) {
                Object body = response.getResponseBody();
                // String.valueOf lets a body of any type be checked. A null or empty body skips
                // parsing and succeeds with null, so callers must handle a null JSONObject on
                // success.
                if (body == null || String.valueOf(body).isEmpty()) {
                    callbacks.onSucceeded(null);
                    return;
                }
                try {
                    // A body such as "[1,2]" or plain text throws JSONException here and is
                    // reported through onFailed instead of onSucceeded.
                    callbacks.onSucceeded(new JSONObject(String.valueOf(body)));
                } catch (JSONException e) {
                    callbacks.onFailed(e);
                }
            }

            @Override
            public void onFailed(Throwable error) {
                callbacks.onFailed(error);
            }
        };
    }
}
