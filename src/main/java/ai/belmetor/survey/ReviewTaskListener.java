package ai.belmetor.survey;

import androidx.annotation.NonNull;

import com.google.android.play.core.review.ReviewInfo;

/**
 * Told whether Google Play handed out the info for an in-app review.
 */
public interface ReviewTaskListener {
    void onSuccess(@NonNull ReviewInfo reviewInfo);

    void onFailure(@NonNull Exception e);
}
