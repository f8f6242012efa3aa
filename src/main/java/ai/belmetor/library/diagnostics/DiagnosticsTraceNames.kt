package ai.belmetor.library.diagnostics

/**
 * Names of the traces the SDK records about itself, grouped by the flag that turns them off.
 */
object DiagnosticsTraceNames {
    const val SDK_LAUNCH = "sdk_launch"
    const val SDK_FEATURE = "sdk_feature"

    @JvmStatic
    fun getSdkLaunchTraceNames(): Array<String> = arrayOf(SDK_LAUNCH)

    @JvmStatic
    fun getSdkFeatureTraceNames(): Array<String> = arrayOf(SDK_FEATURE)
}
