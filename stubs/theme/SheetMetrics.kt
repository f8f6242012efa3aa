// Stand-in for the payments UI library's sheet metrics theme value (not served as a jar).
package theme

import androidx.compose.material.MaterialTheme

class SheetMetrics(val peekHeight: Int)

val MaterialTheme.sheetMetrics: SheetMetrics
    get() = SheetMetrics(peekHeight = 0)
