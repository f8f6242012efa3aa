package app.focus

import androidx.compose.foundation.interaction.Interaction

/** Interactions that start with a [Begin] and are finished by an [Abort] or an [End]. */
interface FocusInteraction : Interaction {
  /** Finishes the given [begin] interaction. */
  class Abort(val begin: Begin) : FocusInteraction

  /** Starts an interaction carrying the given [value]. */
  class Begin(val value: Long) : FocusInteraction

  /** Finishes the given [begin] interaction. */
  class End(val begin: Begin) : FocusInteraction
}
