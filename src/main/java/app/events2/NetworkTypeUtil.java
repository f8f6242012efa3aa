/*
 * Names the current network for reporting. It first reads the active network's capabilities:
 * without internet capability the answer is Offline. Otherwise every present transport is named
 * and joined with underscores; for example, Wi-Fi plus VPN gives WiFi_VPN. If that yields nothing,
 * it falls back to the legacy NetworkInfo type of a connected network, and then to Offline.
 * FAILURE means there was no connectivity service or an exception was thrown.
 */
package app.events2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

public abstract class NetworkTypeUtil {

    public static String getNetworkType(Context context) {
        try {
            // The service is looked up by name and class; a null result skips all checks and
            // returns FAILURE.
            ConnectivityManager connectivityManager = (ConnectivityManager) ClipboardManagerProvider.getSystemService(context,
                    "connectivity", ConnectivityManager.class);
            if (connectivityManager != null) {
                int sdkVersion = Build.VERSION.SDK_INT;
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities =
                            connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null) {
                        // Capability 12 is NET_CAPABILITY_INTERNET. A network without it reports
                        // Offline at once, without trying the legacy fallback.
                        if (!networkCapabilities.hasCapability(12)) {
                            return "Offline";
                        }
                        ArrayList arrayList = new ArrayList();
                        // Transport numbers follow NetworkCapabilities: 0 cellular, 1 Wi-Fi, 2
                        // Bluetooth, 3 Ethernet, 4 VPN and 5 Wi-Fi Aware. The order of these
                        // checks fixes the order in the joined name.
                        if (networkCapabilities.hasTransport(0)) {
                            arrayList.add("Mobile");
                        }
                        if (networkCapabilities.hasTransport(1)) {
                            arrayList.add("WiFi");
                        }
                        if (networkCapabilities.hasTransport(2)) {
                            arrayList.add("Bluetooth");
                        }
                        if (networkCapabilities.hasTransport(3)) {
                            arrayList.add("Ethernet");
                        }
                        if (networkCapabilities.hasTransport(4)) {
                            arrayList.add("VPN");
                        }
                        if (networkCapabilities.hasTransport(5)) {
                            arrayList.add("WiFiAware");
                        }
                        // LoWPAN, transport 6, is checked only from API 27.
                        if (sdkVersion >= 27 && networkCapabilities.hasTransport(6)) {
                            arrayList.add("LoWPAN");
                        }
                        // An internet-capable network with none of these transports falls through
                        // to the legacy check instead of returning an empty string.
                        if (arrayList.size() > 0) {
                            return TextUtils.join("_", arrayList);
                        }
                    }
                }
                // This point is also reached when there is no active network or it has no
                // capabilities object.
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null &&
                        activeNetworkInfo.isConnected()) {
                    // Legacy type numbers come from ConnectivityManager: 0 mobile, 1 Wi-Fi, 7
                    // Bluetooth, 9 Ethernet and 17 VPN. Any other connected type ends as Offline.
                    if (activeNetworkInfo.getType() == 0) {
                        return "Mobile";
                    }
                    if (activeNetworkInfo.getType() == 1) {
                        return "WiFi";
                    }
                    if (activeNetworkInfo.getType() == 7) {
                        return "Bluetooth";
                    }
                    if (activeNetworkInfo.getType() == 9) {
                        return "Ethernet";
                    }
                    if (activeNetworkInfo.getType() == 17) {
                        return "VPN";
                    }
                }
                return "Offline";
            }
        } catch (Exception e) {
        }
        // Exceptions, such as a missing network-state permission, end here the same way as a
        // missing service.
        return "FAILURE";
    }
}
