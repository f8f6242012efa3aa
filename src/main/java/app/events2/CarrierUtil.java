/*
 * Static helper that returns the carrier ID reported by a SubscriptionInfo; a null argument
 * throws.
 */
package app.events2;

import android.telephony.SubscriptionInfo;

public abstract class CarrierUtil {

    public static int getCarrierId(SubscriptionInfo subscriptionInfo) {
        return subscriptionInfo.getCarrierId();
    }
}
