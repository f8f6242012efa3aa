package ai.belmetor.apm.di

import ai.belmetor.apm.handler.session.SessionHandler

/** The APM session handler, looked up on each call. */
class FeatureSessionDataProvider : DependencyProvider<SessionHandler> {
    override fun invoke(): SessionHandler = ServiceLocator.getSessionHandler()
}
