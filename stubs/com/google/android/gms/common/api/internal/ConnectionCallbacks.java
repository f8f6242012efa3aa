// Stand-in for Google Play services base (ConnectionCallbacks).
package com.google.android.gms.common.api.internal;

public interface ConnectionCallbacks {}
