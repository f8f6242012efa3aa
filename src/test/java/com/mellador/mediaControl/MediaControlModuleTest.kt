/*
 * Checks that MediaControlModule's play and pause calls reach the audio manager as media key
 * presses. Each call should dispatch a down event and then an up event for its own key code, in
 * call order. The events are read back from the shadow AudioManager.
 */
package com.mellador.mediaControl

import android.media.AudioManager
import android.view.KeyEvent
import com.mellador.startReactApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaControlModuleTest {
    @Test
    fun playAndPauseSendKeyPresses() {
        val rn = startReactApp()
        rn.invokeNativeMethod("MediaControlModule", "play")
        rn.invokeNativeMethod("MediaControlModule", "pause")

        val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)!!
        // Mapping each event to a pair of action and key code means the comparison covers both
        // order and press direction.
        val keys = shadowOf(audio).dispatchedMediaKeyEvents.map { it.action to it.keyCode }
        assertEquals(
            listOf(
                KeyEvent.ACTION_DOWN to KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.ACTION_UP to KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.ACTION_DOWN to KeyEvent.KEYCODE_MEDIA_PAUSE,
                KeyEvent.ACTION_UP to KeyEvent.KEYCODE_MEDIA_PAUSE,
            ),
            keys,
        )
    }
}
