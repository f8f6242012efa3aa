// Stand-in for Play Core's ReviewManagerFactory (AAR only): an offline review manager, as this host has no Play Store;
// a request gives a review flow token and launching it completes at once with no review UI.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {}

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (activity == null || reviewInfo == null) {
                    return Tasks.forException(new IllegalArgumentException("A review flow needs an activity and its review info"));
                }
                return Tasks.forResult(null);
            }
        };
    }
}
