/*
 * Lets JavaScript play or pause whatever audio the system routes media keys to, by sending a
 * synthetic media-button press through AudioManager rather than controlling a player directly.
 */
package com.mellador.mediaControl

import android.content.Context
import android.media.AudioManager
import android.view.KeyEvent
import com.facebook.react.bridge.ReactApplicationContext
import com.mellador.specs.NativeMediaControlSpec

class MediaControlModule(reactContext: ReactApplicationContext) : NativeMediaControlSpec(reactContext) {
    private val audioManager: AudioManager =
        reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    override fun getName() = NAME

    override fun play() {
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)
        val up = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY)
        // A full key press needs a down event and then an up event, in that order, as a physical
        // button would send them.
        audioManager.dispatchMediaKeyEvent(down)
        audioManager.dispatchMediaKeyEvent(up)
    }

    override fun pause() {
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)
        val up = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE)
        audioManager.dispatchMediaKeyEvent(down)
        audioManager.dispatchMediaKeyEvent(up)
    }

    companion object {
        const val NAME = "MediaControlModule"
    }
}
