/*
 * Hides system UI and stops a Spinner's dropdown from taking focus. The Spinner method uses
 * reflection to reach the PopupWindow inside the spinner's popup and makes it non-focusable. The
 * fullscreen method hides the status and navigation bars, using WindowInsetsController on API 30+
 * and legacy system UI flags below that. It also installs a decor-view listener that hides the
 * bars again whenever they come back. Any exception in either public method is caught, logged as a
 * warning and reported as a non-fatal.
 */
package ai.belmetor.coreui.utils

import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.util.BelmetorSDKLogger
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatSpinner

object UiUtils {

    /**
     * Accessing mPopup field using reflection and setting its focus to false.
     */
    @JvmStatic
    fun avoidDropdownFocus(spinner: Spinner) {
        runCatching {
            val isAppCompat = spinner is AppCompatSpinner
            // getDeclaredField only finds fields declared on the exact class, so AppCompat
            // spinners are read through AppCompatSpinner and its own ListPopupWindow type.
            val spinnerClass = if (isAppCompat) {
                AppCompatSpinner::class.java
            } else {
                Spinner::class.java
            }

            val popupClass = if (isAppCompat) {
                androidx.appcompat.widget.ListPopupWindow::class.java
            } else {
                ListPopupWindow::class.java
            }

            val popupField = spinnerClass.getDeclaredField("mPopup")
            popupField.isAccessible = true
            val popup = popupField.get(spinner)
            // If the spinner's popup is another type, the method ends without changing anything.
            if (popupClass.isInstance(popup)) {
                val popupWindowField = popupClass.getDeclaredField("mPopup")
                popupWindowField.isAccessible = true
                val popupWindow = popupWindowField.get(popup)
                if (popupWindow is PopupWindow) {
                    popupWindow.isFocusable = false
                }
            }
        }.onFailure {
            BelmetorSDKLogger.w(
                "BELMETOR-Core",
                "Couldn't disable dropdown focus ${it.cause?.message}"
            )
            IBGDiagnostics.reportNonFatal(it, "Couldn't disable dropdown focus")
        }
    }

    @JvmStatic
    fun showInFullscreen(window: Window) {
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // A null controller means no bars are hidden and no listener is installed.
                window.insetsController?.let { insetsController ->
                    insetsController.hide(
                        WindowInsets.Type.statusBars()
                    )
                    insetsController.hide(
                        WindowInsets.Type.navigationBars()
                    )
                    // A swipe still shows the bars for a while instead of exiting fullscreen.
                    insetsController.systemBarsBehavior =
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

                    val decorView = window.decorView
                    // This replaces any earlier insets listener on the decor view.
                    decorView.setOnApplyWindowInsetsListener { view, insets ->
                        hideSystemBarsOnInsets(insetsController, view, insets)
                    }
                }
            } else {
                val decorView = window.decorView
                val uiOptions =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                decorView.systemUiVisibility = uiOptions
                // Each visibility change is checked so the flags can be reapplied.
                decorView.setOnSystemUiVisibilityChangeListener { newUiOptions ->
                    hideSystemUiOnVisibilityChange(decorView, uiOptions, newUiOptions)
                }
            }
        }.onFailure {
            BelmetorSDKLogger.w(
                "BELMETOR-Core",
                "Couldn't enable fullscreen mode ${it.cause?.message}"
            )
            IBGDiagnostics.reportNonFatal(it, "Couldn't enable fullscreen mode")
        }
    }

    private fun hideSystemBarsOnInsets(
        controller: WindowInsetsController,
        view: View,
        insets: WindowInsets
    ): WindowInsets {
        // If either bar is visible, both are hidden again, and the insets are returned unchanged.
        if (insets.isVisible(WindowInsets.Type.statusBars()) || insets.isVisible(
                WindowInsets.Type.navigationBars()
            )
        ) {
            controller.hide(WindowInsets.Type.statusBars())
            controller.hide(WindowInsets.Type.navigationBars())
        }
        return insets
    }

    private fun hideSystemUiOnVisibilityChange(
        decorView: View,
        uiOptions: Int,
        newUiOptions: Int
    ) {
        // When the FULLSCREEN bit is cleared, for example after the bars are swiped in, all three
        // original flags are restored. Otherwise nothing changes.
        if ((newUiOptions and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            decorView.systemUiVisibility = uiOptions
        }
    }
}
