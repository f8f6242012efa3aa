/*
 * Fetches surveys from the server at most once per ten seconds and reports the parsed list, or any
 * failure, to the callback given at construction. fetchSurveys checks the feature flag and the
 * last fetch time kept in SurveySettings before sending the request. A successful response stores
 * a new fetch time and joins active and paused surveys into one list.
 */
package ai.belmetor.survey.network;

import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.TimeUtils;
import ai.belmetor.survey.models.Survey;
import ai.belmetor.survey.network.service.SurveyRequestHandler;
import ai.belmetor.survey.settings.SurveySettings;
import ai.belmetor.survey.utils.SurveyUtils;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyNetworkManager {

    private SurveysCallback listener;

    public SurveyNetworkManager(SurveysCallback listener) {
        this.listener = listener;
    }

    public void fetchSurveys(Context context, String jwtToken) {
        // The request is skipped when the feature is off or the last fetch was too recent, and the
        // listener then gets no call.
        boolean shouldDebounce = !SurveyUtils.isFeatureEnabled() || !shouldRefresh();

        if (shouldDebounce) {
            return;
        }

        SurveyRequestHandler.getInstance().fetchSurveys(jwtToken, new Request.Callbacks<JSONObject, Throwable>() {
            @Override
            public void onSucceeded(JSONObject response) {
                handleResponse(response);
            }

            @Override
            public void onFailed(Throwable throwable) {
                handleError(throwable);
            }

            private void handleResponse(JSONObject response) {
                try {
                    // The time is saved before parsing, so a null or unparsable response still
                    // starts the ten-second wait.
                    SurveySettings.setLastFetchTime(TimeUtils.currentTimeMillis());
                    if (response != null) {
                        List<Survey> surveys = Survey.fromJson(response);
                        // Paused surveys go after the ones from Survey.fromJson in a single list.
                        surveys.addAll(Survey.getPausedSurveysFromJson(response));
                        listener.onSuccess(surveys);
                    } else {
                        listener.onError(new NullPointerException("Json response is null"));
                    }
                } catch (JSONException e) {
                    // Parse errors reach onError the same way as network failures.
                    handleError(e);
                }

            }

            private void handleError(Throwable throwable) {
                listener.onError(throwable);
            }
        });
    }

    private boolean shouldRefresh() {
        // Example: last fetch at 1,000 ms and now at 11,000 ms gives a gap of 10,000, which is not
        // greater than 10 * 1000, so there is no refresh; at 11,001 ms it refreshes.
        return (TimeUtils.currentTimeMillis() - SurveySettings.getLastFetchTime() > 10 * 1000);

    }

    public interface SurveysCallback {
        void onSuccess(List<Survey> surveys);

        void onError(Throwable throwable);
    }
}
