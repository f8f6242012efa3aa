/*
 * Checks and requests Android runtime permissions, and picks the storage permission by API level.
 * requestPermission first calls hasPermission. If the permission is granted, it runs the granted
 * callback; if not, it issues a system request for it. Each completed check logs whether the
 * permission is granted.
 */
package ai.belmetor.bug.utils;

import ai.belmetor.library.util.BelmetorSDKLogger;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public abstract class PermissionUtils {

    /**
     * API level 33 and higher return READ_MEDIA_IMAGES. Lower levels return
     * READ_EXTERNAL_STORAGE.
     */
    public static String getStoragePermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean hasStoragePermission(Context context) {
        // A null context reports false before the permission check is ever reached.
        if (context == null) return false;
        return hasPermission(context, getStoragePermission());
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission;
        try {
            hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(context,
                    permission) == PackageManager.PERMISSION_GRANTED;

            BelmetorSDKLogger.v("BELMETOR-Core", String.format("Permission %1$s ", permission) +
                    "state is " + (hasPermission ? "" : "NOT ") + "granted");
        } catch (Exception ignored) {
            // Any exception thrown during the check is treated as granted, and nothing is logged.
            return true;
        }
        return hasPermission;
    }

    public static void requestPermission(Activity context, String permissionType, int permissionRequestCode,
                                         Runnable runWhenPermissionNotAllowedStartSettings,
                                         Runnable runWhenPermissionAllowed) {
        if (!hasPermission(context, permissionType)) {
            // When no rationale should be shown, the settings runnable runs, and the permission
            // request below is still issued afterwards.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permissionType)) {
                runIfNotNull(runWhenPermissionNotAllowedStartSettings);
                // If CanShowRationale == false, that means either permissionType is permanently denied,
                // or the app doesn't have the permission but have never requested for it before,
                // you should request the permission.
            }
            String[] permissionTypes = new String[]{permissionType};
            BelmetorSDKLogger.d("BELMETOR-Core", String.format("Permission %1$s ", permissionType) + "not granted, requesting it");
            // The outcome arrives later through the activity's permission-result callback, keyed
            // by permissionRequestCode. The granted runnable is not run on this path.
            ActivityCompat.requestPermissions(context, permissionTypes, permissionRequestCode);
        } else {
            BelmetorSDKLogger.d("BELMETOR-Core", String.format("Permission %1$s ", permissionType) + "already granted, running after permission granted runnable");
            runIfNotNull(runWhenPermissionAllowed);
        }
    }

    private static void runIfNotNull(Runnable runnable) {
        // A null runnable is simply skipped, so either callback passed to requestPermission may be
        // null.
        if (runnable != null) runnable.run();
    }
}
