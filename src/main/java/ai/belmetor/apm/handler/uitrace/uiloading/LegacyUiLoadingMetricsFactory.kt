package ai.belmetor.apm.handler.uitrace.uiloading

/** Before Android 10 only the lifecycle callbacks themselves and the first frame are seen. */
class LegacyUiLoadingMetricsFactory : UiLoadingMetricsFactory {
    override fun createStageKeys(): Map<Int, String> = mapOf(
        1 to "ac_on_c_mus", 4 to "ac_on_st_mus", 7 to "ac_on_r_mus", 9 to "fd_mus",
    )
}
