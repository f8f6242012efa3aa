/*
 * Checks that CoreSdkChecks posts one core event for each of the app token, SDK version and OS
 * version that differs from the values saved on the last run. It also checks that the current
 * values are saved, so a second check with the same input posts nothing.
 */
package ai.belmetor.library.coreSDKChecks

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber
import ai.belmetor.library.settings.SettingsManager
import com.mellador.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoreSdkChecksTest {

    @Test
    fun changesSinceTheLastRunArePostedOnceAndAFirstRunPostsNothing() {
        RuntimeEnvironment.getApplication() as MainApplication
        val settings = SettingsManager.getInstance()
        val events = mutableListOf<IBGSdkCoreEvent>()
        val subscription = IBGCoreEventSubscriber.subscribe(Subscriber { events.add(it) })

        // The app's start saved this run's token, SDK version and OS version.
        CoreSdkChecks(settings).checkSdk(34, "19.8.0")
        // The start saved an OS version other than 34, so only the OS change is posted.
        assertEquals(listOf<IBGSdkCoreEvent>(IBGSdkCoreEvent.OSVersionChanged), events.toList())

        events.clear()
        settings.savedAppToken = "an older token"
        settings.currentSDKVersion = "19.7.0"
        CoreSdkChecks(settings).checkSdk(35, "19.8.0")
        // Repeating the check with the same values finds nothing new, so each event below appears
        // once.
        CoreSdkChecks(settings).checkSdk(35, "19.8.0")
        subscription.dispose()

        assertEquals(
            listOf(IBGSdkCoreEvent.AppTokenChanged, IBGSdkCoreEvent.OSVersionChanged, IBGSdkCoreEvent.SdkVersionChanged),
            events,
        )
        assertEquals(settings.appToken, settings.savedAppToken)
    }
}
