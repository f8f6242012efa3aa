// Stand-in for Compose material's ModalBottomSheetValue (androidx.compose.material), under its short name.
package q0

enum class o0_2 { Hidden, Expanded, HalfExpanded }
