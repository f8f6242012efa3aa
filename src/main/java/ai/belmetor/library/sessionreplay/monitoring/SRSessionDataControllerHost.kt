/*
 * Exposes the session replay data controller through the host interface, holding whichever
 * controller instance it is given.
 */
package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataControllerHost

internal class SRSessionDataControllerHost(
    override val sessionDataController: FeatureSessionDataController,
) : FeatureSessionDataControllerHost
