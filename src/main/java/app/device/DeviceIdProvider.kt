package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.state.MobileIdSource
import app.state.MobileUidGenerator
import kotlinx.coroutines.runBlocking

/**
 * The device's mobile UID, made by [MobileUidGenerator] from the phone's identifiers. An identifier
 * the app may not read counts as absent.
 */
object DeviceIdProvider : MobileIdSource {

  @JvmStatic
  fun getDeviceId(context: Context?): String? =
    if (context == null) null else runBlocking { MobileUidGenerator(context, this@DeviceIdProvider).generate() }

  @SuppressLint("MissingPermission", "HardwareIds")
  override fun imei(context: Context): String? = runCatching { telephony(context)?.imei }.getOrNull()

  @SuppressLint("MissingPermission", "HardwareIds")
  override fun meid(context: Context): String? = runCatching { telephony(context)?.meid }.getOrNull()

  @SuppressLint("MissingPermission", "HardwareIds")
  override fun serial(context: Context): String? =
    runCatching { Build.getSerial() }.getOrNull()?.takeUnless { it == Build.UNKNOWN }

  private fun telephony(context: Context) =
    context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
}
