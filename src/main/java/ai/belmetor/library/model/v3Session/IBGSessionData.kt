package ai.belmetor.library.model.v3Session

import org.json.JSONObject

/**
 * [IBGSessionData] is a model for storing the abstract feature sections that will be captured in a session,
 * each identified by its featureKey.
 */
internal class IBGSessionData(val featureKey: String, val featureData: JSONObject)
