// Stand-in for Play Integrity (IntegrityManagerFactory): an offline integrity service.
package com.google.android.play.core.integrity;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

public final class IntegrityManagerFactory {
    /** StandardIntegrityErrorCode.NETWORK_ERROR. */
    private static final int NETWORK_ERROR = -3;

    private IntegrityManagerFactory() {}

    public static StandardIntegrityManager createStandard(Context context) {
        // Every request fails offline here, unlike Play Integrity, which asks Google Play.
        return request -> Tasks.forException(new StandardIntegrityException(NETWORK_ERROR, "No available network is found."));
    }
}
