package ai.belmetor.coreui.utils

import ai.belmetor.coreui.R
import android.view.View

/**
 * The "powered by" footer of the SDK's screens.
 */
object PbiFooterUtils {
    /**
     * Shows the footer container when the given screen holds one.
     */
    @JvmStatic
    fun handlePbiFooter(rootView: View?) {
        rootView?.findViewById<View>(R.id.instabug_pbi_container)?.visibility = View.VISIBLE
    }
}
