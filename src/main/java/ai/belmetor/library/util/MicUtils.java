/*
 * Static helpers that check whether the current activity holds the audio-recording permission, and
 * read or toggle the system microphone mute through AudioManager. Each mute helper first sets the
 * audio mode to normal before it reads or changes the mute state.
 */
package ai.belmetor.library.util;

import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

public class MicUtils {

    public static boolean isAudioPermissionGranted() {
        // Returns false when no activity is current, so the permission check never runs without a
        // context.
        Activity currentActivity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        return currentActivity != null && androidx.core.content.ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isMicrophoneMute(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        return audioManager.isMicrophoneMute();
    }


    public static void muteMic(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // Writes the mute flag only when it differs, so a repeated call changes nothing.
        if (!audioManager.isMicrophoneMute()) {
            audioManager.setMicrophoneMute(true);
        }
    }

    public static void unmuteMic(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (audioManager.isMicrophoneMute()) {
            audioManager.setMicrophoneMute(false);
        }
    }
}
