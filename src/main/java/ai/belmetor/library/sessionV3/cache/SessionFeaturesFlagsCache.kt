/*
 * Keeps a per-session snapshot of feature flags in "session_features_flags_table", one row per
 * session serial holding the flags as JSON array text. Saving reads the current flags from the
 * FeatureFlagsManager, converts each to a JSON object and inserts the row, replacing any
 * conflicting one; with no flags the session's row is deleted instead. Reading builds an IN clause
 * over the requested serials through SessionSerialWhere and maps the cursor to serial-to-JSONArray
 * entries. Database failures are caught, reported and logged, and reads then fall back to an empty
 * map.
 */
package ai.belmetor.library.sessionV3.cache

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.featuresflags.managers.FeatureFlagsManager
import ai.belmetor.library.featuresflags.mappers.asJsonObject
import ai.belmetor.library.featuresflags.mappers.toSessionsFeaturesFlags
import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag
import ai.belmetor.library.internal.storage.cache.dbv2.IBGContentValues
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import ai.belmetor.library.internal.storage.cache.dbv2.kQuery
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage

/**
 * A cache for the features flags of sessions.
 */
internal class SessionFeaturesFlagsCache(
    private val featureFlagsManager: FeatureFlagsManager,
    private val database: IBGDbManager,

) : SessionFeaturesFlagsCacheManager {

    /**
     * Reads the cached features flags of the given sessions from the database.
     * @param sessionsSerials Contains all session serial for which to return
     * their cached features flags.
     * @return A map of each session serial to its features flags, empty on failure.
     */
    override fun getFeaturesFlags(sessionsSerials: List<Long>): Map<Long, org.json.JSONArray> {
        // Both the query and the cursor mapping run inside runCatching, so a throw in either
        // yields an empty map rather than a partial one.
        return runCatching {
            val cursor = database.kQuery(
                table = "session_features_flags_table",
                where = SessionSerialWhere.sessionSerialWhere(sessionsSerials)
            )

            // A null cursor gives null here, which the elvis below turns into an empty map.
            cursor?.toSessionsFeaturesFlags()
        }.onFailure {
            val message = "Something went wrong while querying features flags".constructErrorMessage(it)
            InstabugCore.reportError(it, message)
            BelmetorSDKLogger.e("BELMETOR-Core", message, it)
        }.getOrNull()
            ?: mapOf()
    }

    override fun saveFeaturesFlags(sessionSerial: Long) {
        // A null flag list from the manager and an empty one both lead to the delete branch.
        val sessionFlags = featureFlagsManager.getFlags(1.0f)?.toList()?.map { flag ->
            flag.asJsonObject()
        }

        // Deleting here means a later read returns no entry for this serial instead of flags saved
        // earlier.
        if (sessionFlags.isNullOrEmpty()) {
            runCatching {
                database.delete(
                    "session_features_flags_table",
                    "session_serial=? ",
                    mutableListOf(IBGWhereArg(sessionSerial.toString(), true))
                )
            }.onFailure {
                val message = "Something went wrong while clearing session features flags".constructErrorMessage(it)
                InstabugCore.reportError(it, message)
                BelmetorSDKLogger.e("BELMETOR-Core", message, it)
            }
        } else {
            val cv = IBGContentValues().apply {
                put(
                    "session_serial",
                    sessionSerial,
                    true
                )
                put(
                    "features_flags_array",
                    sessionFlags.toString(),
                    false
                )
            }


            runCatching {
                // On a conflict the existing row is replaced instead of the insert failing, so
                // saving twice keeps only the latest flags.
                database.insertWithOnConflictReplace(
                    "session_features_flags_table",
                    null,
                    cv
                )
            }.onFailure {
                val message = "Something went wrong while inserting session features flags".constructErrorMessage(it)
                InstabugCore.reportError(it, message)
                BelmetorSDKLogger.e("BELMETOR-Core", message, it)
            }
        }
    }

}
