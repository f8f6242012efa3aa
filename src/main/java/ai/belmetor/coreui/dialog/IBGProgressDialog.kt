/*
 * Contract for a progress dialog whose message and spinner color can change while it is shown,
 * plus a chained builder that produces the internal implementation. Builder defaults are the
 * library dialog style, an empty message, no cancelling and no color, which leaves the
 * implementation to pick a color from the theme.
 */
package ai.belmetor.coreui.dialog

import ai.belmetor.coreui.R
import android.content.Context

interface IBGProgressDialog {
    fun setMessage(message: String)
    fun setProgressColor(color: Int)
    fun show()
    fun dismiss()
    fun isShowing(): Boolean

    class Builder {
        private var theme = R.style.InstabugDialogStyle
        private var message = ""
        private var isCancelable = false
        private var color: Int? = null

        fun setTheme(theme: Int) = apply {
            this.theme = theme
        }

        fun setMessage(message: String) = apply {
            this.message = message
        }

        fun setCancelable(isCancelable: Boolean) = apply {
            this.isCancelable = isCancelable
        }

        fun setProgressColor(color: Int) = apply {
            this.color = color
        }

        fun build(context: Context): IBGProgressDialog =
            IBGProgressDialogImpl(
                context,
                color,
                theme,
                message,
                isCancelable,
            )
    }
}
