package app.state

import android.content.Context
import kotlinx.coroutines.runBlocking

object DeviceIds {
  /**
   * The device's mobile UID, made once from [source]'s identifiers and then read from its store.
   */
  @JvmStatic
  fun deviceUid(context: Context, source: MobileIdSource): String? =
    runBlocking { MobileUidGenerator(context, source).generate() }
}
