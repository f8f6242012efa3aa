package ai.belmetor.library.internal.storage.cache.dbv2.migration

import ai.belmetor.library.util.BelmetorSDKLogger
import android.database.sqlite.SQLiteDatabase

/**
 * One step of the database's migrations: [helper] brings the database up to the version before
 * [version], then [migrate] brings it to [version]. A database already at [version] or later is
 * left as it is by this step.
 */
internal abstract class Migration(open val database: SQLiteDatabase) : MigrationHelper {
    abstract val helper: MigrationHelper
    abstract val version: Int

    abstract fun migrate()

    override fun migrate(oldVersion: Int) {
        helper.migrate(oldVersion)
        if (oldVersion < version) migrate()
    }

    protected fun migrate(block: () -> Unit) {
        BelmetorSDKLogger.d("BELMETOR-Core", "Migrating database to version $version")
        block()
    }
}
