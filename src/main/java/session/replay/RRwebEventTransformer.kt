/*
 * Re-homes events from an embedded page's rrweb recording into the host recording. In transform, a
 * full snapshot resets the id maps and becomes a mutation that adds the page's tree under
 * parentId. Later incremental events have their node and stylesheet ids rewritten through idMap
 * and styleIdMap, and their timestamps shifted by timeOffset. Each event's JSON is edited in place
 * and reused as the output data. convert throws on failure, while process returns null;
 * setViewport and ready only track whether a viewport has arrived.
 */
package session.replay

import com.amplitude.android.sessionreplay.internal.embedded.EmbeddedEvent
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Rewrites embedded rrweb events so that node and style ids come from NodeIdGenerator.nextId() and
 * the embedded tree sits under parentId in the host recording.
 */
internal class RRwebEventTransformer(private val parentId: Int) {
    /**
     * Maps each embedded node id to one host id until the next full snapshot clears the map, so
     * later events point at the same host nodes.
     */
    private val idMap = mutableMapOf<Int, Int>()
    /**
     * Maps stylesheet ids the same way; host style ids come from the same NodeIdGenerator sequence
     * as node ids.
     */
    private val styleIdMap = mutableMapOf<Int, Int>()
    /**
     * Subtracted from incremental timestamps. With startTime 1000 and a full snapshot at 1500 the
     * offset is 500, so an event at 1700 is emitted at 1200.
     */
    private var timeOffset: Long = 0
    /**
     * Starts true, so incremental events are accepted before any full snapshot. After reset they
     * are refused until a full snapshot arrives.
     */
    private var hasFullSnapshot: Boolean = true
    /**
     * serializeNulls makes this Gson write null fields rather than omit them.
     */
    internal val gson: Gson = GsonBuilder().serializeNulls().create()
    /**
     * Holds -1 until the first full snapshot, then the host id of the snapshot's root, which is
     * stamped onto nodes added later.
     */
    private var rootId: Int = -1
    /**
     * The full snapshot's mutation is timestamped with this value, and timeOffset is measured from
     * it.
     */
    private var startTime: Long = System.currentTimeMillis()

    /**
     * Starts a new timeline. Incremental events now fail with InvalidEventTypeException until the
     * next full snapshot; the id maps are kept until that snapshot clears them.
     */
    fun reset() {
        startTime = System.currentTimeMillis()
        timeOffset = 0
        hasFullSnapshot = false
    }

    /**
     * Recursively adds rootId to every node whose type is not Document and that lacks one. Nodes
     * that already carry rootId, the Document node and nodes without a type stay as they are, but
     * their children are still visited.
     */
    private fun setRootIds(obj: JsonObject, rootId: Int) {
        if (obj.has("type") && 
            obj.get("type").asInt != NodeType.Document.value && 
            !obj.has("rootId")) {
            obj.addProperty("rootId", rootId)
        }

        if (obj.has("childNodes") && obj.get("childNodes") is JsonArray) {
            val childNodes = obj.getAsJsonArray("childNodes")
            for (i in 0 until childNodes.size()) {
                setRootIds(childNodes[i].asJsonObject, rootId)
            }
        }
    }

    /**
     * Skips listed properties that are absent or JSON null and rewrites the rest through map. An
     * id seen for the first time gets NodeIdGenerator.nextId(). For example, with an empty map and
     * nextId() returning 42, id 5 becomes 42, and any later 5 also becomes 42.
     */
    private fun remapProperties(obj: JsonObject, propertyNames: List<String>, map: MutableMap<Int, Int>) {
        for (propName in propertyNames) {
            if (obj.has(propName) && !obj.get(propName).isJsonNull) {
                val oldId = obj.get(propName).asNumber.toInt()
                var newId = map[oldId]
                if (newId == null) {
                    newId = NodeIdGenerator.nextId()
                    map[oldId] = newId
                }
                obj.addProperty(propName, newId)
            }
        }
    }

    /** The page's viewport, as its last ViewportResized event gave it. */
    private var viewport: JsonObject? = null

    /**
     * Stores the payload by reference; in this class it is only checked by ready().
     */
    fun setViewport(payload: JsonObject) {
        viewport = payload
    }

    /** True once the page has told its viewport. */
    fun ready(): Boolean = viewport != null

    /** The replay events for an embedded event; throws when the event can't be replayed. */
    fun convert(event: EmbeddedEvent): List<RRWebEvent> = listOf(transform(event).getOrThrow())

    /** The replay event for a page event of the numeric [type], or null when it can't be replayed. */
    fun process(
        type: String,
        timestamp: Long,
        data: JsonObject?,
    ): RRWebEvent? {
        // A non-numeric type gives null, and null data is replaced by an empty object. runCatching
        // also turns exceptions from malformed JSON, such as a missing member, into null, just
        // like a failed Result.
        val code = type.toIntOrNull() ?: return null
        return runCatching { transform(EmbeddedEvent(code, timestamp, data ?: JsonObject())).getOrNull() }.getOrNull()
    }

    /**
     * Only FullSnapshot and IncrementalSnapshot types can succeed. The checked cases come back as
     * failures, but missing or mistyped JSON members throw.
     */
    fun transform(event: EmbeddedEvent): Result<RRWebEvent> {
        val data = event.data
        
        return when {
            event.type == RRWebEventType.FullSnapshot.value -> {
                // Each full snapshot starts fresh mappings, so every node of the new tree gets a
                // new host id.
                idMap.clear()
                styleIdMap.clear()
                
                val node = data.getAsJsonObject("node")
                // Remapping runs before rootId is read, so rootId holds the host id; setRootIds
                // then fills it into descendants that lack one.
                remapNodeIds(node)
                rootId = node.get("id").asInt
                setRootIds(node, rootId)
                
                // The snapshot is replayed as a mutation that adds the whole tree as a child of
                // parentId, with isAttachIframe set and no nextId, so it lands inside the host
                // recording.
                val adds = JsonObject().apply {
                    addProperty("parentId", parentId)
                    add("node", node)
                }
                
                val mutation = JsonObject().apply {
                    addProperty("source", ReplayEventType.Mutation.code)
                    add("adds", JsonArray().apply { add(adds) })
                    add("removes", JsonArray())
                    add("texts", JsonArray())
                    add("attributes", JsonArray())
                    addProperty("isAttachIframe", true)
                }
                
                // Measured once per full snapshot; later incremental events are shifted by it.
                timeOffset = event.timestamp - startTime
                
                // Emitted at startTime with delay -1. hasFullSnapshot is then set so later
                // incremental events are accepted.
                val rrEvent = RRWebEvent(
                    type = RRWebEventType.IncrementalSnapshot.value,
                    timestamp = startTime,
                    data = mutation,
                    delay = -1
                )
                
                hasFullSnapshot = true
                Result.success(rrEvent)
            }
            
            // Reached for any type other than FullSnapshot and IncrementalSnapshot, and for an
            // incremental event before a full snapshot. The early incremental event fails with
            // InvalidEventTypeException; every other type fails with UnsupportedEventException.
            !hasFullSnapshot || event.type != RRWebEventType.IncrementalSnapshot.value -> {
                if (event.type == RRWebEventType.IncrementalSnapshot.value) {
                    Result.failure(InvalidEventTypeException())
                } else {
                    Result.failure(UnsupportedEventException("Unsupported event type: ${event.type}"))
                }
            }
            
            else -> {
                // Data without a source member throws here. An unknown code gives a null
                // sourceType.
                val eventTypeId = data.get("source").asInt
                val sourceType = ReplayEventType.getByCode()[eventTypeId] as ReplayEventType?
                val timestamp = event.timestamp - timeOffset
                
                // Unknown source codes fall to the last branch and pass through with no id
                // remapping.
                val rrEvent = when (sourceType) {
                    ReplayEventType.MouseMove,
                    ReplayEventType.Drag,
                    ReplayEventType.TouchMove -> {
                        // Only each position's id is rewritten; its other fields stay as given.
                        val positions = data.getAsJsonArray("positions")
                        for (i in 0 until positions.size()) {
                            val pos = positions[i].asJsonObject
                            remapProperties(pos, listOf("id"), idMap)
                        }
                        RRWebEvent(
                            type = RRWebEventType.IncrementalSnapshot.value,
                            timestamp = timestamp,
                            data = data,
                            delay = -1
                        )
                    }
                    
                    ReplayEventType.Mutation -> {
                        val adds = data.getAsJsonArray("adds")
                        val removes = data.getAsJsonArray("removes")
                        val attrs = data.getAsJsonArray("attributes")
                        val texts = data.getAsJsonArray("texts")

                        // Ids are allocated on first sight, so a parentId naming a node added
                        // later in the same batch still matches that node's remapped id.
                        for (i in 0 until adds.size()) {
                            val add = adds[i].asJsonObject
                            remapProperties(add, listOf("parentId", "nextId", "previousId"), idMap)
                            // Reads the same object as add. The node and its subtree are remapped
                            // and given rootId where missing.
                            val node = adds[i].asJsonObject.get("node").asJsonObject
                            remapNodeIds(node)
                            setRootIds(node, rootId)
                        }

                        // A removal names both the removed node and its parent, so both go through
                        // idMap.
                        for (i in 0 until removes.size()) {
                            val rem = removes[i].asJsonObject
                            remapProperties(rem, listOf("parentId", "id"), idMap)
                        }

                        for (i in 0 until attrs.size()) {
                            val attr = attrs[i].asJsonObject
                            remapProperties(attr, listOf("id"), idMap)
                        }

                        for (i in 0 until texts.size()) {
                            val text = texts[i].asJsonObject
                            remapProperties(text, listOf("id"), idMap)
                        }
                        RRWebEvent(
                            type = RRWebEventType.IncrementalSnapshot.value,
                            timestamp = timestamp,
                            data = data,
                            delay = -1
                        )
                    }
                    
                    ReplayEventType.MouseInteraction,
                    ReplayEventType.Scroll,
                    ReplayEventType.Input,
                    ReplayEventType.MediaInteraction,
                    ReplayEventType.CanvasMutation -> {
                        // These sources name a single target node in data.id.
                        remapProperties(data, listOf("id"), idMap)
                        RRWebEvent(
                            type = RRWebEventType.IncrementalSnapshot.value,
                            timestamp = timestamp,
                            data = data,
                            delay = -1
                        )
                    }
                    
                    ReplayEventType.ViewportResize -> {
                        // No remapping needed
                        RRWebEvent(
                            type = RRWebEventType.IncrementalSnapshot.value,
                            timestamp = timestamp,
                            data = data,
                            delay = -1
                        )
                    }
                    
                    // The target node goes through idMap, while styleIds entries and the styles'
                    // styleId values both go through styleIdMap. A style id appearing in both
                    // places therefore maps to the same host id.
                    ReplayEventType.AdoptedStyleSheet -> {
                        remapProperties(data, listOf("id"), idMap)

                        val styleIds = data.getAsJsonArray("styleIds")
                        val remappedStyleIds = JsonArray()
                        for (i in 0 until styleIds.size()) {
                            val styleId = styleIds[i].asInt
                            var newStyleId = styleIdMap[styleId]
                            if (newStyleId == null) {
                                newStyleId = NodeIdGenerator.nextId()
                                styleIdMap[styleId] = newStyleId
                            }
                            remappedStyleIds.add(newStyleId)
                        }
                        data.add("styleIds", remappedStyleIds)

                        // A styles member that is absent or JSON null is skipped.
                        val styles = data.get("styles")
                        if (styles != null && !styles.isJsonNull) {
                            val stylesArray = styles.asJsonArray
                            for (i in 0 until stylesArray.size()) {
                                val style = stylesArray[i].asJsonObject
                                remapProperties(style, listOf("styleId"), styleIdMap)
                            }
                        }
                        RRWebEvent(
                            type = RRWebEventType.IncrementalSnapshot.value,
                            timestamp = timestamp,
                            data = data,
                            delay = -1
                        )
                    }
                    
                    ReplayEventType.StyleSheetRule,
                    ReplayEventType.StyleDeclaration -> {
                        remapProperties(data, listOf("id"), idMap)
                        remapProperties(data, listOf("styleId"), styleIdMap)
                        RRWebEvent(
                            type = RRWebEventType.IncrementalSnapshot.value,
                            timestamp = timestamp,
                            data = data,
                            delay = -1
                        )
                    }

                    // Font events are not replayed; the null becomes InvalidEventDataException
                    // below.
                    ReplayEventType.Font -> null
                    
                    ReplayEventType.Selection -> {
                        val ranges = data.getAsJsonArray("ranges")
                        for (i in 0 until ranges.size()) {
                            val range = ranges[i].asJsonObject
                            remapProperties(range, listOf("start", "end"), idMap)
                        }
                        RRWebEvent(
                            type = RRWebEventType.IncrementalSnapshot.value,
                            timestamp = timestamp,
                            data = data,
                            delay = -1
                        )
                    }
                    
                    else -> RRWebEvent(
                        type = event.type,
                        timestamp = timestamp,
                        data = data,
                        delay = -1
                    )
                }
                
                // Only the Font branch yields null.
                if (rrEvent == null) {
                    Result.failure(InvalidEventDataException())
                } else {
                    Result.success(rrEvent)
                }
            }
        }
    }

    /**
     * Remaps this node's id and any rootId, then recurses into childNodes; a node without
     * childNodes ends the recursion. An existing rootId is remapped here, so setRootIds later
     * leaves it alone.
     */
    private fun remapNodeIds(obj: JsonObject) {
        remapProperties(obj, listOf("id", "rootId"), idMap)
        
        if (obj.has("childNodes")) {
            val childNodes = obj.getAsJsonArray("childNodes")
            for (i in 0 until childNodes.size()) {
                remapNodeIds(childNodes[i].asJsonObject)
            }
        }
    }
}
