// Stand-in for Compose material's ModalBottomSheetValue (androidx.compose.material).
package androidx.compose.material

enum class ModalBottomSheetValue { Hidden, Expanded, HalfExpanded }
