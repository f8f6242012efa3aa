/*
 * A function object that wakes each component it receives.
 */
package ai.belmetor.library.core

internal object CoreWakeAction : (SdkComponent) -> Unit {
    override fun invoke(component: SdkComponent) {
        component.wake()
    }
}
