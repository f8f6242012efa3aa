// Stand-in for the payments UI library's system-bar state of a sheet (not served as a jar): the colours asked for.
package systembars

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class SheetSystemBarsState {
    var statusBarColor: Color? = null
        private set
    var hiddenColor: Color? = null
        private set

    fun setStatusBarColor(statusBarColor: Color, setLightStatusBar: Boolean) {
        this.statusBarColor = statusBarColor
    }

    /** The colour the bars take once the sheet is hidden. */
    fun toHidden(color: Color, setLightStatusBar: Boolean) {
        hiddenColor = color
    }
}

@Composable
fun rememberSheetState(): SheetSystemBarsState = SheetSystemBarsState()
