/*
 * Writes three span directories under a temporary folder, each holding a data.txt with one JSON
 * object, then runs file-store operations over them. The operations read and aggregate across all
 * spans, pick one span by id, and delete the oldest old span past a threshold. Each action is an
 * OperationScopeBuilder of chained operations, narrowed to one or many spans by a selector and run
 * against a Spans root whose current span is fixed when it is built.
 */
package ai.belmetor.library.internal.filestore

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileStoreTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** Spans are the sub-directories of "spans"; the running one is [current]. */
    private class Spans(parent: File, private val current: String?) : SpanDirectory(parent, "spans") {
        override fun spanDirectory(): Directory? = current?.let { Directory(this, it) }
        // Old spans are the sub-directories other than the current one; a missing spans directory
        // gives an empty list.
        override fun directories(): List<Directory> =
            listFiles { f -> f.isDirectory && f.name != current }?.map { Directory(this, it.name) }.orEmpty()
    }

    private val dataFile = FileSelector<Directory> { File(it, "data.txt") }

    private fun writeSpan(root: File, id: String, value: Int, modified: Long) {
        val spans = Spans(root, id)
        OperationScopeBuilder(AncestorDirectoryCreator()).onSpan(SpanDirectorySelector()).execute(spans)
        OperationScopeBuilder(CreateNewFile(dataFile))
            .continueWith(WriteJSONToFile(dataFile, JSONObject().put("v", value)))
            .onSpan(SpanDirectorySelector()).execute(spans)
        // Set after writing, since creating data.txt changes the directory's modification time;
        // the 1000, 2000 and 3000 stamps make a the oldest span.
        spans.spanDirectory()!!.setLastModified(modified)
    }

    @Test
    fun selectsSpansAndAggregatesTheirFiles() {
        val root = tmp.newFolder()
        writeSpan(root, "a", 1, 1_000)
        writeSpan(root, "b", 2, 2_000)
        writeSpan(root, "c", 3, 3_000)
        val spans = Spans(root, "c")

        val aggregator = JSONArrayAggregator()
        val results = OperationScopeBuilder(ReadJSONFromFile(dataFile, aggregator))
            .onMultiSpans(AllDirectoriesSpanSelector()).execute(spans)!!
        assertEquals(3, results.size)
        val all = aggregator.aggregate()
        assertEquals(setOf(1, 2, 3), (0 until all.length()).map { all.getJSONObject(it).getInt("v") }.toSet())
        // The last result is the aggregator's own array, holding every span's object.
        assertSame(all, results.last())

        // The running span matches by its id; another span is found among the old ones.
        assertEquals("c", MatchingIDSpanSelector<Spans, Directory>("c")(spans)!!.name)
        assertEquals("a", MatchingIDSpanSelector<Spans, Directory>("a")(spans)!!.name)
        assertEquals(null, MatchingIDSpanSelector<Spans, Directory>("z")(spans))
        val last = OperationScopeBuilder(ReadJSONFromFile(dataFile, JSONObjectAggregator()))
            .onSpan(ListedSpan("b")).execute(spans) as JSONObject
        assertEquals(2, last.getInt("v"))

        // Over the threshold the oldest old span is deleted; at the threshold nothing is.
        OperationScopeBuilder(DeleteDirectoryOperation()).onSpan(OldestSpanSelector(2)).execute(spans)
        assertTrue(File(root, "spans/a").exists())
        // With threshold 1 the two old spans exceed it, and a, stamped 1000, is the oldest.
        OperationScopeBuilder(DeleteDirectoryOperation()).onSpan(OldestSpanSelector(1))(spans)
        assertFalse(File(root, "spans/a").exists())
        // c is the current span, never among the old ones, and b is newer than a.
        assertTrue(File(root, "spans/b").exists() && File(root, "spans/c").exists())
    }

    /**
     * Narrows ListedDirectoriesSpanSelector's list to its first match, or null when the id is not
     * listed.
     */
    private class ListedSpan(private val id: String) : SpanSelector<SpanDirectory, Directory> {
        override fun invoke(input: SpanDirectory): Directory? =
            ListedDirectoriesSpanSelector(listOf(id))(input).firstOrNull()
    }
}
