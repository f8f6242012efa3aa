package ai.belmetor.apm.handler.uitrace.uiloading

/**
 * The loading stages a screen can report on this Android version, by stage id, each with the key
 * its time is sent under. Ids follow the activity's lifecycle: 0-2 around onCreate, 3-5 around
 * onStart, 6-8 around onResume (pre, on, post), 9 the first frame drawn.
 */
interface UiLoadingMetricsFactory {
    fun createStageKeys(): Map<Int, String>
}
