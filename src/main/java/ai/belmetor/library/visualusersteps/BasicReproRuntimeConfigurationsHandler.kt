/*
 * Reads the mode number stored under type: above 0 enables repro steps and above 1 also enables
 * screenshots, so 1 gives steps only. A missing key changes nothing.
 */
package ai.belmetor.library.visualusersteps

class BasicReproRuntimeConfigurationsHandler(
    private val type: Int,
    private val reproConfigurationsProvider: ReproConfigurationsProvider
) : ReproRuntimeConfigurationsHandler {
    override fun handle(modesMap: Map<Int, Int>) {
        val number = modesMap[type]
        if (number != null) {
            reproConfigurationsProvider.isReproStepsEnabledSDK = number > 0
            reproConfigurationsProvider.setReproScreenShotsEnabledSDK(number > 1)
        }
    }
}
