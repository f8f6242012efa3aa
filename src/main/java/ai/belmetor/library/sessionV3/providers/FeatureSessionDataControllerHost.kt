package ai.belmetor.library.sessionV3.providers

/**
 * A feature that keeps data of the v3 sessions, through its controller.
 */
internal interface FeatureSessionDataControllerHost {
    val sessionDataController: FeatureSessionDataController
}
