/*
 * A function object that hands its stored core event to each component it is applied to.
 */
package ai.belmetor.library.core

import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent

internal class CoreEventAction(private val event: IBGSdkCoreEvent) : (SdkComponent) -> Unit {
    override fun invoke(component: SdkComponent) {
        component.handleCoreEvent(event)
    }
}
