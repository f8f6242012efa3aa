/*
 * Reports RxJava errors that could not be delivered to a subscriber as non-fatal diagnostics.
 * accept unwraps an UndeliverableException to its cause, builds a message from the exception's
 * simple class name and message, and passes both to IBGDiagnostics.reportNonFatal.
 */
package ai.belmetor.library.rx

import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.util.BelmetorSDKLogger
import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.functions.Consumer

class UndeliverableRxErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        try {
            // If throwable is an UndeliverableException with a non-null cause, that cause is reported; otherwise the
            // throwable itself is reported.
            val actualException = unwrapUndeliverable(throwable)
            val sanitizedMessage = buildUndeliverableMessage(actualException)

            IBGDiagnostics.reportNonFatal(actualException, sanitizedMessage)
        } catch (t: Throwable) {
            BelmetorSDKLogger.v(
                "BELMETOR-Core",
                "Failed to report Rx undeliverable exception: ${t.message}"
            )
        }
    }

    private fun buildUndeliverableMessage(actualException: Throwable): String {
        val baseMessage = "Undeliverable exception received via onError: ${actualException.javaClass.simpleName}"
        // Example: an IOException with message "timeout" gives the base text followed by
        // "IOException - timeout", while a null message leaves only the base text.
        return actualException.message?.let { msg ->
            "$baseMessage - $msg"
        } ?: baseMessage
    }

    private fun unwrapUndeliverable(throwable: Throwable): Throwable {
        return (throwable as? UndeliverableException)?.cause ?: throwable
    }

    companion object {
    }
}
