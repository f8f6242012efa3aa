/*
 * Drops NetworkLogModel items whose clientId is 3 or 6 by returning null and passes every other
 * item through as the same instance.
 */
package ai.belmetor.library.networkinterception.sanitization

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage

class ReportingNetworkLogSanitizer : Sanitizer<NetworkLogModel> {

    override fun sanitize(item: NetworkLogModel): NetworkLogModel? {
        return try {
            if (item.clientId == 3 ||
                item.clientId == 6
            ) {
                // Logs from these clients are dropped
                return null
            }
            item
        } catch (t: Throwable) {
            val errorMsg = constructErrorMessage(null, t)
            InstabugCore.reportError(t, errorMsg)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsg, t)
            null
        }
    }
}
