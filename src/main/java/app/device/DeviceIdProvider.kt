/*
 * Acts as a MobileIdSource that gives DeviceIds the IMEI, MEID and hardware serial to build the
 * UID from. It also exposes that UID to Java callers as a static call. Each read is wrapped, so
 * any exception turns into null.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.state.DeviceIds
import app.state.MobileIdSource

/**
 * The device's mobile UID, made from the phone's identifiers. An identifier
 * the app may not read counts as absent.
 */
object DeviceIdProvider : MobileIdSource {

  /**
   * A null context returns null without calling DeviceIds.
   */
  @JvmStatic
  fun getDeviceId(context: Context?): String? =
    if (context == null) null else DeviceIds.deviceUid(context, this)

  @SuppressLint("MissingPermission", "HardwareIds")
  override fun imei(context: Context): String? = runCatching { telephony(context)?.imei }.getOrNull()

  @SuppressLint("MissingPermission", "HardwareIds")
  override fun meid(context: Context): String? = runCatching { telephony(context)?.meid }.getOrNull()

  /**
   * Build.UNKNOWN is also mapped to null, so a placeholder serial counts as absent.
   */
  @SuppressLint("MissingPermission", "HardwareIds")
  override fun serial(context: Context): String? =
    runCatching { Build.getSerial() }.getOrNull()?.takeUnless { it == Build.UNKNOWN }

  /**
   * Null when the service is missing or is not a TelephonyManager; imei and meid then give null
   * through ?.
   */
  private fun telephony(context: Context) =
    context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
}
