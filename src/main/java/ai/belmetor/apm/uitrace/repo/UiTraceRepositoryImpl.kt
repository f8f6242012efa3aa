/*
 * Keeps UI trace contexts in a map keyed by runtime trace id and moves each one through start and
 * stop. Starting creates or reuses a context, has the wrapper handler initialise it, and passes
 * its cache model to the UI trace handler. Stopping removes the context, ends it and hands its
 * cache model on. Failures while ending traces or trimming sessions are logged and reported as
 * non-fatal.
 */
package ai.belmetor.apm.uitrace.repo

import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.uitrace.UiTraceContext
import ai.belmetor.apm.uitrace.handler.TraceWrapperHandler
import ai.belmetor.apm.uitrace.handler.UiTraceHandler
import ai.belmetor.apm.uitrace.model.UiTraceEndParams
import ai.belmetor.apm.uitrace.model.UiTraceInitParams
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.util.collections.LimitedLinkedHashmap

internal class UiTraceRepositoryImpl(
    private val handlerProvider: DependencyProvider<UiTraceHandler?>,
    private val uiTraceWrapperFactoryProvider: DependencyProvider<
        ParameterizedFactory<UiTraceContext, Long>?,
        >,
    private val logger: InternalLogger,
    private val uiTraceWrapperHandler: TraceWrapperHandler,
) : UiTraceRepository {

    /**
     * Built on first use with a limit argument of 5, this map is the mutable state that all the
     * trace methods share.
     */
    private val cache by lazy {
        LimitedLinkedHashmap<String, UiTraceContext>(5)
    }

    override fun startTrace(runtimeTraceId: String, initModel: UiTraceInitParams) {
        // An existing context for this runtime id is reused, and the passed traceId then plays no
        // part.
        getOrCreateTrace(runtimeTraceId, initModel.traceId)?.also { uiTraceModel ->
            with(uiTraceWrapperHandler) {
                initTrace(uiTraceModel, initModel)
            }

            handlerProvider.invoke()?.cacheTrace(uiTraceModel.cacheModel)
        }
    }

    // A blank trace id never gets a trace.
    override fun createTrace(runtimeTraceId: String, traceId: Long): UiTraceContext? =
        uiTraceWrapperFactoryProvider
            .takeUnless { runtimeTraceId.isBlank() }
            ?.invoke()
            ?.create(traceId)
            ?.also {
                cache[runtimeTraceId] = it
            }

    override fun getOrCreateTrace(runtimeTraceId: String, traceId: Long): UiTraceContext? =
        cache[runtimeTraceId] ?: createTrace(runtimeTraceId, traceId)

    override fun endSession(sessionId: String) {
        kotlin.runCatching {
            handlerProvider.invoke()?.trimSessionCache(sessionId)
        }.onFailure(::logError)
    }

    override fun stopTrace(
        runtimeTraceId: String,
        params: UiTraceEndParams,
    ): TraceCacheModel? {
        // Removal comes first, so a second stop for the same id finds nothing, logs a warning and
        // returns null.
        val uiTraceModel = cache.remove(runtimeTraceId)
        if (uiTraceModel == null) {
            logger.logWarning("uiTraceModel is null, can't update")
        }
        return uiTraceModel?.let { traceModel ->
            kotlin.runCatching {
                updateTrace(traceModel, params)?.let {
                    // The cache model is returned only when the handler reports true; a missing
                    // handler or false gives null.
                    if (it) traceModel.cacheModel else null
                }
            }.onFailure(::logError).getOrNull()
        }
    }

    override fun updateAllTraces(params: UiTraceEndParams) {
        // This is the same map, not a copy, so the clear below empties the cache; if any update
        // throws, the clear is skipped and the entries stay.
        val traceModels = cache

        runCatching {
            traceModels.entries.forEach {
                updateTrace(it.value, params)
            }

            traceModels.clear()
        }.onFailure(::logError)
    }

    /**
     * The endTrace result is dropped; the value returned is handleCacheModel's result, or null
     * when no handler is provided.
     */
    private fun updateTrace(
        uiTraceModel: UiTraceContext,
        uiTraceEndParams: UiTraceEndParams,
    ) = with(uiTraceWrapperHandler) {
        endTrace(uiTraceModel, uiTraceEndParams)
    }.let {
        handlerProvider.invoke()?.handleCacheModel(uiTraceModel.cacheModel)
    }

    override fun clearAll() {
        with(uiTraceWrapperHandler) {
            cache.entries
                .forEach { clearTrace(it.value) }
        }

        cache.clear()

        handlerProvider.invoke()?.clear()
    }

    private fun logError(throwable: Throwable) {
        logger.logError(throwable.message.orEmpty(), throwable)
        throwable.reportNonFatal()
    }

    private fun Throwable.reportNonFatal(): Unit =
        IBGDiagnostics.reportNonFatal(this, message)
}
