/*
 * Pairs a screen's metric handler with the id used when caching its entry.
 */
package ai.belmetor.apm.screenloading.repo

import ai.belmetor.apm.handler.uitrace.uiloading.UiLoadingMetricHandler

internal data class ScreenLoadingWrapper(
    val uiLoadingMetricHandler: UiLoadingMetricHandler,
    val uiTraceId: Long,
)
