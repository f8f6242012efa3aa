package ai.belmetor.library.sessionV3.providers

/**
 * A feature that tells, per session id, whether its data for that session is ready to be synced.
 */
interface FeatureSessionLazyDataProvider {
    fun isDataReady(sessionIds: List<String>): Map<String, Boolean>
}
