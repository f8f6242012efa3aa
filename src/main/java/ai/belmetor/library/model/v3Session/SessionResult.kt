/*
 * Outcome of session handling: ignored, or success carrying a Session.
 */
package ai.belmetor.library.model.v3Session

import ai.belmetor.library.model.common.Session

internal sealed class SessionResult {
    object Ignored : SessionResult()

    class Success(val session: Session) : SessionResult()
}
