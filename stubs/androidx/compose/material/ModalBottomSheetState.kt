// Stand-in for Compose material's ModalBottomSheetState (androidx.compose.material): the sheet's current value.
package androidx.compose.material

import q0.o0_2

class ModalBottomSheetState(initialValue: o0_2 = o0_2.Hidden) {
    /** The current value, under its short name. */
    var g: o0_2 = initialValue
}
