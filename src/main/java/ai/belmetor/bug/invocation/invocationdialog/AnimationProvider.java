package ai.belmetor.bug.invocation.invocationdialog;

import androidx.annotation.AnimRes;

/**
 * The animations the prompt's title and list run as they come in and go out.
 */
public interface AnimationProvider {

    @AnimRes
    int getEnterAnimation();

    @AnimRes
    int getExitAnimation();
}
