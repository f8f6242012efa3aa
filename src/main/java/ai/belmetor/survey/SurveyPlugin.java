/*
 * Ties the survey feature to the SDK's session events. start subscribes once and creates the
 * manager that handles each SessionStarted event. stop cancels the subscription, so a later start
 * subscribes again with a new manager.
 */
package ai.belmetor.survey;

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable;
import ai.belmetor.library.core.plugin.Plugin;
import ai.belmetor.survey.settings.SurveySettings;
import ai.belmetor.survey.utils.SurveyUtils;

import android.content.Context;

/**
 * The surveys feature: once started, each session the SDK starts fetches the surveys and
 * announcements and shows the first one due.
 */
public class SurveyPlugin extends Plugin {

    private IBGDisposable coreEvents;

    @Override
    public void start(Context context) {
        // A second start while subscribed does nothing, so sessions are not handled twice.
        if (coreEvents != null) {
            return;
        }
        // Keeps the application context when there is one, rather than the context passed in.
        SurveysManager manager = new SurveysManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        coreEvents = IBGCoreEventSubscriber.subscribe(event -> {
            // Every other core event is ignored.
            if (event == IBGSdkCoreEvent.Session.SessionStarted.INSTANCE) {
                manager.onSessionStarted();
            }
        });
    }

    @Override
    public void stop() {
        if (coreEvents != null) {
            coreEvents.dispose();
            // Cleared so that start can subscribe again.
            coreEvents = null;
        }
    }

    /**
     * wake and sleep leave the subscription as it is.
     */
    @Override
    public void wake() {
    }

    @Override
    public void sleep() {
    }

    /**
     * When surveys were last fetched.
     */
    @Override
    public long getLastActivityTime() {
        // Read from the survey settings, not from this object.
        return SurveySettings.getLastFetchTime();
    }

    @Override
    public boolean isFeatureEnabled() {
        return SurveyUtils.isFeatureEnabled();
    }
}
