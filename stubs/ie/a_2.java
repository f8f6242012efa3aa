// Stand-in for Play Integrity (IntegrityManagerFactory under its short name): an offline integrity service.
package ie;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

public final class a_2 {
    /** StandardIntegrityErrorCode.NETWORK_ERROR. */
    private static final int NETWORK_ERROR = -3;

    private a_2() {}

    /** createStandard(context). */
    public static c a(Context context) {
        return request -> Tasks.forException(new b_2(NETWORK_ERROR, "No available network is found."));
    }
}
