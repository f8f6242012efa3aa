/*
 * Callback with a single method, run on showing.
 */
package ai.belmetor.survey.callbacks;

public interface OnShowCallback {
    void onShow();
}
