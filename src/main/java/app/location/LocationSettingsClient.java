package app.location;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public final class LocationSettingsClient extends dd.f implements com.google.android.gms.location.r {
    public LocationSettingsClient(Context context) {
        super(context, LocationServices.API, dd.a_2.d.r0, dd.f.a_2.c);
    }

    @Override
    public final Task b(com.google.android.gms.location.m request) {
        return e(ed.v.a().b(new LocationSettingsRequestTask(request)).e(2426).a());
    }
}
