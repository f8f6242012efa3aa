package ai.belmetor.library.networkinterception.invalidate

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage

/**
 * Runs the invalidators in order, each on the headers returned by the previous one.
 * On failure the error is reported and the original headers are returned.
 */
internal class InvalidatorChain(
    private val invalidators: List<RequestHeadersInvalidator>,
) : RequestHeadersInvalidator {

    /**
     * With no invalidators the input headers come back unchanged; a null map is passed to the
     * first invalidator as is.
     */
    override fun invalidate(
        requestHeaders: Map<String, String>?,
        networkLogBuilder: NetworkLogModel.Builder,
    ): Map<String, String>? =
        runCatching {
            // Any throw discards all partial results and yields the original headers, but changes
            // earlier invalidators made to networkLogBuilder are kept.
            invalidators.fold(requestHeaders) { headers, invalidator ->
                invalidator.invalidate(headers, networkLogBuilder)
            }
        }.onFailure { throwable ->
            constructErrorMessage(null, throwable).let { errorMessage ->
                InstabugCore.reportError(throwable, errorMessage)
                BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, throwable)
            }
        }.getOrDefault(requestHeaders)
}
