/*
 * A function object that stops each component it receives.
 */
package ai.belmetor.library.core

internal object CoreStopAction : (SdkComponent) -> Unit {
    override fun invoke(component: SdkComponent) {
        component.stop()
    }
}
