/*
 * A function object that puts each component it receives to sleep.
 */
package ai.belmetor.library.core

internal object CoreSleepAction : (SdkComponent) -> Unit {
    override fun invoke(component: SdkComponent) {
        component.sleep()
    }
}
