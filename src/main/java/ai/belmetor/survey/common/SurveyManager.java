/*
 * Singleton that queues surveys and announcements through PresentationManager. When a queued job
 * runs, it opens the matching activity on the activity that BelmetorInternalTrackingDelegate
 * tracks as the target. Each show call builds a new runnable, keeps it in a field that reset()
 * clears, and passes it to PresentationManager. Survey display is carried out by
 * SurveyShowRunnable and SurveyShowTask, which call back into shouldShowSurvey and setSurveyShown.
 * The two shown flags are written through their setters and never read in this class.
 */
package ai.belmetor.survey.common;

import ai.belmetor.library.PresentationManager;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.survey.SurveyController;
import ai.belmetor.survey.announcements.models.Announcement;
import ai.belmetor.survey.announcements.ui.activity.AnnouncementActivity;
import ai.belmetor.survey.cache.SurveyCache;
import ai.belmetor.survey.models.Survey;
import ai.belmetor.survey.utils.SurveyUtils;

import android.app.Activity;
import android.content.Intent;

public class SurveyManager {
    Runnable surveyRunnable;
    Runnable announcementRunnable;
    private boolean surveyShown = false;
    private boolean announcementShown = false;

    public void setSurveyShown(boolean surveyShown) {
        this.surveyShown = surveyShown;
    }

    private static SurveyManager instance;

    /**
     * Synchronized so that two threads asking at the same time cannot create two instances.
     */
    public static synchronized SurveyManager getInstance() {
        if (instance == null)
            instance = new SurveyManager();
        return instance;
    }

    public void reset() {
        surveyRunnable = null;
        announcementRunnable = null;
    }

    public void showAnnouncement(final Announcement announcement) {
        announcementRunnable = new Runnable() {
            @Override
            public void run() {
                // shouldShow is checked when the job runs, not when it is queued, so an
                // announcement that stops qualifying in between is only logged.
                if (announcement.shouldShow()) {
                    final Activity targetActivity = BelmetorInternalTrackingDelegate.getInstance().getTargetActivity();
                    // With no target activity or no controller the job ends silently, and nothing
                    // is marked shown.
                    if (targetActivity != null && SurveyController.getInstance() != null) {
                        SurveyController.getInstance().prepareForShowing();
                        SurveyUtils.onBeforeShow();
                        // The announcement is marked shown and the flag is set before the activity
                        // is started.
                        announcement.markAsShown();
                        setAnnouncementShown(true);
                        final Intent intent = new Intent(targetActivity, AnnouncementActivity.class);
                        // The announcement is passed as an Intent extra under "announcement", so
                        // AnnouncementActivity must read the same key.
                        intent.putExtra("announcement", announcement);
                        targetActivity.startActivity(intent);
                    }
                } else
                    BelmetorSDKLogger.w("BELMETOR-Surveys", "this announcement " + announcement.getId() + " is answered" +
                            " and outdated");
            }
        };
        PresentationManager.getInstance().show(announcementRunnable);
    }

    public void showSurvey(Survey survey) {
        surveyRunnable = new SurveyShowRunnable(this, survey);
        PresentationManager.getInstance().show(surveyRunnable);
    }

    boolean shouldShowSurvey(long surveyId) {
        // Reads the cached row by id rather than an in-memory Survey, so a deleted row gives
        // false. This read blocks on the surveys executor.
        Survey survey = SurveyCache.getSurveyById(surveyId);
        return survey != null && survey.shouldShow();
    }

    public void setAnnouncementShown(boolean announcementShown) {
        this.announcementShown = announcementShown;
    }

}
