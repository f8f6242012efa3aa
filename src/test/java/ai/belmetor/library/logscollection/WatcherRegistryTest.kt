/*
 * Drives WatcherRegistry through rounds of consent, with the LogsCollector counting how often the
 * data is cleared. Clearing happens once every registered watcher has consented, and then all
 * consents start over.
 */
package ai.belmetor.library.logscollection

import ai.belmetor.library.util.threading.PoolProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatcherRegistryTest {

    @Test
    fun theDataIsClearedOnceEveryWatcherHasConsented() {
        var cleared = 0
        val registry = WatcherRegistry(PoolProvider.getInstance().orderedExecutor, LogsCollector { cleared++ }, "watchers-test")
        registry.addWatcher(1)
        registry.addWatcher(2)
        registry.consentOnCleansing(1)
        registry.addWatcher(1) // a repeated add keeps the consent
        assertEquals(true, registry.queryWatcherConsent(1))
        // Watcher 2 has not consented, so nothing is cleared.
        assertEquals(0, cleared)

        registry.consentOnCleansing(2)
        assertEquals(false, registry.queryWatcherConsent(1)) // consents start over for the next batch
        assertEquals(1, cleared)

        registry.consentOnCleansing(1)
        registry.removeWatcher(2) // the last holdout leaving clears too
        // A removed watcher has no entry, so its query gives null, not false.
        assertNull(registry.queryWatcherConsent(2))
        assertEquals(2, cleared)
    }
}
