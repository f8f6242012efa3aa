// Stand-in for Google Play services wallet (com.google.android.gms.wallet.AutoResolvableResult).
package com.google.android.gms.wallet;

import android.content.Intent;

public interface AutoResolvableResult {
    void putIntoIntent(Intent intent);
}
