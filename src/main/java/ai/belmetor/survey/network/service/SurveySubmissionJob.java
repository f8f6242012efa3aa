/*
 * Sends cached surveys that are ready to go, or, when configuration disables submission, only
 * marks them synced locally. start() queues a job under "SURVEYS" that takes the application
 * context and calls submitAll, which runs submitSurveys. markAsSynced sets the survey to SYNCED,
 * clears its session ID, clears answers when the last event was a submit, and cuts the event list
 * down to its final event flagged as synced. When submitting, each survey is marked and written
 * back to the cache one by one, and only from its success callback.
 */
package ai.belmetor.survey.network.service;

import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.survey.cache.SurveyCache;
import ai.belmetor.survey.common.models.SurveyEvent;
import ai.belmetor.survey.common.models.SyncStatus;
import ai.belmetor.survey.di.SurveyDependencies;
import ai.belmetor.survey.models.Survey;

import android.content.Context;

import java.util.List;

public class SurveySubmissionJob extends InstabugNetworkJob {

    /**
     * Created lazily by getInstance, which is synchronized so concurrent callers share one
     * instance.
     */
    private static SurveySubmissionJob instance;
    private static void submitSurveys(Context context) {
        BelmetorSDKLogger.d("BELMETOR-Surveys", "submitSurveys started");
        List<Survey> readyToSend = SurveyCache.getReadyToSendSurveys();
        BelmetorSDKLogger.d("BELMETOR-Surveys", "ready to send surveys size: " + readyToSend.size());
        // When submission is skipped, surveys are only marked as synced locally
        if (SurveyDependencies.getSubmissionConfig().isSubmissionDisabled()) {
            for (Survey s : readyToSend) {
                markAsSynced(s);
            }
            // The disabled path writes the whole batch to the cache in one call, after every
            // survey is marked.
            SurveyCache.updateSurveys(readyToSend);
        } else {
            for (Survey s : readyToSend) {
                // Each survey gets its own request and callbacks, so a failed callback for one
                // leaves the others unaffected.
                submitSurvey(context, s);
            }
        }
    }

    static void submitAll(Context context) {
        submitSurveys(context);
    }

    public static synchronized SurveySubmissionJob getInstance() {
        if (instance == null) {
            instance = new SurveySubmissionJob();
        }
        return instance;
    }

    private static void submitSurvey(Context context, Survey survey) {
        SurveyRequestHandler.getInstance().submitSurvey(context, survey, new Request.Callbacks<Boolean, Throwable>() {
            @Override
            public void onSucceeded(Boolean b) {

                //mark as synced in cache
                markAsSynced(survey);
                // Only success persists the change; on failure the cached survey keeps its earlier
                // state and is just logged.
                SurveyCache.updateSurvey(survey);

            }

            @Override
            public void onFailed(Throwable throwable) {
                BelmetorSDKLogger.e("BELMETOR-Surveys", "Submitting surveys got error: " + throwable.getMessage());

            }
        });
    }

    private static void markAsSynced(Survey survey) {
        survey.setSurveyState(SyncStatus.SYNCED);
        survey.setSessionID(null);
        if (survey.isLastEventSubmit()) {
            survey.clearAnswers();
        }
        if (survey.getSurveyEvents() != null) {
            List<SurveyEvent> events = survey.getSurveyEvents();
            if (!events.isEmpty()) {
                // For example, events [A, B, C] become [C] with C marked synced; an empty list is
                // left untouched.
                SurveyEvent event = events.get(events.size() - 1); //keep only the last event
                event.setSynced(true);
                survey.getSurveyEvents().clear();
                survey.getSurveyEvents().add(event);
            }
        }
    }

    private SurveySubmissionJob() {

    }

    @Override
    public void start() {
        enqueueJob("SURVEYS", new Runnable() {
            @Override
            public void run() {
                // Without a context the run only logs; exceptions from submitAll are caught and
                // logged so they don't escape the queued job.
                if (Belmetor.getApplicationContext() != null) {
                    try {
                        submitAll(Belmetor.getApplicationContext());
                    } catch (Exception e) {
                        BelmetorSDKLogger.e("BELMETOR-Surveys", "Error " + e.getMessage() + " occurred while submitting survey", e);
                    }
                } else {
                    BelmetorSDKLogger.d("BELMETOR-Surveys", "Context was null while submitting surveys");
                }
            }
        });
    }
}
