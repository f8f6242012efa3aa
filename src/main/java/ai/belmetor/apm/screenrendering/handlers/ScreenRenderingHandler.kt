package ai.belmetor.apm.screenrendering.handlers

import ai.belmetor.apm.uitrace.activitycallbacks.UiTraceActivityCallback

/**
 * Starts and stops the frame capture of each activity from its lifecycle events.
 */
internal interface ScreenRenderingHandler : UiTraceActivityCallback
