package ai.belmetor.apm.handler.uitrace.uiloading

/** Android 10 and above report the pre and post lifecycle callbacks too. */
class UiLoadingMetricsFactoryApi29 : UiLoadingMetricsFactory {
    override fun createStageKeys(): Map<Int, String> = mapOf(
        0 to "ac_pr_c_mus", 1 to "ac_on_c_mus", 2 to "ac_po_c_mus",
        3 to "ac_pr_st_mus", 4 to "ac_on_st_mus", 5 to "ac_po_st_mus",
        6 to "ac_pr_r_mus", 7 to "ac_on_r_mus", 8 to "ac_po_r_mus",
        9 to "fd_mus",
    )
}
