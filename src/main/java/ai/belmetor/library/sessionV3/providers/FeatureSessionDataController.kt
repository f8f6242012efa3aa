/*
 * Lets a feature drop or collect its stored data for given session ids. Collecting returns a map
 * from string keys and can throw on interruption, failed async work or bad JSON, while session
 * replay data defaults to null.
 */
package ai.belmetor.library.sessionV3.providers

import ai.belmetor.library.model.v3Session.IBGSessionData
import ai.belmetor.library.sessionreplay.model.SRData
import java.util.concurrent.ExecutionException
import org.json.JSONException

internal interface FeatureSessionDataController {
    fun dropSessionData(sessionsIds: List<String>)

    @Throws(InterruptedException::class, ExecutionException::class, JSONException::class)
    fun collectSessionsData(sessionsIds: List<String>): Map<String, IBGSessionData>

    fun collectSessionReplayData(sessionId: String): SRData? = null
}
