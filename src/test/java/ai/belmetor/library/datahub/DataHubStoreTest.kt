/*
 * Stores 60 network logs through NetworkLogsDataStore into this launch's span on disk, then has
 * the store contribute them to a report State and checks that each log comes back exactly once.
 * The store is initialized with a HubDirectory whose span directory already exists before any log
 * is stored. contribute reads the batch files of the spans that ExistingDirectorySpanSelector
 * picks into the state's network_log field.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.ExistingDirectorySpanSelector
import ai.belmetor.library.model.State
import ai.belmetor.library.util.LimitConstraintApplier
import ai.belmetor.library.util.threading.PoolProvider
import com.mellador.MainApplication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataHubStoreTest {

    /**
     * Returns each limit unchanged, so the batcher keeps the limits it is created with.
     */
    private val noLimits = object : LimitConstraintApplier {
        override fun applyConstraints(originalLimit: Long) = originalLimit
        override fun applyConstraints(originalLimit: Int) = originalLimit
    }

    private fun log(url: String) = object : Log2 {
        override val dataHubRep: JSONObject = JSONObject().put("url", url)
    }

    @Test
    fun networkLogsAreBatchedOnDiskAndGoIntoAReport() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val executor = PoolProvider.getInstance().orderedExecutor
        // 100 logs at most, in batches of 25: 60 logs span three batch files.
        val store = NetworkLogsDataStore(executor, NetworkLogsDataStore.createBatcher(noLimits))
        val hub = HubDirectory(Directory(app.filesDir, "hub-test"), "launch-1")
        // The controller makes the launch directory before it initializes the stores.
        hub.spanDirectory()!!.mkdirs()
        // get() waits for the initialization to finish, so no log is stored before the store has
        // its directory.
        store.initialize(hub).get()
        repeat(60) { store.storeLog(log("http://127.0.0.1/$it")) }

        val state = State.getNonChangingState(app)
        store.contribute(state, ExistingDirectorySpanSelector()).get()

        // network_log is a JSON array kept as a string, so it is parsed twice.
        val logs = JSONArray(JSONObject(state.toJson()).getString("network_log"))
        // Batches are read oldest file first; files written within one millisecond tie, so only the set is fixed.
        val urls = (0 until logs.length()).map { logs.getJSONObject(it).getString("url") }
        assertEquals((0 until 60).map { "http://127.0.0.1/$it" }.toSet(), urls.toSet())
        // The set alone would hide duplicates; a size of 60 rules them out.
        assertEquals(60, urls.size)
    }
}
