// Stand-in for Google Play services wallet: IsReadyToPayRequest under its short name.
package Gd;

import com.google.android.gms.wallet.IsReadyToPayRequest;

public final class g extends IsReadyToPayRequest {
    private g(String json) {
        super(json);
    }

    public static IsReadyToPayRequest i(String json) {
        return fromJson(json);
    }
}
