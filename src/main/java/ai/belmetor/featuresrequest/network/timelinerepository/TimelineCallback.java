/*
 * Receives a timeline request's result: a response object or a failure.
 */
package ai.belmetor.featuresrequest.network.timelinerepository;

public interface TimelineCallback {
    void onSuccess(Object response);

    void onError(Throwable e);
}
