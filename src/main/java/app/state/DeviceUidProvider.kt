package app.state

import android.content.Context
import android.provider.Settings

object DeviceUidProvider {
  /**
   * A UID for this app on this device: the hash of the app key with the app-scoped Android id;
   * null when there is no Android id.
   */
  @JvmStatic
  fun getDeviceAppUid(context: Context, appKey: String): String? {
    val androidId = runCatching {
      Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }.getOrNull()
    return if (androidId.isNullOrEmpty()) null else SdkStateCheck.hash(appKey + androidId)
  }
}
