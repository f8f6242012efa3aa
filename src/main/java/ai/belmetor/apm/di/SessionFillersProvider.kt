/*
 * Collects the session JSON fillers in a fixed order: UI traces, Compose spans, app flows, then
 * custom spans.
 */
package ai.belmetor.apm.di

import ai.belmetor.apm.appflow.di.AppFlowDependencies
import ai.belmetor.apm.compose.compose_spans.ComposeSpansHolder
import ai.belmetor.apm.customspans.di.CustomSpansServiceLocator
import ai.belmetor.apm.networking.mapping.sessions.SessionJsonMapper

class SessionFillersProvider : DependencyProvider<Array<SessionJsonMapper>> {
    /**
     * Initialization is synchronized on the object from getServiceLocatorClass. The fillers,
     * including the newly created UI trace mapper, are therefore built once and reused by every
     * invoke.
     */
    private val sessionFillers by lazy(ServiceLocator.getServiceLocatorClass()) {
        val uiTraceMapper = ServiceLocator.createUiTraceMapper()

        arrayOf<SessionJsonMapper>(
            uiTraceMapper,
            ComposeSpansHolder.sessionJsonMapper,
            AppFlowDependencies.sessionJsonFiller(),
            CustomSpansServiceLocator.createSessionsMapper(),
        )
    }

    override fun invoke(): Array<SessionJsonMapper> = sessionFillers
}
