package ai.belmetor.library.featuresflags.caching

import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.featuresflags.di.FeaturesFlagServiceLocator
import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag
import ai.belmetor.library.internal.storage.cache.dbv2.IBGCursor
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import kotlin.math.roundToInt

/**
 * With a null database every operation does nothing. fetchFlags returns an empty list and
 * trimToLimit returns 0.
 */
internal class FeatureFlagsDbCache(private val database: IBGDbManager?) :
    FeatureFlagsCache {

    /**
     * Adds the specified [belmetorFeatureFlags] to the cache.
     *
     * @param belmetorFeatureFlags - Variable number of [BelmetorFeatureFlag] instances to be added to the cache.
     */
    override fun insert(vararg belmetorFeatureFlags: BelmetorFeatureFlag) {
        database?.let { safeDb ->
            runCatching {
                // Existing rows are read up to the full store limit. Keys found there are deleted
                // first, so re-inserting a key replaces its row instead of duplicating it.
                val dbFeatureFlags = fetchFlags(1f)
                deleteMatchingFlags(dbFeatureFlags, belmetorFeatureFlags.toList())
                // One statement inserts every flag. Example: two flags give "(?, ?), (?, ?)" bound
                // to [k1, v1, k2, v2].
                safeDb.execSQL(
                    buildInsertQuery(belmetorFeatureFlags),
                    flattenFlags(belmetorFeatureFlags)
                )
            }.runOrLogAndReport(
                "Inserting features flags to DataBase failed. ",
                tag = "BELMETOR-Core"
            )
        }
    }

    /**
     * Deletes feature flags that match the keys of the given list from the fetched database items.
     *
     * @param dbFeatureFlags The list of feature flags fetched from the database.
     * @param list The list of feature flags to be compared and deleted from the database.
     */
    private fun deleteMatchingFlags(dbFeatureFlags: List<BelmetorFeatureFlag>, list: List<BelmetorFeatureFlag>) {
        if (dbFeatureFlags.isNotEmpty()) {
            // toSet drops duplicate flags. Only keys already present in the fetched rows are
            // deleted.
            val flagsToDelete = list.toSet().filter { newFlag ->
                dbFeatureFlags.any { dbFlag -> newFlag.key == dbFlag.key }
            }

            if (flagsToDelete.isNotEmpty()) {
                val keysToDelete = flagsToDelete.map { it.key }
                deleteByKeys(keysToDelete)
            }
        }
    }

    /**
     * Deletes feature flags from the database by their keys.
     *
     * @param featureFlagKeys A list of keys representing the feature flags to be deleted.
     */
    override fun deleteByKeys(featureFlagKeys: List<String>) {
        // Each distinct key is deleted once, with one delete call per key.
        featureFlagKeys.toSet().forEach { key ->
            val whereArgs = listOf(IBGWhereArg(key, false))
            database?.delete("features_flags", "features_flags_key = ?", whereArgs)
        }
    }

    /**
     * Fetches a list of feature flags from the cache.
     *
     * @param limitRatio The ratio to calculate the limit for fetching flags.
     * It determines what fraction of the total storage limit should be fetched.
     * @return A list of [BelmetorFeatureFlag] instances fetched from the cache.
     */
    override fun fetchFlags(limitRatio: Float): List<BelmetorFeatureFlag> {
        val fetchedFlags = mutableListOf<BelmetorFeatureFlag>()

        // Example: a storeLimit of 200 with limitRatio 0.5 gives a limit of 100 rows.
        val limit = (FeaturesFlagServiceLocator.getFeaturesFlagsConfigsProvider().storeLimit * limitRatio).roundToInt()
        var cursor: IBGCursor? = null
        try {
            cursor = database?.query(
                "features_flags",
                null,
                null,
                null,
                null,
                null,
                null,
                limit.toString()
            )
            // The cursor is null when the database is null, which skips the read loop.
            cursor.let { safeCursor ->
                if (safeCursor?.moveToFirst() == true) {
                    do {
                        val featureFlagKey = safeCursor.getString(
                            safeCursor.getColumnIndexOrThrow("features_flags_key")
                        )
                        val value = safeCursor.getString(
                            safeCursor.getColumnIndexOrThrow("features_flags_value")
                        )
                        fetchedFlags.add(BelmetorFeatureFlag(featureFlagKey, value))
                    } while (safeCursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            // Rows read before the failure are still returned.
            IBGDiagnostics.reportNonFatalAndLog(
                e,
                "Error while getting Features flags from DB:  " + e.message,
                "BELMETOR-Core"
            )
        } finally {
            // The cursor is closed on every path, including after an exception.
            cursor?.close()
        }
        return fetchedFlags
    }

    /**
     * Deletes all feature flags from the cache.
     */
    override fun deleteAll() {
        database?.delete("features_flags", null, null)
    }

    /**
     * Flattens an array of BelmetorFeatureFlag objects into a single array
     * holding the key and value of each flag in turn.
     *
     * @param belmetorFeatureFlags The array of BelmetorFeatureFlag objects to be flattened.
     * @return An array containing the key followed by the value of every flag.
     */
    private fun flattenFlags(belmetorFeatureFlags: Array<out BelmetorFeatureFlag>): Array<String?> {
        // The order must match the (?, ?) pairs in buildInsertQuery: key, then value, for each
        // flag.
        return belmetorFeatureFlags
            .flatMap { arrayListOf(it.key, it.value) }
            .toTypedArray()
    }

    /**
     * Builds the SQL query for inserting multiple records into the features flags table.
     *
     * @param belmetorFeatureFlags The array of BelmetorFeatureFlag objects to be inserted.
     * @return A string representing the SQL query for the batch insertion.
     */
    private fun buildInsertQuery(belmetorFeatureFlags: Array<out BelmetorFeatureFlag>): String {
        return """
                INSERT INTO features_flags
                (features_flags_key,features_flags_value)
                Values ${belmetorFeatureFlags.joinToString(separator = ", ") { "(?, ?)" }}
                """.trimIndent()
    }

    /**
     * Trims the features flags table to the specified limit.
     *
     * @param limit the maximum number of records to keep in the table.
     * @return the number of affected rows.
     */
    override fun trimToLimit(limit: Int): Int {
        var deletedRows = 0
        runCatching {
            // Sorts ids highest-first and skips the first [limit] rows. In SQLite, LIMIT -1 means
            // no upper bound, so every older row is deleted. Example: 130 rows with a limit of 100
            // deletes the 30 lowest ids.
            val whereClause =
                "features_flags_id IN (" + "SELECT features_flags_id " +
                    "\nFROM features_flags\n" +
                    "ORDER BY features_flags_id DESC LIMIT ? OFFSET ?" + ')'
            // Argument order follows the placeholders: "-1" binds to LIMIT, [limit] binds to
            // OFFSET.
            val whereClauseArgs = arrayListOf(IBGWhereArg("-1", true), IBGWhereArg(limit.toString(), true))
            // delete every row except the newest [limit] ones from Database
            database?.let { deletedRows = it.delete("features_flags", whereClause, whereClauseArgs) }
        }.runOrLogAndReport(
            "Delete features flags from DataBase when reached limit failed",
            tag = "BELMETOR-Core"
        )
        // This is 0 when the database is null or the delete fails.
        return deletedRows
    }
}
