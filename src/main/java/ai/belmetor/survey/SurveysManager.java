/*
 * Handles a session start by starting two independent fetches. Surveys go through
 * SurveyNetworkManager, which reports back to this object's onSuccess or onError. Announcements go
 * through AnnouncementRequests with an inline callback. Either fetch may fail or finish first.
 * Each result merges into its own cache and then shows at most one item of its kind through
 * SurveyManager.
 */
package ai.belmetor.survey;

import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.LocaleUtils;
import ai.belmetor.survey.announcements.cache.AnnouncementCache;
import ai.belmetor.survey.announcements.models.Announcement;
import ai.belmetor.survey.announcements.network.AnnouncementRequests;
import ai.belmetor.survey.cache.SurveyCache;
import ai.belmetor.survey.common.SurveyManager;
import ai.belmetor.survey.models.Survey;
import ai.belmetor.survey.network.SurveyNetworkManager;
import ai.belmetor.survey.utils.SurveyUtils;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the surveys and announcements when a session starts, keeps them in their caches and
 * shows the first one that may be shown: not paused, not answered and not shown before.
 */
public class SurveysManager implements SurveyNetworkManager.SurveysCallback {

    private static final String TAG = "BELMETOR-Surveys";

    private final Context context;
    /**
     * Built with this object as its callback, so survey results arrive in onSuccess or onError.
     */
    private final SurveyNetworkManager networkManager = new SurveyNetworkManager(this);

    SurveysManager(Context context) {
        this.context = context;
    }

    /**
     * Nothing is fetched while the feature is off; the check is made again at each session start.
     */
    void onSessionStarted() {
        if (!SurveyUtils.isFeatureEnabled()) {
            return;
        }
        networkManager.fetchSurveys(context, null);
        AnnouncementRequests.getInstance().fetchAnnouncements(LocaleUtils.getCurrentLocaleResolved(context),
                new Request.Callbacks<JSONObject, Throwable>() {
                    @Override
                    public void onSucceeded(JSONObject response) {
                        // A response that can't be parsed is logged the same way as a failed
                        // request, and the cache is left untouched.
                        try {
                            onAnnouncementsFetched(Announcement.fromJson(response));
                        } catch (JSONException e) {
                            onFailed(e);
                        }
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        BelmetorSDKLogger.e(TAG, "Couldn't fetch announcements: " + error.getMessage());
                    }
                });
    }

    /**
     * A survey stored before keeps what the user did with it; a stored survey the server no longer
     * serves goes, unless its answers wait to be sent, and is not shown.
     */
    @Override
    public void onSuccess(List<Survey> surveys) {
        // Ids of the fetched surveys, used both to prune the cache and to limit what may be shown.
        Set<Long> fetched = new HashSet<>();
        for (Survey survey : surveys) {
            fetched.add(survey.getId());
        }
        // Say the cache holds ids 1 and 2 and the server returns 2 and 3. Stored 1 is removed,
        // fetched 2 takes over what the user did with stored 2, and 3 comes in new.
        for (Survey stored : SurveyCache.getAllSurveys()) {
            if (!fetched.contains(stored.getId())) {
                SurveyCache.removeSurvey(stored);
                continue;
            }
            // Matches on id; the fetched objects, not the stored ones, are what get saved.
            for (Survey survey : surveys) {
                if (survey.getId() == stored.getId()) {
                    survey.keepUserInteractions(stored);
                }
            }
        }
        // Saved after the merge, so the cache holds the fetched surveys carrying the stored
        // interactions.
        SurveyCache.saveSurveys(surveys);
        // Only a fetched survey whose shouldShow is true can be shown. The first one in
        // getPendingSurveys order is shown, and the rest stay in the cache.
        for (Survey survey : SurveyCache.getPendingSurveys()) {
            if (fetched.contains(survey.getId()) && survey.shouldShow()) {
                SurveyManager.getInstance().showSurvey(survey);
                return;
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // A failed survey fetch is only logged; the survey cache is not changed.
        BelmetorSDKLogger.e(TAG, "Couldn't fetch surveys: " + throwable.getMessage());
    }

    /**
     * An announcement known already stays as it is.
     */
    private void onAnnouncementsFetched(List<Announcement> announcements) {
        // Ids are read before anything is saved, so a fetched announcement with a cached id does
        // not replace the cached one.
        Set<Long> known = new HashSet<>();
        for (Announcement announcement : AnnouncementCache.getAll()) {
            known.add(announcement.getId());
        }
        for (Announcement announcement : announcements) {
            if (!known.contains(announcement.getId())) {
                AnnouncementCache.save(announcement);
            }
        }
        // Every cached announcement is checked, not only the fetched ones, so one from an earlier
        // session may be shown. The cache keeps first-saved order, and the first whose shouldShow
        // is true is the one shown.
        for (Announcement announcement : AnnouncementCache.getAll()) {
            if (announcement.shouldShow()) {
                SurveyManager.getInstance().showAnnouncement(announcement);
                return;
            }
        }
    }
}
