package app.location;

import com.google.android.gms.common.api.internal.TaskUtil;

/** Completes the settings task with the response, or fails it with the response's status. */
final class SettingsTaskCallback extends SettingsCallbackStub {
    private final com.google.android.gms.tasks.TaskCompletionSource taskSource;

    SettingsTaskCallback(com.google.android.gms.tasks.TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public void onSettingsResult(com.google.android.gms.location.LocationSettingsResult response) {
        TaskUtil.setResultOrApiException(response.getStatus(), response, taskSource);
    }
}
