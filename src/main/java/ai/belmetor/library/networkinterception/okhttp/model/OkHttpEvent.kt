package ai.belmetor.library.networkinterception.okhttp.model

import ai.belmetor.library.model.TimeCapture

/**
 * A single event emitted by the okhttp EventListener.
 *
 * @property id one of [OkHttpEventId]
 * @property timeCapture when the event was observed.
 */
data class OkHttpEvent(
    @OkHttpEventId val id: Int,
    val timeCapture: TimeCapture
)
