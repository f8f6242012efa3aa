// Stand-in for Google Play services wallet (com.google.android.gms.wallet.WalletConstants).
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;
}
