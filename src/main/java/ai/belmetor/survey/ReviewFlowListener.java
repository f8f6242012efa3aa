package ai.belmetor.survey;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

/**
 * Told when Google Play's in-app review flow has run, or failed to.
 */
public interface ReviewFlowListener {
    void onComplete(@NonNull Task<Void> task);

    void onFailure(@NonNull Exception e);
}
