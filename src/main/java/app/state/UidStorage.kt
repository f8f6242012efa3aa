/*
 * Process-wide holder for the cached mobile UID and its database store. initDatabase must run
 * before keyValueDatabase is read, and it creates the store only once.
 */
package app.state

import android.content.Context

object UidStorage {

  @Volatile
  var cachedUid: String? = null
  internal lateinit var keyValueDatabase: UserIdStore

  fun initDatabase(context: Context) {
    if (!this::keyValueDatabase.isInitialized) {
      keyValueDatabase =
        UserIdStore(UidDatabaseHelper(context.applicationContext, 1)).also {
          it.databaseName = "ftr_uid.db"
        }
    }
  }
}
