// Stand-in for Jetpack Compose material (androidx.compose.material).
package androidx.compose.material

object MaterialTheme
