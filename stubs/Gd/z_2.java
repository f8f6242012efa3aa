// Stand-in for Google Play services wallet: Wallet under its short name.
package Gd;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;

public final class z_2 extends Wallet {
    private z_2() {}

    public static PaymentsClient a(Activity activity, Wallet.WalletOptions options) {
        return getPaymentsClient(activity, options);
    }

    /** WalletOptions under its short name. */
    public static final class a_2 {
        private a_2() {}

        /** WalletOptions.Builder under its short name. */
        public static final class a_3 extends Wallet.WalletOptions.Builder {
            public a_3 b(int environment) {
                setEnvironment(environment);
                return this;
            }

            public Wallet.WalletOptions a() {
                return build();
            }
        }
    }
}
