/*
 * Checks that an over-the-air version set on the SDK is appended to the app version
 * DeviceStateProvider reports, as "+", a type tag, a colon and the trimmed version. Each type caps
 * the version's length, and a blank version removes the suffix again. A core event subscriber
 * counts one OverAirVersionChanged event for each of the four calls, and the finally block
 * disposes of it.
 */
package ai.belmetor.library.util.overairversion

import ai.belmetor.library.Belmetor
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber
import ai.belmetor.library.util.DeviceStateProvider
import com.mellador.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OverAirVersionTest {

    @Test
    fun anOverAirVersionTagsTheReportedAppVersionTrimmedAndCappedByItsTypeUntilCleared() {
        RuntimeEnvironment.getApplication() as MainApplication
        val context = Belmetor.getApplicationContext()!!
        val events = mutableListOf<IBGSdkCoreEvent>()
        val subscription = IBGCoreEventSubscriber.subscribe(Subscriber { events.add(it) })
        // The version without any suffix, kept so each expected value can be built from it.
        val plain = DeviceStateProvider.getAppVersion(context)
        try {
            Belmetor.setOverAirVersion("  v3  ", 1)
            assertEquals("$plain+codepush:v3", DeviceStateProvider.getAppVersion(context))
            // Type 1 caps the version at 30 characters, so 40 c's become 30. The other type below
            // keeps 36 of its 40 e's.
            Belmetor.setOverAirVersion("c".repeat(40), 1)
            assertEquals("$plain+codepush:" + "c".repeat(30), DeviceStateProvider.getAppVersion(context))
            Belmetor.setOverAirVersion("e".repeat(40), OverAirVersionHandlerFactory.EXPO)
            assertEquals("$plain+expo:" + "e".repeat(36), DeviceStateProvider.getAppVersion(context))
            Belmetor.setOverAirVersion(" ", OverAirVersionHandlerFactory.EXPO)
            assertEquals(plain, DeviceStateProvider.getAppVersion(context))
            assertEquals(4, events.count { it == IBGSdkCoreEvent.OverAirVersionChanged })
        } finally {
            subscription.dispose()
        }
    }
}
