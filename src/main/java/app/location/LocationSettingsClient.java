/*
 * Settings client that runs location settings checks as task-based calls against
 * LocationServices.API, using no options and default settings.
 */
package app.location;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;

public final class LocationSettingsClient extends GoogleApi implements com.google.android.gms.location.SettingsClient {
    public LocationSettingsClient(Context context) {
        super(context, LocationServices.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task checkLocationSettings(com.google.android.gms.location.LocationSettingsRequest request) {
        // The built call runs LocationSettingsRequestTask on the connected client and carries
        // method key 2426; it is passed to e, whose result is returned as the Task.
        return e(TaskApiCall.builder().run(new LocationSettingsRequestTask(request)).setMethodKey(2426).build());
    }
}
