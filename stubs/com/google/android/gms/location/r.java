// Stand-in for Google Play services location (SettingsClient under its short name).
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;

public interface r {
    /** checkLocationSettings(request). */
    Task b(m request);
}
