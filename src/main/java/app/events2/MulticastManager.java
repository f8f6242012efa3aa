/*
 * Holds an NsdManager, a service name, a port and an insertion-ordered listener set, plus an
 * optional reference-counted Wi-Fi multicast lock. The short constructor fetches both system
 * managers and throws MissingDependencyException if either is missing; the long one takes them
 * directly. The lock is created only when debuggable is set and the multicast permission check
 * returns 0; otherwise it stays null.
 */
package app.events2;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;

import java.util.LinkedHashSet;

public final class MulticastManager {
    public final String serviceName;
    public final int port;
    public final NsdManager nsdManager;
    public final LinkedHashSet listeners;
    /**
     * Null unless the constructor creates it; it is never acquired or released in this class.
     */
    public WifiManager.MulticastLock multicastLock;

    public MulticastManager(Context context, String serviceName, boolean debuggable, int port)
            throws MissingDependencyException {
        // Arguments are evaluated left to right, so when both managers are missing the exception
        // names WifiManager.
        this(
                context,
                serviceName,
                debuggable,
                port,
                requireWifiManager(context),
                requireNsdManager(context)
        );
    }

    public MulticastManager(Context context, String serviceName, boolean debuggable, int port,
                            WifiManager wifiManager, NsdManager nsdManager) {
        this.serviceName = serviceName;
        this.port = port;
        this.nsdManager = nsdManager;
        // Starts empty; the set keeps insertion order and holds each listener once.
        this.listeners = new LinkedHashSet();
        if (debuggable && hasMulticastPermission(context)) {
            WifiManager.MulticastLock createMulticastLock = wifiManager.createMulticastLock("multicastLock");
            this.multicastLock = createMulticastLock;
            if (createMulticastLock != null) {
                // With reference counting, each acquire needs its own release before the lock is
                // actually freed.
                createMulticastLock.setReferenceCounted(true);
            }
        }
    }

    public static boolean hasMulticastPermission(Context context) {
        // Only a result of exactly 0 from DeviceInfoUtils.checkPermission counts as having the
        // permission.
        return DeviceInfoUtils.checkPermission(context, "android.permission.CHANGE_WIFI_MULTICAST_STATE")
                == 0;
    }

    private static NsdManager requireNsdManager(Context context)
            throws MissingDependencyException {
        NsdManager nsdManager = ClipboardManagerProvider.getNsdManager(context);
        // A null lookup becomes a MissingDependencyException naming the service, instead of
        // leaving a null field to fail later.
        if (nsdManager != null) {
            return nsdManager;
        }
        throw new MissingDependencyException("NsdManager");
    }

    private static WifiManager requireWifiManager(Context context)
            throws MissingDependencyException {
        WifiManager wifiManager = ClipboardManagerProvider.getWifiManager(context);
        if (wifiManager != null) {
            return wifiManager;
        }
        throw new MissingDependencyException("WifiManager");
    }
}
