/*
 * Gives Java and Kotlin callers a static way to get a LayoutInflater by asking the given context
 * for its layout inflater system service.
 */
package ai.belmetor.bug.view.custom

import android.content.Context
import android.view.LayoutInflater

abstract class LayoutInflaterProvider {
    companion object {
        @JvmStatic
        fun getLayoutInflater(context: Context): LayoutInflater {
            return resolveLayoutInflater(context)
        }

        private fun resolveLayoutInflater(context: Context): LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
