/*
 * Serialises session replay models with Gson and checks the resulting JSON shape. A full snapshot
 * wraps the html tree in a document node. A mutation event carries adds with their parent and next
 * ids, removes with their parents, and an empty texts list. Type values are compared against the
 * model enums instead of fixed numbers.
 */
package session.replay

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ReplayModelTest {
    /**
     * serializeNulls makes Gson write null fields rather than dropping them.
     */
    private val gson = GsonBuilder().serializeNulls().create()

    @Test
    fun fullSnapshotSerialisesTheDocumentTree() {
        val body = ElementNode(ElementNode.bodyId, "body", childNodes = listOf(TextNode("hi", 11)))
        val html = ElementNode(10, "html", childNodes = listOf(body))
        // The 7 comes back as delay and the 12 becomes the id of the document node that wraps
        // html.
        val json = JsonParser.parseString(gson.toJson(FullSnapshotEvent(html, 1000L, 7L, 12))).asJsonObject

        assertEquals(RRWebEventType.FullSnapshot.value, json["type"].asInt)
        assertEquals(7L, json["delay"].asLong)
        val document = json["data"].asJsonObject["node"].asJsonObject
        assertEquals(NodeType.Document.value, document["type"].asInt)
        assertEquals(12, document["id"].asInt)
        val htmlJson = document["childNodes"].asJsonArray[0].asJsonObject
        assertEquals("html", htmlJson["tagName"].asString)
        assertEquals(NodeType.Element.value, htmlJson["type"].asInt)
        // Walks from html to its first child, body, and then to body's first child, the text node.
        val text = htmlJson["childNodes"].asJsonArray[0].asJsonObject["childNodes"].asJsonArray[0].asJsonObject
        assertEquals(NodeType.Text.value, text["type"].asInt)
        assertEquals("hi", text["textContent"].asString)
    }

    @Test
    fun mutationCarriesAddsAndRemovesWithTheirParents() {
        // nextParentId is serialised under the key nextId.
        val added = NodeAddition(ElementNode(20, "div", childNodes = emptyList()), parentId = ElementNode.bodyId, nextParentId = 21)
        // ParentedNodeId(15, 14) serialises as id 15 with parentId 14.
        val event = MutationEvent2(MutationEvent(adds = listOf(added), removes = listOf(ParentedNodeId(15, 14))), 2000L, 8L)
        val json = JsonParser.parseString(gson.toJson(event)).asJsonObject

        assertEquals(RRWebEventType.IncrementalSnapshot.value, json["type"].asInt)
        val data = json["data"].asJsonObject
        assertEquals(ReplayEventType.Mutation.code, data["source"].asInt)
        val add = data["adds"].asJsonArray[0].asJsonObject
        assertEquals(ElementNode.bodyId, add["parentId"].asInt)
        assertEquals(21, add["nextId"].asInt)
        assertEquals(20, add["node"].asJsonObject["id"].asInt)
        val remove = data["removes"].asJsonArray[0].asJsonObject
        assertEquals(15, remove["id"].asInt)
        assertEquals(14, remove["parentId"].asInt)
        // texts is present as an empty array even though the event was given no texts.
        assertTrue(data["texts"].asJsonArray.isEmpty)
    }
}
