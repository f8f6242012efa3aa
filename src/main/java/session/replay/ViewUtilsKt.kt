/*
 * View helpers for visibility checks and for reading and writing the session replay privacy tag.
 */
package session.replay

import android.view.View
import android.view.ViewStub
import com.amplitude.android.sessionreplay.R

/**
 * Iterates through a list of conditions to determine if the view is visible
 */
internal fun View.isVisible(): Boolean =
    isAttachedToWindow &&
        visibility == View.VISIBLE &&
        height > 0 &&
        width > 0 &&
        alpha >= 0.001 &&
        this !is ViewStub

/**
 * A String in the keyed tag decides the result alone, compared ignoring case. Only when the keyed
 * tag is absent or not a String is the plain tag checked, and anything else gives false.
 */
internal fun View.hasPrivacyTag(tag: String): Boolean =
    (getTag(R.id.amplitude_session_replay_privacy) as? String)?.let {
        return it.equals(tag, ignoreCase = true)
    } ?: (this.tag as? String)?.let {
        return it.equals(tag, ignoreCase = true)
    } ?: false

internal fun View.setPrivacyTag(tag: String) {
    setTag(R.id.amplitude_session_replay_privacy, tag)
}
