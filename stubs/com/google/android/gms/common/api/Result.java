// Stand-in for Google Play services base (com.google.android.gms.common.api.Result).
package com.google.android.gms.common.api;

import com.google.android.gms.common.api.Status;

public interface Result {
    Status getStatus();
}
