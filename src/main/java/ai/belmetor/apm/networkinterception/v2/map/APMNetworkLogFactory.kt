/*
 * Creates a new DefaultAPMNetworkLog on each call, taking the current session's id (null without a
 * session) and the radio and carrier from ConnectionInfo; a null or blank session id marks the log
 * as executed in background.
 */
package ai.belmetor.apm.networkinterception.v2.map

import ai.belmetor.apm.handler.session.SessionHandler
import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.model.DefaultAPMNetworkLog
import ai.belmetor.apm.util.connection.ConnectionInfo
import ai.belmetor.library.factory.Factory

internal class APMNetworkLogFactory(
    private val sessionHandler: SessionHandler
) : Factory<APMNetworkLog> {
    override fun create(): APMNetworkLog {
        return DefaultAPMNetworkLog().also {
            it.sessionId = sessionHandler.getCurrentSession()?.id
            it.radio = ConnectionInfo.getRadio()
            it.carrier = ConnectionInfo.getCarrier()
            it.executedInBackground = it.sessionId.isNullOrBlank()
        }
    }
}
