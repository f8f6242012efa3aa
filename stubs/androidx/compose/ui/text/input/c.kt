// Stand-in for Jetpack Compose UI text input (androidx.compose.ui.text.input), under its shrunk name: a text input session.
package androidx.compose.ui.text.input

class c
