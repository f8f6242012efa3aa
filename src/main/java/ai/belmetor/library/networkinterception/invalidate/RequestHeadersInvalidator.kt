package ai.belmetor.library.networkinterception.invalidate

import ai.belmetor.library.networkinterception.model.NetworkLogModel

/**
 * Changes the headers of a request before it is sent, recording what it did on the log builder.
 */
internal fun interface RequestHeadersInvalidator {
    fun invalidate(
        requestHeaders: Map<String, String>?,
        networkLogBuilder: NetworkLogModel.Builder,
    ): Map<String, String>?
}
