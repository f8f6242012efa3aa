// Stand-in for Google Play services base (BaseImplementation.ResultHolder): receives the status of a call.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

public final class BaseImplementation {
    private BaseImplementation() {}

    public interface ResultHolder {
        void setResult(Status status);
    }
}
