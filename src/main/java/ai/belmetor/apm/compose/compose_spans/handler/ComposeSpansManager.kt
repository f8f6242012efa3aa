/*
 * Coordinates saving compose spans with session metadata and storage limits. A save inserts only
 * when configuration is enabled, then counts the span. It then trims the session to the request
 * limit and the whole table to the store limit, and records the per-session drops. Reads and
 * clears delegate to the cache handler, and clearing also resets timings in session metadata.
 */
package ai.belmetor.apm.compose.compose_spans.handler

import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandler
import ai.belmetor.apm.compose.compose_spans.configuration.ComposeConfigurationProvider
import ai.belmetor.apm.compose.compose_spans.model.ComposeSpansCacheModel
import ai.belmetor.apm.logger.internal.InternalLogger

internal class ComposeSpansManager(
    private val composeSpansCacheHandler: ComposeSpansCacheHandler,
    private val metaDataCacheHandler: SessionMetaDataCacheHandler,
    private val configurations: ComposeConfigurationProvider,
    private val logger: InternalLogger,
) : ComposeSpansHandler {
    /**
     * The order is insert, count increment, per-session trim, then global trim. Nothing is written
     * when sessionId is null, when configuration is disabled, or when the insert returns -1.
     */
    override fun saveSpans(model: ComposeSpansCacheModel, sessionId: String?) {
        if (sessionId == null) {
            logger.logError("No sessions found, skipping saving compose spans")
            return
        }

        val spansId = if (configurations.getEnabled()) {
            composeSpansCacheHandler.insertSpan(model, sessionId)
        } else {
            null
        }

        if (spansId == null || spansId == -1L) return

        metaDataCacheHandler.incrementComposeSpansCount(
            sessionId,
            1
        )

        // Only rows removed by the per-session limit count as dropped; rows removed by trimSpans
        // under the store limit are not counted. For example, a request limit of 200 with 201
        // stored rows gives deletedCount 1.
        val deletedCount =
            composeSpansCacheHandler.deleteOldSpans(sessionId, configurations.getRequestLimit()).also {
                composeSpansCacheHandler.trimSpans(configurations.getStoreLimit())
            }

        if (deletedCount > 0) {
            metaDataCacheHandler.addComposeSpansDroppedCount(
                sessionId,
                deletedCount
            )
            logger.log("Composable spans dropped count: $deletedCount")
        }
    }

    /**
     * A failed query yields an empty list, so callers cannot tell a failure from a session with no
     * spans.
     */
    override fun getSpans(sessionId: String) = composeSpansCacheHandler.getSpans(sessionId) ?: emptyList()

    /**
     * Deletes every span row, then resets span timings in the session metadata.
     */
    override fun clearSpans() {
        composeSpansCacheHandler.deleteAllSpans()
        metaDataCacheHandler.resetSpanTimings()
    }

    override fun resetSpanTimings() {
        composeSpansCacheHandler.resetSpanTimings()
    }
}
