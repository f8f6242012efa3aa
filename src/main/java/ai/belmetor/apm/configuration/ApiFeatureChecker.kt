package ai.belmetor.apm.configuration

/**
 * Tells whether a public API may run now, logging why not.
 */
interface ApiFeatureChecker {
    fun isApiEnabled(apiName: String): Boolean
}
