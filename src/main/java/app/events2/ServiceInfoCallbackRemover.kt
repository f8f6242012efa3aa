/*
 * When invoked, unregisters the stored service-info callback from the given NsdManager.
 */
package app.events2

import android.net.nsd.NsdManager

class ServiceInfoCallbackRemover(
    private val manager: NsdManager,
    private val callback: NsdInfoCallback
) : () -> Unit {
    override operator fun invoke() {
        manager.unregisterServiceInfoCallback(callback)
    }
}
