package ai.belmetor.apm.cache.handler

import ai.belmetor.library.internal.storage.cache.db.DatabaseManager
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import ai.belmetor.library.util.BelmetorSDKLogger

/** The SDK database the APM caches read and write. */
internal fun apmDb(): SQLiteDatabaseWrapper = DatabaseManager.getInstance().openDatabase()

/** Runs [block]; a runtime failure is logged under [what] and gives null. */
internal inline fun <T> apmSafely(what: String, block: () -> T): T? = try {
    block()
} catch (e: RuntimeException) {
    BelmetorSDKLogger.e("BELMETOR-APM", "$what: ${e.message}", e)
    null
}
