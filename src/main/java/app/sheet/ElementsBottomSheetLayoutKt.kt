/*
 * Wraps SheetLayout with a draggable scrim built from the peek height and ties the status bar to
 * the sheet. An animated alpha, which is the scrim's alpha while the sheet is expanded and 0
 * otherwise, tints the status bar, and one-off effects turn the handle off and call toHidden.
 */
package app.sheet

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import bottomsheet.SheetLayout
import bottomsheet.SheetLayoutState
import bottomsheet.rememberDraggableSheetScrimState
import systembars.rememberSheetState
import theme.sheetMetrics

@Composable
fun ElementsBottomSheetLayout(
    bottomSheetState: SheetLayoutState,
    modifier: Modifier = Modifier,
    peekHeight: Dp = MaterialTheme.sheetMetrics.peekHeight.dp,
    onDismissed: () -> Unit,
    content: @Composable () -> Unit,
) {
    val sheetState = rememberSheetState()

    // The scrim tint is Color.Black at 32% opacity.
    val contentTint = Color.Black.copy(alpha = 0.32f)
    val sheetScrimState =
        rememberDraggableSheetScrimState(
            peekHeight = peekHeight,
            scrimColor = contentTint,
        )

    // Runs once per entry into composition because the key Unit never changes; shouldShowHandle
    // always returns false, so the handle is switched off.
    LaunchedEffect(Unit) { bottomSheetState.setShouldShowHandle(shouldShowHandle()) }

    // The status bar takes the scrim's alpha only while the sheet is expanded.
    val statusBarColorAlpha by
        animateFloatAsState(
            targetValue =
                if (bottomSheetState.sheetState.currentValue == ModalBottomSheetValue.Expanded) {
                    sheetScrimState.scrimColor.alpha
                } else {
                    0f
                },
            animationSpec = tween(),
            label = StatusBarColorAlphaLabel,
        )

    // Restarts whenever the animated alpha changes, so each animation frame recolors the status
    // bar; for example, expanding moves it from 0 toward the scrim's alpha in the scrim's own
    // color.
    LaunchedEffect(sheetState, statusBarColorAlpha) {
        sheetState.setStatusBarColor(
            statusBarColor = sheetScrimState.scrimColor.copy(alpha = statusBarColorAlpha),
            setLightStatusBar = false,
        )
    }

    // Keyed on sheetState alone, so toHidden is called only when a new sheet state is remembered,
    // not on each alpha change.
    LaunchedEffect(sheetState) { sheetState.toHidden(Color.Transparent, false) }

    SheetLayout(
        layoutState = bottomSheetState,
        dragState = sheetScrimState,
        modifier = modifier,
        onDismissed = onDismissed,
        content = content,
    )
}

private fun shouldShowHandle() = false

private const val StatusBarColorAlphaLabel = "StatusBarColorAlpha"
