// Stand-in for Google Play services base (ClientSettings).
package com.google.android.gms.common.internal;

public final class ClientSettings {}
