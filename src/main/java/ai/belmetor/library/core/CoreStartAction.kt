/*
 * A function object that starts each component it receives with the stored context.
 */
package ai.belmetor.library.core

import android.content.Context

internal class CoreStartAction(private val context: Context) : (SdkComponent) -> Unit {
    override fun invoke(component: SdkComponent) {
        component.start(context)
    }
}
