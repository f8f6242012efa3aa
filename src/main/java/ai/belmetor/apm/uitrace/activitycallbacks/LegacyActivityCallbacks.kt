package ai.belmetor.apm.uitrace.activitycallbacks

/**
 * Below API 16 UI traces are not captured: every event is ignored.
 */
internal class LegacyActivityCallbacks : UiTraceActivityCallback
