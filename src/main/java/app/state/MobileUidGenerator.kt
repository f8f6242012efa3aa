/*
 * Produces a persistent device identifier. It first reads the in-memory or database cache in
 * UidStorage, and otherwise hashes the first usable IMEI, MEID or serial from the MobileIdSource.
 * A freshly derived value is stored in both the cache and the database before it is returned. An
 * error in either stage is logged and the next stage runs.
 */
package app.state

import android.content.Context

class MobileUidGenerator(private val context: Context, private val source: MobileIdSource) {

  // The leading digit of a generated UID records which identifier it was derived from.
  suspend fun generate(): String? {
    try {
      UidStorage.initDatabase(context)
      // Locking on UidStorage keeps the cachedUid check and its reload from the database together,
      // so only one caller at a time performs the reload.
      val uid = synchronized(UidStorage) {
        val cachedUid = UidStorage.cachedUid
        if (cachedUid.isNullOrEmpty()) {
          UidStorage.cachedUid = UidStorage.keyValueDatabase.getUserId()
        }
        UidStorage.cachedUid
      }
      if (!uid.isNullOrEmpty()) return uid
    } catch (th: Throwable) {
      Log2.c("FTRMobileUIDGenerator", "Failed to retrieve mobileUID from cache", th)
    }

    try {
      val imei = source.imei(context)
      // The two fixed IMEI values are rejected just like an empty one, so the MEID is tried next.
      if (!imei.isNullOrEmpty() && imei != "000000000000000" && imei != "012345678912345") {
        val newValue = "1" + SdkStateCheck.hash(imei)
        UidStorage.cachedUid = newValue
        UidStorage.keyValueDatabase.setUserId(newValue)
        return newValue
      }

      val meid = source.meid(context)
      if (!meid.isNullOrEmpty()) {
        val newValue = "2" + SdkStateCheck.hash(meid)
        UidStorage.cachedUid = newValue
        UidStorage.keyValueDatabase.setUserId(newValue)
        return newValue
      }

      val serial = source.serial(context)
      if (!serial.isNullOrEmpty()) {
        val newValue = "4" + SdkStateCheck.hash(serial)
        UidStorage.cachedUid = newValue
        UidStorage.keyValueDatabase.setUserId(newValue)
        return newValue
      }
    } catch (th: Throwable) {
      // A failure here skips any remaining sources. The fixed fallback below is never persisted,
      // so a later call tries every source again.
      Log2.d("FTRMobileUIDGenerator", "Failed to generate mobileUID", th, true)
    }

    // Failed to generate
    return "9" + SdkStateCheck.hash("failure")
  }

}
