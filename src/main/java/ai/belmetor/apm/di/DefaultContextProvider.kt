package ai.belmetor.apm.di

import android.content.Context

/**
 * The application context from the locator; null until the SDK is built or a context was set.
 */
class DefaultContextProvider : DependencyProvider<Context?> {
    override fun invoke(): Context? = ServiceLocator.getApplicationContext()
}
