/*
 * Defines the common base for pipeline events: each carries a type, a creation time in
 * milliseconds and a mutable JSON properties object that subclasses fill in addFields.
 * Configuration objects are built lazily on first access and then cached for the event's lifetime.
 * A caller starts collection with enrichWithContext, awaits it with ensureCollected, checks age
 * and size with validate and serializes with toEnvelope, while shouldSend and the cancelled flag
 * decide whether the event goes out.
 */
package app.events2

import android.content.Context
import app.state.Log2
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

abstract class BaseEvent @JvmOverloads constructor(
    val eventType: EventType,
    val timestamp: Long = System.currentTimeMillis(),
    @JvmField val properties: JSONObject = JSONObject()
) : JsonSerializable {

    val remoteConfig = lazy(EventSerializer(this))
    val sessionState = lazy(DeviceInfoFactory(this))
    val filterConfig = lazy(DeviceInfoFactory(this))

    /** The feature of the running configuration named after the event type, if any. */
    val featureConfig: Lazy<FeatureConfig?> = lazy { FeatureConfigs.get(eventType.value) }

    /** The entries of the event's configuration resource. */
    val configItems = lazy(eventResourceLoader(this))

    /** The fields the event's feature switches on. */
    val keysOverride: Lazy<List<String>> = lazy { filterConfig.value.enabledFields.toList() }

    /** The name of the event's configuration resource. */
    open fun resourcePath(): String = eventType.value

    /** Whether the pipeline takes the event at all. */
    fun isEnabled(): Boolean = shouldSend()
    /**
     * Returns false when a remote config is required or present but missing or carries an invalid
     * version; otherwise only the cancelled flag decides.
     */
    open fun shouldSend(): Boolean {
        when {
            usesRemoteConfig() -> {
                val config = remoteConfig.value
                if (config == null || !config.version.isValidVersion())
                    return false
            }

            remoteConfig.value != null -> {
                val config = remoteConfig.value
                if (config == null || !config.version.isValidVersion())
                    return false
            }
        }
        return !cancelled
    }
    open val eventName: String get() =
         eventType.value
    open val tag: String get() = eventType.value

    open fun usesRemoteConfig(): Boolean = false

    /**
     * Non-Batchable events pass; Batchable ones pass only when the remote config version converts
     * to at least 900, so 899 or a missing config gives false.
     */
    open val isVersionSupported : Boolean get() {
        if (this !is Batchable) {
            return true
        }
        return remoteConfig.value?.version?.toInt()?.let {  it>= 900 } ?: false
    }

    /**
     * Conversion errors are logged and replaced by an empty object instead of reaching the caller.
     */
    override fun toJson(): JSONObject = runCatching { EventUtils.toJson(properties) }.getOrElse {
        Log2.d("ForterEvent", "Failed converting event $eventName to JSON", it, true)
        JSONObject()
    }

    open fun getData(): JSONObject = toJson()

    open suspend fun validate() {
        val state = EventFlowHolder.events.first()
        val config = state.getProcessedSDKConfiguration()
        // The TTL is in seconds and is scaled to milliseconds: stamped at 10000 with a TTL of 5,
        // the event expires once the clock passes 15000.
        if (timestamp + (1000 * config.getTTLSeconds()) < System.currentTimeMillis()) {
            throw EventExpiredException(this)
        }
        if (EventUtils.getApproximateMaxSize(this) > config.getMaxEventSize()) {
            throw InvalidSizeException(this)
        }
    }

    suspend fun ensureCollected() {
        // Throws DataCollectionFailure if no collection job was assigned; otherwise suspends until
        // that job ends.
        collectionJob?.join() ?: throw DataCollectionFailure(this,
            "collectionJob is null, did you invoke 'collect'?", null)
        eventName
    }

    suspend fun addFieldsSafely(context: Context) {
        try {
            addFields(context)
        } catch (ex: Throwable) {
            throw DataCollectionFailure(this, "data collection failure", ex)
        }
    }

    @Throws(JSONException::class)
    abstract suspend fun addFields(context: Context)

    /**
     * Switches to the main scope's context and hands this event, the context and the current scope
     * to JobLauncher.
     */
    suspend fun enrichWithContext(context: Context): Unit = withContext(CoroutineScopes.mainScope.coroutineContext) {
        JobLauncher(this@BaseEvent, context).start(this)
    }

    /**
     * On a JSONException the envelope is returned with whatever keys were already put.
     */
    fun toEnvelope(): JSONObject {
        val envelope = JSONObject()
        try {
            envelope.put("type", eventName)
            envelope.put("data", toJson())
            envelope.put("timestamp", timestamp.toString())
        } catch (jsonException: JSONException) {
            Log2.b("ForterEvent", "Error while creating JSON")
        }
        return envelope
    }

    var cancelled : Boolean = false

    /**
     * Awaited by ensureCollected; BatchEventSource starts collection again when this is null or
     * inactive.
     */
    var collectionJob : Job? = null

    override fun toString(): String = eventName
}
