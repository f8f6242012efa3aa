// Stand-in for Google Play services wallet (com.google.android.gms.wallet.IsReadyToPayRequest).
package com.google.android.gms.wallet;

public class IsReadyToPayRequest {
    private final String json;

    protected IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        if (json == null) throw new NullPointerException("isReadyToPayRequestJson cannot be null!");
        return new IsReadyToPayRequest(json);
    }

    public String toJson() {
        return json;
    }
}
