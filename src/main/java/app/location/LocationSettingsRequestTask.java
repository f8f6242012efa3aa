package app.location;

public final class LocationSettingsRequestTask implements ed.q {
    public final com.google.android.gms.location.m request;

    public LocationSettingsRequestTask(com.google.android.gms.location.m request) {
        this.request = request;
    }

    @Override
    public final void accept(Object client, Object closeable) {
        com.google.android.gms.location.m request=this.request;
        fd.c locationClient=(LocationClient)client;
        com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource=(com.google.android.gms.tasks.TaskCompletionSource)closeable;
        fd.q.b(request != null, "locationSettingsRequest can't be null");
        ((GoogleLocationManager)locationClient.I()).checkLocationSettings(request, new SettingsTaskCallback(taskCompletionSource), null);
    }
}
