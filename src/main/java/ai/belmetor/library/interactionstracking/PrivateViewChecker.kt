/*
 * Decides whether a view is marked private, or sits inside one, by comparing it with the private
 * views list from SettingsManager; isInsidePrivateView checks the view itself first, then walks up
 * through each ancestor.
 */
package ai.belmetor.library.interactionstracking

import ai.belmetor.library.settings.SettingsManager
import android.view.View
import android.view.ViewParent

internal abstract class PrivateViewChecker {
    companion object {
        @JvmStatic
        fun View.isPrivateView(): Boolean {
            val privateViews = SettingsManager.getInstance().getPrivateViews()
            if (privateViews.isEmpty()) return false
            // A match needs the very same instance, and null entries never match.
            return privateViews.any { privateView ->
                privateView?.id == id && privateView === this
            }
        }

        @JvmStatic
        fun View.isInsidePrivateView(): Boolean {
            if (isPrivateView()) return true
            // Stops at the first private ancestor, or when the parent chain ends.
            var currentParent: ViewParent? = parent
            while (currentParent != null) {
                if (currentParent is View && currentParent.isPrivateView()) {
                    return true
                }
                currentParent = currentParent.parent
            }
            return false
        }
    }
}
