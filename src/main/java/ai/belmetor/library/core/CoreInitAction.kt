/*
 * A function object that initializes each component it receives with the stored context.
 */
package ai.belmetor.library.core

import android.content.Context

internal class CoreInitAction(private val context: Context) : (SdkComponent) -> Unit {
    override fun invoke(component: SdkComponent) {
        component.init(context)
    }
}
