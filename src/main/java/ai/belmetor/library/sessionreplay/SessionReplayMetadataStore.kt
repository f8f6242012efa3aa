/*
 * Persists session replay session metadata (uuid, start time, partial id, status) in one database
 * table and reads it back. Every operation does nothing when dbManager is null and runs inside
 * runCatching, so database errors are logged and reported instead of thrown; reads then fall back
 * to an empty list. Rows are matched by the suuid column, and the status column is the only value
 * ever updated in place.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.internal.storage.cache.dbv2.IBGContentValues
import ai.belmetor.library.internal.storage.cache.dbv2.IBGCursor
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import ai.belmetor.library.internal.storage.cache.dbv2.asArgs
import ai.belmetor.library.internal.storage.cache.dbv2.joinToArgs
import ai.belmetor.library.internal.storage.cache.dbv2.kDelete
import ai.belmetor.library.internal.storage.cache.dbv2.kQuery
import ai.belmetor.library.util.extenstions.getLong
import ai.belmetor.library.util.extenstions.getString
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.runOrLogAndReport

internal class SessionReplayMetadataStore(
    private val dbManager: IBGDbManager?,
) : SessionStore {
    override fun addListener(metadata: SRSessionMetadata) {
        // Inserts one row built by toContentValues; nothing here checks for an existing row with
        // the same uuid.
        kotlin.runCatching {
            dbManager?.insert(
                TABLE_SESSION,
                null,
                metadata.toContentValues(),
            )
        }.runOrLogAndReport("Failed to insert SR session metadata")
    }

    override fun listAll(): List<SRSessionMetadata> = kotlin.runCatching {
        // A null manager makes run yield null, which orEmpty turns into an empty list; use closes
        // the cursor once it has been read.
        dbManager?.run {
            kQuery(
                table = TABLE_SESSION,
            )?.use { it.readMetadataList() }
        }.orEmpty()
    }.getOrLogAndReport(
        emptyList(),
        "Failed to query SR sessions",
    )

    override fun listByTags(vararg statuses: String): List<SRSessionMetadata> = kotlin.runCatching {
        dbManager?.run {
            // buildStatusWhere pairs the IN clause with arguments built from the same statuses,
            // keeping the text and the values in one order.
            kQuery(
                table = TABLE_SESSION,
                where = buildStatusWhere(*statuses),
            )?.use { it.readMetadataList() }
        }.orEmpty()
    }.getOrLogAndReport(
        emptyList(),
        "Failed to query SR sessions metadata by status",
    )

    override fun replace(
        uuid: String,
        status: String,
    ) {
        kotlin.runCatching {
            dbManager?.run {
                val values = IBGContentValues().apply {
                    put(COLUMN_STATUS, status, true)
                }
                // Changes only the status of rows whose suuid equals uuid; an unknown uuid updates
                // no rows.
                update(
                    TABLE_SESSION,
                    values,
                    "$COLUMN_SUUID = ?",
                    listOf(IBGWhereArg(uuid, true)),
                )
            }
        }.runOrLogAndReport("Failed to update SR session metadata status")
    }

    override fun saveAll(
        uuids: List<String>,
        from: String,
        to: String,
    ) {
        kotlin.runCatching {
            dbManager?.run {
                val values = IBGContentValues().apply {
                    put(COLUMN_STATUS, to, true)
                }
                // A row moves to the to status only if its uuid is listed and its current status
                // is from; rows in any other status are left alone.
                val where =
                    "$COLUMN_SUUID in ${uuids.joinToArgs()} and $COLUMN_STATUS = ?"
                // The arguments follow the where text: every uuid in list order, then from last
                // for the status test. For uuids a and b and from X, the values are a, b, X.
                val whereArgs = uuids.map { IBGWhereArg(it, true) }.toMutableList().apply {
                    add(IBGWhereArg(from, true))
                }
                update(
                    TABLE_SESSION,
                    values,
                    where,
                    whereArgs,
                )
            }
        }.runOrLogAndReport("Something went wrong when updating v3 sync status")
    }

    override fun delete(uuid: String) {
        kotlin.runCatching {
            dbManager?.run {
                kDelete(
                    table = TABLE_SESSION,
                    where = "$COLUMN_SUUID = ?",
                    whereArgs = listOf(IBGWhereArg(uuid, true)),
                )
            }
        }.runOrLogAndReport("Failed to delete SR session metadata")
    }

    private fun SRSessionMetadata.toContentValues(): IBGContentValues = IBGContentValues().apply {
        put(
            COLUMN_SUUID,
            uuid,
            true,
        )
        put(
            COLUMN_START_TIME,
            startTime,
            true,
        )
        // The UInt partial id is widened to Long, so values above Int.MAX_VALUE stay positive in
        // the column.
        put(
            COLUMN_PARTIAL_ID,
            partialId.toLong(),
            true,
        )
        put(COLUMN_STATUS, status, true)
    }

    private fun IBGCursor.readMetadataList(): List<SRSessionMetadata> {
        val result = mutableListOf<SRSessionMetadata>()
        // Reads every remaining row from the cursor's current position; the caller closes the
        // cursor.
        while (moveToNext()) {
            result.add(toMetadata())
        }
        return result
    }

    private fun buildStatusWhere(vararg status: String): Pair<String, List<IBGWhereArg?>> {
        val statuses = status.toList()
        return "$COLUMN_STATUS IN ${statuses.joinToArgs()}" to statuses.asArgs()
    }

    /**
     * partialId reverses the write: 4294967295 is read as that Long, narrowed to the Int -1, then
     * reinterpreted as the UInt 4294967295 again.
     */
    private fun IBGCursor.toMetadata(): SRSessionMetadata = SRSessionMetadata(
        uuid = getString(COLUMN_SUUID),
        startTime = getLong(COLUMN_START_TIME),
        partialId = getLong(COLUMN_PARTIAL_ID)
            .toInt()
            .toUInt(),
        status = getString(COLUMN_STATUS),
    )

    private companion object {
        const val TABLE_SESSION = "session_replay_metadata"
        const val COLUMN_SUUID = "suuid"
        const val COLUMN_START_TIME = "start_time"
        const val COLUMN_PARTIAL_ID = "partial_id"
        const val COLUMN_STATUS = "status"
    }
}
