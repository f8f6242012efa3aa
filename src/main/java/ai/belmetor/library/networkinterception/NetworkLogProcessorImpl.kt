/*
 * Moves log handling off the caller's thread: each call only enqueues a task on the executor. The
 * task rechecks networkInterceptionV2Enabled when it runs, and for finished logs it sanitizes and
 * builds the model before passing it to the dispatcher.
 */
package ai.belmetor.library.networkinterception

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.dispatch.NetworkLogDispatcher
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.sanitize.Sanitizer

import java.util.concurrent.Executor

internal class NetworkLogProcessorImpl(
    private val configurationProvider: IBGNetworkInterceptionConfigurationProvider,
    private val sanitizer: Sanitizer<NetworkLogModel.Builder>,
    private val dispatcher: NetworkLogDispatcher,
    private val executor: Executor,
) : NetworkLogProcessor {
    override fun onNetworkRequestStarted(reference: Any) {
        executor.execute {
            // The flag is read when the task runs, not when it is queued.
            if (!configurationProvider.networkInterceptionV2Enabled) return@execute

            dispatcher.onNetworkRequestStarted(reference)
        }
    }

    override fun processNetworkLog(
        reference: Any,
        builder: NetworkLogModel.Builder,
    ) {
        executor.execute {
            if (!configurationProvider.networkInterceptionV2Enabled) return@execute

            // The builder is read later on the executor thread; a null result from the sanitizer
            // drops the log without dispatching it.
            val sanitizedLog = sanitizer.sanitize(builder)?.build() ?: return@execute
            dispatcher.onNetworkLogCreated(reference, sanitizedLog)
        }
    }
}
