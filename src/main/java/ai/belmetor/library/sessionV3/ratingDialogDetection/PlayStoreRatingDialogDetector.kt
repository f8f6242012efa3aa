/*
 * Measures how long the store's rating dialog activity stays up, from activity lifecycle calls.
 * When enabled, creating that activity stamps the show time and clears the hide time. The resume
 * of any other activity, or the removal of the dialog activity, stamps the hide time once. detect
 * turns the span into microseconds, merges it into the detection JSON and resets, so each shown
 * dialog is reported once.
 */
package ai.belmetor.library.sessionV3.ratingDialogDetection

import ai.belmetor.library.sessionV3.configurations.RatingConfigurations
import ai.belmetor.library.util.TimeUtils
import android.app.Activity

/**
 * Detects the store's in-app rating dialog: the activity the store shows it in, from its start
 * until it goes away or another activity comes back.
 */
internal class PlayStoreRatingDialogDetector(
    private val configurations: RatingConfigurations,
) : RatingDialogDetector {
    private var shownAtMillis: Long? = null
    private var hiddenAtMillis: Long? = null

    @Synchronized
    override fun reset() {
        shownAtMillis = null
        hiddenAtMillis = null
    }

    override fun watchActivity(activity: Activity) = trackActivityCreated(activity)

    @Synchronized
    override fun getDuration(): Long? {
        val shown = shownAtMillis ?: return null
        val hidden = hiddenAtMillis ?: return null
        // For example, shown at 1000 and hidden at 4500 gives 3500 ms.
        return hidden - shown
    }

    @Synchronized
    override fun trackActivityCreated(activity: Activity) {
        // Matched by simple class name; while disabled, creations are ignored.
        if (configurations.isEnabled && isRatingDialog(activity::class.java.simpleName)) {
            shownAtMillis = TimeUtils.currentTimeMillis()
            hiddenAtMillis = null
        }
    }

    @Synchronized
    override fun trackActivityResumed(activityName: String?) {
        // Only the first hide counts, and a resume of the dialog activity itself does not end the
        // span.
        if (shownAtMillis != null && hiddenAtMillis == null && !isRatingDialog(activityName)) {
            hiddenAtMillis = TimeUtils.currentTimeMillis()
        }
    }

    @Synchronized
    override fun removeActivity(activityName: String?) {
        if (shownAtMillis != null && hiddenAtMillis == null && isRatingDialog(activityName)) {
            hiddenAtMillis = TimeUtils.currentTimeMillis()
        }
    }

    /**
     * A dialog still showing at [eventTimeMillis] counts until then.
     */
    @Synchronized
    override fun detect(eventTimeMillis: Long, currentDetection: String?): String? {
        val shown = shownAtMillis ?: return currentDetection
        // For example, shown at 1000, still up, event at 3000: 2000 ms, written as 2,000,000 µs.
        val durationMillis = getDuration() ?: (eventTimeMillis - shown)
        // Resetting before returning means a later detect with no new show returns
        // currentDetection unchanged.
        reset()
        return RatingDialogData(durationMillis * 1000).toDetection(currentDetection)
    }

    private fun isRatingDialog(activityName: String?) = activityName == RATING_DIALOG_ACTIVITY

    private companion object {
        const val RATING_DIALOG_ACTIVITY = "PlayCoreDialogWrapperActivity"
    }
}
