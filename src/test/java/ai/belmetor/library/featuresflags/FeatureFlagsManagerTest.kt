/*
 * Runs FeatureFlagsManagerImpl over an in-memory list cache and fixed configs to check how flags
 * are cleaned, limited and removed, and how the config's mode gates each call. A second test
 * checks how EnhancementRequestBodyParams reshapes the ff state item for modes 0, 1 and 2. The
 * configs object is shared and mutable, so a mode change takes effect on the manager's next call.
 */
package ai.belmetor.library.featuresflags

import ai.belmetor.library.featuresflags.caching.FeatureFlagsCache
import ai.belmetor.library.featuresflags.configs.FeatureFlagsConfigsProvider
import ai.belmetor.library.featuresflags.managers.FeatureFlagsManagerImpl
import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag
import ai.belmetor.library.model.State
import ai.belmetor.library.util.threading.PoolProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeatureFlagsManagerTest {

    /** Keeps flags in insertion order; trimming drops the oldest. */
    private class ListCache : FeatureFlagsCache {
        val flags = mutableListOf<BelmetorFeatureFlag>()
        override fun insert(vararg belmetorFeatureFlags: BelmetorFeatureFlag) {
            flags.addAll(belmetorFeatureFlags)
        }
        override fun deleteByKeys(featureFlagKeys: List<String>) {
            flags.removeAll { it.key in featureFlagKeys }
        }
        override fun fetchFlags(limitRatio: Float) = flags.toList()
        override fun deleteAll() = flags.clear()
        /**
         * Removes from the front until the size is within the limit and returns how many went: 3
         * flags with limit 2 remove one and return 1, and under the limit nothing is removed.
         */
        override fun trimToLimit(limit: Int): Int {
            val extra = (flags.size - limit).coerceAtLeast(0)
            repeat(extra) { flags.removeAt(0) }
            return extra
        }
    }

    private val configs = object : FeatureFlagsConfigsProvider {
        override var mode = 1
        override var storeLimit = 2
        override var charLimit = 5
    }

    @Test
    fun flagsAreTrimmedLimitedAndClearedWithinTheBackendsMode() {
        val manager = FeatureFlagsManagerImpl(configs, ListCache(), PoolProvider.getInstance().orderedExecutor)

        // charLimit 5 drops "toolong" (7 chars), and the blank key is dropped too; k2, k1 and k3
        // are left, and the cache's trim to storeLimit 2 removes the oldest, k2.
        manager.addFlags(
            BelmetorFeatureFlag("k2"),
            BelmetorFeatureFlag("toolong", "v"),
            BelmetorFeatureFlag(" ", "v"),
            BelmetorFeatureFlag(" k1 ", " v1 "),
            BelmetorFeatureFlag("k3", "v3"),
        )
        // Over-long and empty keys are dropped, the rest trimmed, and the store kept to its limit.
        assertEquals(listOf(BelmetorFeatureFlag("k1", "v1"), BelmetorFeatureFlag("k3", "v3")), manager.getFlags(1f))
        // The key is trimmed to k3 before matching; afterwards only k1 is left.
        manager.addFlagKeys(" k3 ")
        assertEquals(listOf(BelmetorFeatureFlag("k1", "v1")), manager.getFlags(1f))

        // Mode 0: feature flags are off, nothing changes and nothing is read.
        configs.mode = 0
        manager.addFlags(BelmetorFeatureFlag("k4"))
        manager.clearAll()
        assertNull(manager.getFlags(1f))

        configs.mode = 2
        // Mode 2 still reads, and the k4 added in mode 0 is absent, as is any effect of the mode-0
        // clearAll.
        assertEquals(listOf(BelmetorFeatureFlag("k1", "v1")), manager.getFlags(1f))
        manager.clearAll()
        assertEquals(emptyList<BelmetorFeatureFlag>(), manager.getFlags(1f))
    }

    @Test
    fun theReportBodyShapesFlagsByMode() {
        fun items() = listOf(
            State.StateItem("ff", JSONArray().put(JSONObject().put("key", "a").put("value", "b")).put(JSONObject().put("key", "c"))),
            State.StateItem("experiments", JSONArray().put("e")),
        )
        val params = EnhancementRequestBodyParams()

        // Mode 0 leaves out ff; mode 1 turns its array into an object mapping each key to its
        // value; mode 2 drops ff and appends each flag to experiments as "key -> value", or as the
        // key alone when it has no value.
        assertEquals(setOf("experiments"), params.getModifiedStateItemsList(items(), 0).keys)
        val asObject = params.getModifiedStateItemsList(items(), 1)["ff"] as JSONObject
        assertEquals("b", asObject.getString("a"))
        val merged = params.getModifiedStateItemsList(items(), 2)
        assertEquals(setOf("experiments"), merged.keys)
        assertEquals("""["e","a -> b","c"]""", merged["experiments"].toString())
    }
}
