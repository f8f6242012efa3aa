/*
 * Wraps the two Play in-app review calls; each creates a ReviewManager and passes the task's
 * outcome to a listener once it completes. requestReviewInfo has to succeed first, because
 * launchReviewFlow needs the ReviewInfo it yields.
 */
package ai.belmetor.survey.utils;

import ai.belmetor.survey.ReviewFlowListener;
import ai.belmetor.survey.ReviewTaskListener;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManagerFactory;

import com.google.android.play.core.review.ReviewInfo;

/**
 * Google Play's in-app review: ask for the review info, then launch the review flow with it.
 */
public final class ReviewUtils {

    private ReviewUtils() {
    }

    public static void requestReviewInfo(Activity activity, ReviewTaskListener listener) {
        ReviewManagerFactory.create(activity).requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // This ReviewInfo is what launchReviewFlow takes.
                listener.onSuccess(task.getResult());
            } else {
                // On failure the listener gets the task's exception instead of a result.
                listener.onFailure(task.getException());
            }
        });
    }

    public static void launchReviewFlow(Activity activity, ReviewInfo reviewInfo, ReviewFlowListener listener) {
        ReviewManagerFactory.create(activity).launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // The whole completed task is passed on, not a result value.
                listener.onComplete(task);
            } else {
                listener.onFailure(task.getException());
            }
        });
    }
}
