/*
 * Tracks unfinished focus interactions: each Begin is added to the shared list, and each End or
 * Abort removes its own Begin. The focused flag then follows the list.
 */
package app.focus

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class FocusCollector(private val list: MutableList<Interaction>, private val isFocused: MutableState<Boolean>)
    : FlowCollector<Interaction> {
  override suspend fun emit(value: Interaction) {
    handleInteraction(value)
  }

  private fun handleInteraction(interaction: Interaction) {
    when (interaction) {
      is FocusInteraction.Begin -> list.add(interaction)
      is FocusInteraction.End -> list.remove(interaction.begin)
      is FocusInteraction.Abort -> list.remove(interaction.begin)
    }

    // This runs after every interaction, including unmatched types, so the flag is true while any
    // Begin is still unfinished.
    isFocused.value = list.isNotEmpty()
  }
}
