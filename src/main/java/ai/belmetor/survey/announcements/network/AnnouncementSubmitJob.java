/*
 * Runs a queued job that sends announcements marked ready to send and marks them synced once
 * accepted. start enqueues a runnable that fetches the application context and calls submit, which
 * filters the cached announcements and either marks them all synced locally when the secondary
 * config is enabled or posts each one through AnnouncementRequests. A synced announcement has its
 * items cleared and is written back to the cache, so the next run skips it.
 */
package ai.belmetor.survey.announcements.network;

import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.survey.announcements.cache.AnnouncementCache;
import ai.belmetor.survey.announcements.models.Announcement;
import ai.belmetor.survey.common.models.SyncStatus;
import ai.belmetor.survey.di.SurveyDependencies;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementSubmitJob extends InstabugNetworkJob {

    private static AnnouncementSubmitJob instance = null;

    static void submit(Context context) {
        submitAnnouncements(context);
    }

    /**
     * Synchronized so concurrent first calls create just one job instance.
     */
    public synchronized static AnnouncementSubmitJob getInstance() {
        if (instance == null) {
            instance = new AnnouncementSubmitJob();
        }
        return instance;
    }

    private AnnouncementSubmitJob() {
        // private default constructor
    }

    private static void submitAnnouncements(final Context context) {
        BelmetorSDKLogger.d("BELMETOR-Surveys", "submitAnnouncements started");
        // Only the announcements shown and not yet sent; the cache also holds the fetched ones.
        final List<Announcement> announcements = new ArrayList<>();
        for (Announcement announcement : AnnouncementCache.getAll()) {
            if (announcement.getSyncStatus() == SyncStatus.READY_TO_SEND) announcements.add(announcement);
        }
        BelmetorSDKLogger.d("BELMETOR-Surveys", "ready to send Announcements size: " + announcements.size());

        // Mark all announcements synced without submitting them
        if (SurveyDependencies.getSecondaryConfig().isEnabled()) {
            markSynced(announcements);
        } else {
            for (final Announcement announcement : announcements) {
                // Each announcement gets its own request and callback; the callback captures that
                // announcement so the status change applies to the right cached entry.
                AnnouncementRequests.getInstance().submitAnnouncement(context, announcement, new Request.Callbacks<Boolean, Throwable>() {
                    @Override
                    public void onSucceeded(Boolean s) {
                        // This also runs for non-200 responses, where s is false; those are left
                        // as they were so they are sent again.
                        if (Boolean.FALSE.equals(s)) {
                            BelmetorSDKLogger.e("BELMETOR-Surveys", "Submitting announcement was not successful");
                            return;
                        }
                        // Clearing items after a 200 keeps only the synced status in the cache,
                        // since the submit call has already accepted the responses.
                        announcement.setSyncStatus(SyncStatus.SYNCED);
                        announcement.getItems().clear();
                        AnnouncementCache.save(announcement); // mark synced
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        // Only logged; the status stays READY_TO_SEND, so the next run of the job
                        // retries it.
                        BelmetorSDKLogger.e("BELMETOR-Surveys", "Submitting announcement got error: " + error.getMessage());
                    }
                });
            }
        }
    }

    private static void markSynced(List<Announcement> announcements) {
        for (final Announcement announcement : announcements) {
            announcement.setSyncStatus(SyncStatus.SYNCED);
            announcement.getItems().clear();
        }

        // Saved in one saveAll call after the whole list is updated, instead of one save per
        // announcement as on the network path.
        AnnouncementCache.saveAll(announcements);
    }

    @Override
    public void start() {
        enqueueJob("ANNOUNCEMENTS", new Runnable() {
            @Override
            public void run() {
                final Context context = Belmetor.getApplicationContext();
                // Without an application context the run is skipped and only logged; any exception
                // from submitting is caught so it does not escape the queued runnable.
                if (context != null) {
                    try {
                        AnnouncementSubmitJob.submit(context);
                    } catch (Exception e) {
                        BelmetorSDKLogger.e("BELMETOR-Surveys", "Error " + e.getMessage() + " occurred while submitting announcements", e);
                    }
                } else {
                    BelmetorSDKLogger.d("BELMETOR-Surveys", "Context was null while trying to submit announcements");
                }
            }
        });
    }


}
