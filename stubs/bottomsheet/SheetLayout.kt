// Stand-in for the payments UI library's bottom-sheet layout (not served as a jar), without a composer.
package bottomsheet

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

class SheetLayoutState(val sheetState: ModalBottomSheetState = ModalBottomSheetState()) {
    private val shouldShowHandle = mutableStateOf(true)

    fun setShouldShowHandle(show: Boolean) {
        shouldShowHandle.value = show
    }
}

class DraggableSheetScrimState(val peekHeight: Dp, val scrimColor: Color)

@Composable
fun rememberDraggableSheetScrimState(peekHeight: Dp, scrimColor: Color): DraggableSheetScrimState =
    DraggableSheetScrimState(peekHeight, scrimColor)

/** Without a composer the sheet's content is called once, in place. */
@Composable
fun SheetLayout(
    layoutState: SheetLayoutState,
    dragState: DraggableSheetScrimState,
    modifier: Modifier = Modifier,
    onDismissed: () -> Unit,
    content: @Composable () -> Unit,
) {
    content()
}
