package app.focus

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf

/**
 * Observes the [Focus] and [Unfocus] interactions of this [InteractionSource] and returns a
 * [State] that is true while at least one [Focus] has not been matched by an [Unfocus].
 */
@Composable
public fun InteractionSource.collectIsFocusedState(): State<Boolean> {
  val isFocused = remember { mutableStateOf(false) }

  // Keyed on this source, so a new source restarts collection.
  LaunchedEffect(this) {
    // A fresh list per effect, so open Focus entries from a previous source don't carry over.
    val list = mutableListOf<Interaction>()
    interactions.collect(FocusCollector(list, isFocused))
  }
  return isFocused
}
