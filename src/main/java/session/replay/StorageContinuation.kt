/*
 * Keeps the resume state of a suspended EventUploader.handleResponse call and re-enters that
 * function with itself on resume. The suppressions let it extend the library-internal
 * ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package session.replay

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Resumption state for a suspended EventUploader.handleResponse call.
internal class StorageContinuation(
    val outer: ReplayUploader,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null

    var label: Int = 0

    override fun invokeSuspend(obj: Result<Any?>): Any? {
        result = obj
        // Setting the sign bit of label marks a resume, the convention Kotlin suspend functions
        // use to tell a resume from a fresh call.
        label = label or Integer.MIN_VALUE
        return EventUploader.handleResponse(outer, null, null, this)
    }
}
