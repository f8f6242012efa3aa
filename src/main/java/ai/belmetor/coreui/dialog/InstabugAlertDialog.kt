/*
 * Wraps the AppCompat AlertDialog builder: the setters collect values, and show builds and
 * displays the dialog in one step.
 */
package ai.belmetor.coreui.dialog

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * The SDK's alert dialog: a title, a message and up to two buttons.
 */
object InstabugAlertDialog {
    /**
     * Each setter returns this builder so calls can chain; a later call overwrites an earlier
     * value.
     */
    class Builder(private val activity: Activity) {
        private var title: String? = null
        private var message: String? = null
        /**
         * True by default, so the dialog can be cancelled unless this is set otherwise.
         */
        private var cancellable = true
        private var positiveText: String? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeText: String? = null
        private var negativeListener: DialogInterface.OnClickListener? = null

        fun setTitle(title: String?) = apply { this.title = title }

        fun setMessage(message: String?) = apply { this.message = message }

        fun setCancellable(cancellable: Boolean) = apply { this.cancellable = cancellable }

        fun setPositiveButton(text: String?, listener: DialogInterface.OnClickListener?) = apply {
            positiveText = text
            positiveListener = listener
        }

        fun setNegativeButton(text: String?, listener: DialogInterface.OnClickListener?) = apply {
            negativeText = text
            negativeListener = listener
        }

        fun show(): AlertDialog {
            val builder = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancellable)
            // A button is added only when its text is set; with a null listener the button is
            // still added and simply dismisses the dialog.
            positiveText?.let { builder.setPositiveButton(it, positiveListener) }
            negativeText?.let { builder.setNegativeButton(it, negativeListener) }
            // The dialog is returned already showing, so the caller can dismiss it later.
            return builder.create().also { it.show() }
        }
    }
}
