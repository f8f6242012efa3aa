package ai.belmetor.library.util

import ai.belmetor.library.apmokhttplogger.BelmetorAPMOkhttpInterceptor
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.extenstions.constructErrorMessage
import okhttp3.OkHttpClient

/**
 * Safely attempts to add an Belmetor Interceptor to the Builder.
 * Ensures thread safety by synchronizing on the Builder instance.
 *
 * @receiver OkHttpClient.Builder, the builder to which the interceptor will be added.
 */
internal fun OkHttpClient.Builder.addBelmetorApmInterceptor() {
    // Locking on the builder stops two concurrent callers from both seeing no interceptor and each
    // adding one.
    synchronized(this) {
        // Any failure is reported and logged rather than thrown to the caller, so the builder
        // stays usable.
        runCatching {
            // Check if an Belmetor interceptor is already present
            if (interceptors().none { it is BelmetorAPMOkhttpInterceptor }) {
                // At most one Belmetor interceptor ends up on a given builder.
                addInterceptor(BelmetorAPMOkhttpInterceptor())
            }
        }.onFailure { throwable ->
            // Construct error message and report it
            val errorMessage = "Something went wrong while adding BelmetorAPMOkhttpInterceptor"
            val constructedErrorMessage = constructErrorMessage(errorMessage, throwable)
            InstabugCore.reportError(throwable, constructedErrorMessage)
            BelmetorSDKLogger.e("BelmetorAPMOkhttpInterceptor", constructedErrorMessage, throwable)
        }
    }
}
