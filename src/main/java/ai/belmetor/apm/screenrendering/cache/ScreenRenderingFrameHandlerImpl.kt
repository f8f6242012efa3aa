/*
 * Persists one screen rendering and its jank frames, then keeps session counters and stored frame
 * counts within configured limits. Either entry point first maps its input to a cache model and
 * inserts the rendering row, because the frames need that row's id. If the insert returns -1,
 * nothing else happens. Frames are then grouped into slow and frozen, and each non-empty group is
 * inserted. For the current session, the group's added count is recorded, the group's class is
 * trimmed to the per-session request limit and then to the overall store limit, and per-session
 * deletions are recorded as dropped.
 */
package ai.belmetor.apm.screenrendering.cache

import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandler
import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.screenrendering.mappers.ScreenRenderingMapper
import ai.belmetor.apm.screenrendering.models.FrameTrimmingParams
import ai.belmetor.apm.screenrendering.models.JankFrameCacheModel
import ai.belmetor.apm.screenrendering.models.ScreenRenderingWrapper
import ai.belmetor.apm.screenrendering.models.cp.BelmetorScreenRenderingData

/**
 * Trimming = 1st trim per session and 2nd trim all sessions
 */
internal class ScreenRenderingFrameHandlerImpl(
    private val screenRenderingCache: ScreenRenderingCache,
    private val configurationProvider: ApmConfigurationProvider,
    private val sessionMetaDataCacheHandler: SessionMetaDataCacheHandler
) : ScreenRenderingFrameHandler {
    /**
     * Classifies raw frame data itself by duration, unlike saveWrapper, whose frames arrive
     * already split.
     */
    override fun saveFrameData(
        screenRenderingData: BelmetorScreenRenderingData,
        uiTraceId: Long,
        startTime: Long,
    ) {
        val screenRenderingCacheModel = ScreenRenderingMapper.toCacheModelFromData(
            screenRenderingData,
            uiTraceId,
            startTime
        )

        val screenRenderingId =
            screenRenderingCache.insertScreenRendering(screenRenderingCacheModel)
        if (screenRenderingId != -1L) {
            // saving frames
            val slowFrames =
                ArrayList<JankFrameCacheModel>()
            val frozenFrames =
                ArrayList<JankFrameCacheModel>()
            // Example: a frame of 700000 goes to frozenFrames and one of 699999 goes to
            // slowFrames; the cache's queries and trims use the same threshold, so the groups stay
            // consistent with them.
            for (data in screenRenderingData.frameData) {
                val jankFrame =
                    ScreenRenderingMapper.toJankFrameCacheModelFromFrame(data, screenRenderingId)
                // frames at or above this duration count as frozen
                if (jankFrame.duration >= 700000L) {
                    frozenFrames.add(jankFrame)
                } else {
                    slowFrames.add(jankFrame)
                }
            }
            // An empty group is skipped, so its counters are not touched and no trim runs for that
            // class.
            if (!slowFrames.isEmpty()) {
                saveFrames(screenRenderingId, slowFrames, false)
            }
            if (!frozenFrames.isEmpty()) {
                saveFrames(screenRenderingId, frozenFrames, true)
            }
        }
    }

    /**
     * Uses the wrapper's aggregated slow and frozen lists as given, without checking their
     * durations against the threshold.
     */
    override fun saveWrapper(wrapper: ScreenRenderingWrapper) {
        val screenRenderingCacheModel =
            ScreenRenderingMapper.toCacheModelFromWrapper(wrapper)

        val screenRenderingId =
            screenRenderingCache.insertScreenRendering(screenRenderingCacheModel)
        if (screenRenderingId != -1L) {
            // saving frames
            val slowFrames = wrapper.aggregatedData.slowFrames.toList()

            if (!slowFrames.isEmpty()) {
                saveFrames(
                    screenRenderingId,
                    ScreenRenderingMapper.toJankFrameCacheModels(slowFrames, screenRenderingId).toMutableList(),
                    false
                )
            }
            val frozenFrames = wrapper.aggregatedData.frozenFrames.toList()
            if (!frozenFrames.isEmpty()) {
                saveFrames(
                    screenRenderingId,
                    ScreenRenderingMapper.toJankFrameCacheModels(frozenFrames, screenRenderingId).toMutableList(),
                    true
                )
            }
        }
    }

    /**
     * Records savedFramesCount, the number of rows actually inserted, rather than the list size.
     * Without a current session, the frames stay stored but are neither counted nor trimmed.
     */
    private fun saveFrames(
        screenRenderingId: Long,
        jankFrameCacheModels: MutableList<JankFrameCacheModel>,
        isFrozen: Boolean,
    ) {
        val savedFramesCount =
            screenRenderingCache.insertJankFrames(jankFrameCacheModels, screenRenderingId)
        ServiceLocator.getSessionHandler().getCurrentSession()?.let {
            if (isFrozen) {
                // The frozen and slow branches differ only in which limits they read from
                // configuration and which metadata counters their callbacks update.
                trimFrames(
                    FrameTrimmingParams(
                        session = it,
                        isFrozen = true,
                        addedCount = savedFramesCount,
                        requestLimit = configurationProvider.getFrozenFramesRequestLimit().toLong(),
                        storeLimit = configurationProvider.getFrozenFramesStoreLimit().toLong(),
                        onTotalFramesCount = { session, addedCount ->
                            sessionMetaDataCacheHandler.addToFrozenFramesTotalCount(
                                session.id,
                                addedCount
                            )
                        },
                        onDroppedFramesCount = { session, droppedCount ->
                            sessionMetaDataCacheHandler.addToFrozenFramesDroppedCount(
                                session.id,
                                droppedCount
                            )
                        })
                )
            } else {
                trimFrames(
                    FrameTrimmingParams(
                        session = it,
                        isFrozen = false,
                        addedCount = savedFramesCount,
                        requestLimit = configurationProvider.getSlowFramesRequestLimit().toLong(),
                        storeLimit = configurationProvider.getSlowFramesStoreLimit().toLong(),
                        onTotalFramesCount = { session, addedCount ->
                            sessionMetaDataCacheHandler.addToSlowFramesTotalCount(
                                session.id,
                                addedCount
                            )
                        },
                        onDroppedFramesCount = { session, droppedCount ->
                            sessionMetaDataCacheHandler.addToSlowFramesDroppedCount(
                                session.id,
                                droppedCount
                            )
                        })
                )
            }
        }
    }

    /**
     * Adds to the total count before trimming, then adds to the dropped count only a per-session
     * deletion above zero, so a -1 failure is never recorded. Example: with requestLimit 10, 8
     * frames already in the session and 4 added, the total rises by 4, the trim deletes 2 and the
     * dropped count rises by 2.
     */
    private fun trimFrames(frameTrimmingParams: FrameTrimmingParams) {
        val sessionId = frameTrimmingParams.session.id
        frameTrimmingParams.onTotalFramesCount(frameTrimmingParams.session, frameTrimmingParams.addedCount)

        val deletedFrames = screenRenderingCache.trimFramesPerSession(
            sessionId,
            frameTrimmingParams.requestLimit,
            frameTrimmingParams.isFrozen,
            700000L
        )
        if (deletedFrames > 0) {
            frameTrimmingParams.onDroppedFramesCount(frameTrimmingParams.session, deletedFrames)
        }

        // Runs after the per-session trim, so the global limit applies to what remains; its
        // deleted count is not added to any dropped counter.
        screenRenderingCache.trimFramesAllSessions(
            frameTrimmingParams.storeLimit,
            frameTrimmingParams.isFrozen,
            700000L
        )
    }
}
