/*
 * Lazily created singleton that wraps a NetworkManager for two endpoints. fetchSurveys runs a GET
 * through doRequest and turns the response body into a JSONObject before handing it to the
 * caller's callbacks. submitSurvey builds a POST body from a survey's non-empty answers, its
 * unsynced events, the app version and any session id, sends it through doRequestOnSameThread and
 * reports success as true. Neither method changes the Survey it is given.
 */
package ai.belmetor.survey.network.service;

import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.DeviceStateProvider;
import ai.belmetor.survey.common.models.SurveyEvent;
import ai.belmetor.survey.models.Survey;
import ai.belmetor.survey.models.SurveyQuestion;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The surveys' backend calls: fetch the surveys for this user, send one survey's answers and events.
 */
public class SurveyRequestHandler {

    private static final String TAG = "BELMETOR-Surveys";
    private static SurveyRequestHandler instance;
    private final NetworkManager networkManager = new NetworkManager();

    private SurveyRequestHandler() {
    }

    /**
     * synchronized keeps two threads from each creating an instance on the first call.
     */
    public static synchronized SurveyRequestHandler getInstance() {
        if (instance == null) {
            instance = new SurveyRequestHandler();
        }
        return instance;
    }

    /**
     * The user's JWT, when there is one, goes in the "jwt" header. A body that is not JSON fails.
     */
    public void fetchSurveys(String jwtToken, final Request.Callbacks<JSONObject, Throwable> callbacks) {
        Request.Builder builder = new Request.Builder()
                .endpoint("/surveys/v2")
                .method("GET");
        if (jwtToken != null) {
            builder.addHeader(new RequestParameter<>("jwt", jwtToken));
        }
        networkManager.doRequest("SURVEYS", 1, builder.build(), new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(RequestResponse response) {
                Object body = response.getResponseBody();
                try {
                    // A null body reaches onSucceeded as null, so callers must handle that; text
                    // that does not parse as JSON goes to onFailed with the JSONException.
                    callbacks.onSucceeded(body == null ? null : new JSONObject(String.valueOf(body)));
                } catch (JSONException e) {
                    callbacks.onFailed(e);
                }
            }

            @Override
            public void onFailed(Throwable error) {
                // The error is logged here and then passed on unchanged.
                BelmetorSDKLogger.e(TAG, "fetching surveys got error: " + error.getMessage(), error);
                callbacks.onFailed(error);
            }
        });
    }

    /**
     * Sends the answered questions (a stored survey keeps an unanswered one's answer empty) and the
     * events not yet synced; runs on the calling thread.
     */
    public void submitSurvey(Context context, Survey survey, final Request.Callbacks<Boolean, Throwable> callbacks) {
        JSONArray responses = new JSONArray();
        JSONArray events = new JSONArray();
        try {
            for (SurveyQuestion question : survey.getQuestions()) {
                // TextUtils.isEmpty skips both null and empty answers, so an unanswered question
                // adds no entry to responses.
                if (!TextUtils.isEmpty(question.getAnswer())) {
                    responses.put(new JSONObject()
                            .put("question_id", question.getId())
                            .put("value", question.getAnswer())
                            .put("answered_at", question.getAnsweredAt()));
                }
            }
            // Only events with synced false go out: with history show (synced) then submit (not
            // synced), the events array holds just the submit.
            ArrayList<SurveyEvent> unsynced = new ArrayList<>();
            for (SurveyEvent event : survey.getSurveyEvents()) {
                if (!event.isSynced()) unsynced.add(event);
            }
            events = SurveyEvent.toJsonArray(unsynced);
        } catch (JSONException e) {
            // A serialization error fails the call before any request is built.
            callbacks.onFailed(e);
            return;
        }
        Request.Builder builder = new Request.Builder()
                .endpoint("/surveys/" + survey.getId() + "/v2/responses")
                .method("POST")
                .addParameter(new RequestParameter<>("responses", responses))
                .addParameter(new RequestParameter<>("events", events))
                .addParameter(new RequestParameter<>("app_version", DeviceStateProvider.getAppVersion(context)));
        // session_id is added only when the survey has one.
        if (survey.getSessionID() != null) {
            builder.addParameter(new RequestParameter<>("session_id", survey.getSessionID()));
        }
        networkManager.doRequestOnSameThread(1, builder.build(), new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(RequestResponse response) {
                // No body is parsed here; any successful response is reported as true.
                callbacks.onSucceeded(true);
            }

            @Override
            public void onFailed(Throwable error) {
                callbacks.onFailed(error);
            }
        });
    }
}
