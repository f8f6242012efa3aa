// Stand-in for Jetpack Compose UI text input (androidx.compose.ui.text.input): a text input session (TextInputSession).
package androidx.compose.ui.text.input

class TextInputSession
