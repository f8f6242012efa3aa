/*
 * Pairs a list of session ids with whether they are being added or removed.
 */
package ai.belmetor.library.sessionV3.model

sealed class SessionIdsModel(val sessionIds: List<String>) {
    class SessionIdsAdd(sessionIds: List<String>) : SessionIdsModel(sessionIds)
    class SessionIdsRemove(sessionIds: List<String>) : SessionIdsModel(sessionIds)
}
