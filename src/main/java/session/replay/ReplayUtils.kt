package session.replay

import android.content.pm.ApplicationInfo
import android.view.View
import com.amplitude.android.sessionreplay.SessionReplayInternal

/** True when this view's class is one the recorder never captures. */
internal val View.isIgnored: Boolean
    get() = !NonIgnoredViewFilter(this)

/** True when the host app is a debuggable build. */
internal val SessionReplayInternal.isDebuggable: Boolean
    get() = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
