/*
 * Decides whether the media projection foreground service can be used. When BuildFieldsProvider
 * reports a version below 34, it answers true with no check. Otherwise it reads the app's own
 * requested permissions from the package manager and searches them for the media projection
 * foreground service permission.
 */
package ai.belmetor.library.internal.video

import ai.belmetor.library.BuildFieldsProvider
import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

internal object MediaProjectionHelper {

    private fun getPermissionsInManifest(context: Context): Array<String>? {
        val pi: PackageInfo? = context.packageManager?.getPackageInfo(
            context.packageName,
            PackageManager.GET_PERMISSIONS
        )
        // This is null when the package manager, the package info or the permission list is
        // missing. The caller treats that as no permissions.
        return pi?.requestedPermissions
    }

    private fun isPermissionInManifest(context: Context, permission: String): Boolean {
        getPermissionsInManifest(context)?.let { permissions ->
            for (s in permissions) {
                if (s == permission) {
                    return true
                }
            }
        }
        return false
    }

    fun isMediaProjectionServiceAvailable(context: Context): Boolean {
        // Below version 34 no permission is needed, so the answer is true.
        if (!BuildFieldsProvider.isAtleastVersion34OrAbove()) {
            return true
        }
        return (
            isPermissionInManifest(
                context,
                Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION
            )
            )
    }
}
