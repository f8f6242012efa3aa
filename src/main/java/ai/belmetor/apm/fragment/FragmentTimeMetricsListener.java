package ai.belmetor.apm.fragment;

import ai.belmetor.apm.model.EventTimeMetricCapture;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
    Listener to capture time metrics for each fragment lifecycle callbacks.
 */
public interface FragmentTimeMetricsListener {

    /**
     * Notify that a host activity is attached to a fragment
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentAttached(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment is created
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentCreated(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment view is created
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentViewCreated(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment activity is created
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentActivityCreated(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment is started
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentStarted(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment is resumed
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentResumed(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment is paused
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentPaused(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment is stopped
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentStopped(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment view is destroyed
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentViewDestroyed(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment is destroyed
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentDestroyed(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment is detached
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentDetached(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    // pre callbacks
    /**
     * Notify that a fragment is going to be attached
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentPreAttached(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment is going to be created
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentPreCreated(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment view is going to be created
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentPreViewCreated(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment activity is going to be created
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentPreActivityCreated(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment is going to be started
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentPreStarted(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment is going to be resumed
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentPreResumed(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * Notify that a fragment is going to be stopped
     *
     * @param fragment fragment instance
     * @param capture captured event time metric
     */
    void onFragmentPreStopped(@NonNull Fragment fragment, @NonNull EventTimeMetricCapture capture);

    /**
     * clear all fragments from list
     */
    void clearFragments();
}
