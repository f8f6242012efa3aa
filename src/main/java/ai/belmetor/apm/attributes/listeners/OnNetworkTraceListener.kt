package ai.belmetor.apm.attributes.listeners

import ai.belmetor.apm.model.NetworkTrace
import ai.belmetor.library.util.ReceivePredicate

/**
 * The app's listener for finished network traces: for every trace whose URL the [predicate]
 * accepts, the attributes it returns are added to the trace.
 */
abstract class OnNetworkTraceListener @JvmOverloads constructor(val predicate: ReceivePredicate<String>? = null) {
    abstract fun addAttributesOnFinish(networkTrace: NetworkTrace): MutableMap<String, String?>?
}
