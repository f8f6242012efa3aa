/*
 * Progress dialog backed by an AlertDialog that inflates a layout holding a text view and a
 * progress bar. The AlertDialog is built lazily on the first call to show, dismiss or isShowing,
 * and only then are the view references set. Earlier setMessage or setProgressColor calls
 * therefore just update fields that initViews applies later. In fullscreen mode, show keeps the
 * window unfocusable until the dialog is visible.
 */
package ai.belmetor.coreui.dialog

import ai.belmetor.coreui.R
import ai.belmetor.coreui.utils.UiUtils
import ai.belmetor.library.BelmetorColorTheme
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.settings.SettingsManager
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.DrawableCompat

internal class IBGProgressDialogImpl(
    context: Context,
    progressColor: Int? = null,
    val theme: Int = R.style.InstabugDialogStyle,
    private var progressMessage: String = "",
    private var isCancelable: Boolean = false,
) : IBGProgressDialog {
    private val dialog by lazy {
        AlertDialog.Builder(context, theme)
            .prepareDialog(context)
            .create()
    }

    /**
     * With no explicit color, the dark theme gives light gray and any other theme gives black; the
     * theme is read once, at construction.
     */
    private var progressColor = progressColor ?: if (!isDarkMode()) {
        Color.BLACK
    } else {
        Color.LTGRAY
    }

    private var progressMessageTV: TextView? = null
    private var progressBar: ProgressBar? = null

    @SuppressLint("InflateParams")
    internal fun AlertDialog.Builder.prepareDialog(context: Context): AlertDialog.Builder = apply {
        val rootView = View.inflate(context, R.layout.instabug_progress_dialog, null)
        setView(rootView)
        // Cancelability is fixed when the dialog is built; the instance has no setter to change
        // it.
        setCancelable(isCancelable)
        initViews(rootView)
    }

    private fun isDarkMode(): Boolean = SettingsManager.getInstance().getTheme() == BelmetorColorTheme.BelmetorColorThemeDark

    private fun initViews(rootView: View) {
        progressMessageTV = rootView.findViewById(R.id.ib_progress_text)
        progressMessageTV?.text = progressMessage

        progressBar = rootView.findViewById(R.id.ib_progress_bar)
        progressBar?.apply {
            indeterminateDrawable?.let { DrawableCompat.setTint(it, progressColor) }
        }
    }

    override fun setMessage(message: String) {
        // Skips the view update when the text is unchanged.
        if (message != progressMessage) {
            progressMessage = message
            progressMessageTV?.text = progressMessage
        }
    }

    override fun setProgressColor(color: Int) {
        progressColor = color
        progressBar?.apply {
            indeterminateDrawable?.let { DrawableCompat.setTint(it, color) }
        }
    }

    override fun show() {
        // keep the dialog window unfocusable while it is being shown in fullscreen mode
        if (InstabugCore.isFullScreen()) {
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            )
        }
        // Shows only when not already visible, so repeated calls just re-apply the fullscreen
        // steps.
        if (!dialog.isShowing) {
            dialog.show()
        }

        // once shown, apply fullscreen and make the window focusable again
        if (InstabugCore.isFullScreen()) {
            dialog.window?.let {
                UiUtils.showInFullscreen(it)
                it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        }
    }

    override fun dismiss() {
        // Dismisses only a visible dialog, though reading dialog here still builds it if it was
        // never created.
        dialog.takeIf { it.isShowing }?.dismiss()
    }

    override fun isShowing(): Boolean = dialog.isShowing
}
