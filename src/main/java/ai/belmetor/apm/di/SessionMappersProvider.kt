/*
 * Provides the session mappers for Compose spans and app flows. They are created lazily on the
 * first invoke, using Kotlin's default synchronized lazy, and reused afterward.
 */
package ai.belmetor.apm.di

import ai.belmetor.apm.appflow.di.AppFlowDependencies
import ai.belmetor.apm.compose.compose_spans.ComposeSpansHolder
import ai.belmetor.apm.networking.mapping.sessions.SessionMapper

class SessionMappersProvider : DependencyProvider<Array<SessionMapper>> {
    private val sessionMappers by lazy {
        arrayOf<SessionMapper>(
            ComposeSpansHolder.sessionMapper,
            AppFlowDependencies.sessionMapper(),
        )
    }

    override fun invoke(): Array<SessionMapper> = sessionMappers
}
