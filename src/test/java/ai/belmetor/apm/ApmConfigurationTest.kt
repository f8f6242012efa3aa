/*
 * Checks how a features response, parsed and applied to a fresh configuration provider, switches
 * APM features on, and how the developer-facing setters then narrow them. Every test builds its
 * provider through configure, and a response with no apm block, or one that is not JSON, leaves
 * the features off.
 */
package ai.belmetor.apm

import ai.belmetor.apm.configuration.ConfigurationBuilderImpl
import ai.belmetor.apm.configuration.ConfigurationProviderImpl
import ai.belmetor.apm.configuration.ConfigurationSettingsImpl
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.util.LimitConstraintApplier
import com.mellador.MainApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/**
 * What the features response and the developer's switches make of the APM configuration.
 */
@RunWith(RobolectricTestRunner::class)
class ApmConfigurationTest {

    /**
     * Returns each limit unchanged, so parsed values reach the provider as given.
     */
    private val noConstraints = object : LimitConstraintApplier {
        override fun applyConstraints(originalLimit: Long) = originalLimit
        override fun applyConstraints(originalLimit: Int) = originalLimit
    }

    /**
     * Every method of this proxy returns null, whatever it is called with.
     */
    private val networkConfiguration = Proxy.newProxyInstance(
        javaClass.classLoader,
        arrayOf(IBGNetworkInterceptionConfigurationProvider::class.java),
    ) { _, _, _ -> null } as IBGNetworkInterceptionConfigurationProvider

    /**
     * Builds a new provider, then parses the response and applies the result to it; the cast makes
     * the app's application exist before the configuration is applied.
     */
    private fun configure(response: String?): ConfigurationProviderImpl {
        RuntimeEnvironment.getApplication() as MainApplication
        val configuration = ConfigurationProviderImpl(noConstraints, networkConfiguration)
        ConfigurationSettingsImpl(
            configuration,
            null,
            DependencyProvider { emptyArray<Any>() },
            DependencyProvider { emptyArray() },
            ApmConfigurationLogger(InternalLogger(configuration)),
        ).applyConfiguration(ConfigurationBuilderImpl().build(response))
        return configuration
    }

    @Test
    fun theAccountAndTheDeveloperBothSwitchFeatures() {
        val configuration = configure(
            """{"apm": {"enabled": true, "ui": {"enabled": true, "screen_loading": {"enabled": true}},
               "launches": {"cold": true}}}""",
        )
        assertTrue(configuration.isApmEnabled)
        assertTrue(configuration.isScreenLoadingEnabled)
        assertTrue(configuration.isColdAppLaunchEnabled)
        // The response switches on only cold launches and has no network block, so hot launches
        // and network traces stay off.
        assertFalse(configuration.isHotAppLaunchEnabled)
        assertFalse(configuration.isNetworkEnabled)

        // Turning off automatic UI traces also turns off screen loading.
        configuration.setAutoUiTraceEnabled(false)
        assertFalse("screen loading rides on the auto UI traces", configuration.isScreenLoadingEnabled)
        // Turning APM off turns off cold launches too, while the availability granted by the
        // response stays true.
        configuration.setApmEnabled(false)
        assertFalse(configuration.isApmEnabled)
        assertFalse(configuration.isColdAppLaunchEnabled)
        assertTrue(configuration.isApmFeatureAvailable)
    }

    @Test
    fun aResponseWithoutApmOrNotJsonAllowsNothing() {
        assertFalse(configure("""{"crashes": {"enabled": true}}""").isApmFeatureAvailable)
        // A body that is not JSON builds no configuration, and applying that null result leaves
        // APM off.
        assertNull(ConfigurationBuilderImpl().build("not json"))
        assertFalse(configure("not json").isApmEnabled)
    }
}
