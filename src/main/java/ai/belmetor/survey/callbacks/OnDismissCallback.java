/*
 * Callback with a single method, run on dismissal.
 */
package ai.belmetor.survey.callbacks;

public interface OnDismissCallback {
    void onDismiss();
}
