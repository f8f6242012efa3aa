/*
 * Checks that FraudDataParser reads guid, muid and sid from JSON, taking its timestamp from a
 * supplied clock. It also checks that PaymentParamsMerger writes those identifiers into the first
 * matching payment params entry, and returns the input unchanged when there is nothing to merge.
 */
package fraud

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FraudDataTest {
    /**
     * The clock always returns 1_700, which becomes the last field of the parsed data.
     */
    private val parser = FraudDataParser { 1_700L }

    @Test
    fun parsedIdentifiersMergeIntoTheFirstPaymentParams() {
        val data = parser.parse(JSONObject("""{"guid":"g1","muid":"m1","sid":"s1"}"""))!!
        assertEquals(FraudData("g1", "m1", "s1", 1_700L), data)

        val params = mapOf(
            "source_data" to mapOf("type" to "card", "sid" to "old"),
            "payment_method_data" to mapOf("type" to "card")
        )
        val merged = PaymentParamsMerger().mergeSharedFields(params, data)
        // Only source_data, the first entry, gets the identifiers, and its old sid is overwritten;
        // payment_method_data stays as it was.
        assertEquals(mapOf("type" to "card", "sid" to "s1", "guid" to "g1", "muid" to "m1"), merged["source_data"])
        assertEquals(mapOf("type" to "card"), merged["payment_method_data"])
    }

    @Test
    fun missingIdentifiersOrTargetsLeaveNothingToMerge() {
        // A null sid or a missing muid makes parse return null.
        assertNull(parser.parse(JSONObject("""{"guid":"g1","muid":"m1","sid":null}""")))
        assertNull(parser.parse(JSONObject("""{"guid":"g1","sid":"s1"}""")))

        val params = mapOf("amount" to 100)
        // With no target entry, the merger returns the same map instance, not a copy.
        assertSame(params, PaymentParamsMerger().mergeSharedFields(params, FraudData("g", "m", "s", 0L)))
    }
}
