/*
 * Reads a fixed set of session replay configuration checks once, at construction, and reports the
 * codes of those that are false. The first flag comes from the constructor and the other nine from
 * configuration queries. Later configuration changes are therefore not seen until a new instance
 * is made.
 */
package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations

internal class SRCapabilityCodes(
    configurations: SessionReplayConfigurations,
    private val cap501: Boolean,
) {
    /**
     * Evaluated once, when the object is created.
     */
    private val cap511: Boolean = configurations.isSrAvailable()
    private val cap512: Boolean = configurations.isSessionReplayActive()
    private val cap521: Boolean = configurations.isNetworkLogsAvailable()
    private val cap522: Boolean = configurations.isNetworkLogsEnabled()
    private val cap531: Boolean = configurations.isIbgLogsAvailable()
    private val cap532: Boolean = configurations.isIbgLogsEnabled()
    private val cap541: Boolean = configurations.isUserStepsAvailable()
    private val cap542: Boolean = configurations.isReproScreenshotsAvailable()
    private val cap543: Boolean = configurations.isReproScreenshotsEnabled()

    // Codes of the capabilities that are not available
    fun collectCodes(): Set<String> = buildSet {
        // Each false flag adds its code; for example, with only cap501 and cap522 false the result
        // is {"501", "522"}, and with all true it is empty.
        if (!cap501) {
            add("501")
        }
        if (!cap511) {
            add("511")
        }
        if (!cap512) {
            add("512")
        }
        if (!cap521) {
            add("521")
        }
        if (!cap522) {
            add("522")
        }
        if (!cap531) {
            add("531")
        }
        if (!cap532) {
            add("532")
        }
        if (!cap541) {
            add("541")
        }
        if (!cap542) {
            add("542")
        }
        if (!cap543) {
            add("543")
        }
    }
}
