// Stand-in for Compose material's ModalBottomSheetState (androidx.compose.material): the sheet's current value.
package androidx.compose.material

class ModalBottomSheetState(initialValue: ModalBottomSheetValue = ModalBottomSheetValue.Hidden) {
    /** The current value. */
    var currentValue: ModalBottomSheetValue = initialValue
}
