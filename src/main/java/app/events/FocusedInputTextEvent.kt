/*
 * React Native event that carries one text string under the key "text", sent to JavaScript under
 * the name topFocusedInputTextChanged.
 */
package app.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class FocusedInputTextEvent(
  surfaceId: Int,
  viewId: Int,
  private val text: String,
) : Event<FocusedInputTextEvent>(surfaceId, viewId) {
  override fun getEventName(): String = EVENT_NAME

  /**
   * Every instance returns the constant key 0, so all such events for one view share one
   * coalescing key.
   */
  override fun getCoalescingKey(): Short = 0

  override fun getEventData(): WritableMap? {
    val eventData = Arguments.createMap()
    eventData.putString("text", text)
    return eventData
  }

  companion object {
    const val EVENT_NAME: String = "topFocusedInputTextChanged"
  }
}
