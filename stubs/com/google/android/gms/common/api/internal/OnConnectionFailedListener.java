// Stand-in for Google Play services base (OnConnectionFailedListener).
package com.google.android.gms.common.api.internal;

public interface OnConnectionFailedListener {}
