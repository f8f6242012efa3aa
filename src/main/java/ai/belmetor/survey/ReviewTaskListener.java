package ai.belmetor.survey;

import androidx.annotation.NonNull;

import ke.b_2;

/**
 * Told whether Google Play handed out the info for an in-app review.
 */
public interface ReviewTaskListener {
    void onSuccess(@NonNull b_2 reviewInfo);

    void onFailure(@NonNull Exception e);
}
