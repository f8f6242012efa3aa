/*
 * Suspending counterpart of the resolve listener: each resolved service goes to a new
 * NsdServiceInfoHandler bound to the same discovery listener.
 */
package app.events2

import android.net.nsd.NsdServiceInfo
import kotlin.coroutines.Continuation

/**
 * Hands each resolved service to the listener's handler.
 */
class ResolvedServiceHandler(
    private val owner: NsdDiscoveryListener,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (NsdServiceInfo) -> Unit {
    override suspend fun invoke(serviceInfo: NsdServiceInfo) = NsdServiceInfoHandler(owner)(serviceInfo)
}
