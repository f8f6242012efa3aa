/*
 * Broadcast receiver for the connectivity-change action registered in its static filter. On each
 * broadcast it checks the SdkClient state, queues analytics pixels unless sending is paused, and
 * sends a connectivity event. It then compares the live network status with the connected flag
 * stored in SdkConfig. On an offline-to-online change it flushes the event buffer before saving
 * the new flag.
 */
package app.events2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.configuration.SdkConfig;

public final class ConnectivityReceiver extends BroadcastReceiver {
    public static final IntentFilter connectivityFilter;
    public boolean receiverRegistered = false;

    static {
        IntentFilter intentFilter = new IntentFilter();
        connectivityFilter = intentFilter;
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        SdkClient client = SdkClient.INSTANCE;
        if (client.validateState(false)) {
            if (!client.shouldPauseSending()) {
                client.queueAnalyticsPixels();
            }
            client.sendEventAsync(ConnectivityEvents.create());
            boolean isNetworkAvailable = NetworkHelper.isNetworkAvailable(context);
            // State is checked again before config is read. If this check fails, the connectivity
            // event has already been sent but the stored flag is left as it was.
            if (client.validateState(false)) {
                SdkConfig config;
                config = client.config;
                if (config != null) {
                    // Flush buffered events when the network comes back.
                    if (!config.isConnected() && isNetworkAvailable) {
                        client.flushEventsBuffer();
                    }
                    config.setConnected(isNetworkAvailable);
                }
            }
        }
    }
}
