/*
 * Wraps an APMNetworkLog, forwards its properties to it, and moves the log through filling,
 * sanitizing, storing, updating and attribute collection. Construction posts a task that fills
 * session, radio, carrier and the background flag. insert() posts work that first adjusts the W3C
 * trace fields. An id of -1 then takes the sanitize-and-insert path, and any other id updates the
 * stored log and writes a summary message. When an async sanitizer exists, onComplete receives its
 * result, applies it to this wrapper and inserts it.
 */
package ai.belmetor.apm.networkinterception

import ai.belmetor.apm.APMPlugin
import ai.belmetor.apm.attributes.listeners.OnNetworkTraceListener
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.handler.attributes.AttributesHandler
import ai.belmetor.apm.handler.networklog.NetworkLogHandler
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.model.DefaultAPMNetworkLog
import ai.belmetor.apm.networkinterception.external_network_trace.W3CExternalNetworkTraceIdInfo
import ai.belmetor.apm.networkinterception.map.applySnapshot
import ai.belmetor.apm.networkinterception.map.toNetworkLogSnapshot
import ai.belmetor.apm.sanitization.AsyncSanitizer
import ai.belmetor.apm.sanitization.OnCompleteCallback
import ai.belmetor.apm.sanitization.Sanitizer
import ai.belmetor.apm.util.connection.ConnectionInfo
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot
import org.json.JSONObject

open class APMNetworkLogWrapper(
    private val networkLog: APMNetworkLog = DefaultAPMNetworkLog(),
) : APMNetworkLog, OnCompleteCallback<NetworkLogSnapshot> {

    /**
     * Resolved on first use, which is inside insert or update work, so building a wrapper never
     * touches the store.
     */
    private val handler: NetworkLogHandler by lazy {
        ServiceLocator.getNetworkLogHandler()
    }

    /**
     * Set to true at the end of addAttributes, so insertNetworkLog and updateNetworkLog ask
     * listeners for attributes only once per wrapper. It stays false only when addAttributes
     * returns early because getAll() gave null, and then a later insert or update tries again.
     */
    private var addedAttributes = false

    private val logger: InternalLogger by lazy {
        ServiceLocator.getInternalLogger()
    }

    /**
     * Filling is posted rather than run inline, so these fields are written by the postNetworkLog
     * task and not by the constructor.
     */
    init {
        ServiceLocator.postNetworkLog {
            populateNetworkLog(networkLog)
        }
    }

    /**
     * Called back by the async sanitizer with its result. A null url is only warned about and
     * never stored, and a blank url is dropped silently. Any other snapshot is copied onto this
     * wrapper, and so onto the wrapped log, and then inserted. A failure is logged and then
     * rethrown inside the posted task by getOrThrow.
     */
    override fun onComplete(item: NetworkLogSnapshot) {
        ServiceLocator.postNetworkLog {
            item?.let { item ->
                kotlin.runCatching {
                    when (item.url) {
                        null -> {
                            logger.warn("Removing URL property from the network request is not allowed. Please contact support for more information.")
                        }

                        else -> {
                            if (item.url.isNullOrBlank().not()) {
                                this.applySnapshot(item)

                                insertNetworkLog()
                            }
                        }
                    }
                }.onFailure {
                    logger.error("NetworkLog Sanitization failed with exception.", it)
                }.getOrThrow()
            }
        }
    }

    /**
     * Fetched again on each access. Null means no async sanitizer is configured, and then
     * insertOrAsyncSanitize inserts directly.
     */
    private val asyncSanitizer: AsyncSanitizer<NetworkLogSnapshot>?
        get() = ServiceLocator.getNetworkSanitizerRepository().getSanitizer()

    private val networkTraceAttributesHandler: AttributesHandler?
        get() = ServiceLocator.getAttributesHandler()

    /**
     * An id of -1 marks a log that has not been stored yet. insert() branches on it, and
     * insertNetworkLog replaces it with the id returned by the store.
     */
    override var id: Long
        get() = networkLog.id
        set(value) {
            networkLog.id = value
        }

    override var url: String?
        get() = networkLog.url
        set(value) {
            networkLog.url = value
        }

    override var method: String?
        get() = networkLog.method
        set(value) {
            networkLog.method = value
        }

    override var attributes: Map<String, String>
        get() = networkLog.attributes
        set(value) {
            networkLog.attributes = value
        }

    override var requestBody: String?
        get() = networkLog.requestBody

        set(value) {
            networkLog.requestBody = value
        }

    override var requestBodySize: Long
        get() = networkLog.requestBodySize

        set(value) {
            networkLog.requestBodySize = value
        }

    override var requestContentType: String?
        get() = networkLog.requestContentType

        set(value) {
            networkLog.requestContentType = value
        }

    override var requestHeaders: String?
        get() = networkLog.requestHeaders

        set(value) {
            networkLog.requestHeaders = value
        }

    override var responseBody: String?
        get() = networkLog.responseBody

        set(value) {
            networkLog.responseBody = value
        }

    override var responseBodySize: Long
        get() = networkLog.responseBodySize

        set(value) {
            networkLog.responseBodySize = value
        }

    override var responseContentType: String?
        get() = networkLog.responseContentType

        set(value) {
            networkLog.responseContentType = value
        }

    override var responseHeaders: String?
        get() = networkLog.responseHeaders

        set(value) {
            networkLog.responseHeaders = value
        }

    override var responseCode: Int
        get() = networkLog.responseCode

        set(value) {
            networkLog.responseCode = value
        }

    override var startTime: Long?
        get() = networkLog.startTime
        set(value) {
            networkLog.startTime = value
        }

    override var latencySpansJsonString: String?
        get() = networkLog.latencySpansJsonString
        set(value) {
            networkLog.latencySpansJsonString = value
        }

    override var totalDuration: Long
        get() = networkLog.totalDuration

        set(value) {
            networkLog.totalDuration = value
        }

    override var errorMessage: String?
        get() = networkLog.errorMessage

        set(value) {
            networkLog.errorMessage = value
        }

    override var clientErrorCode: Int
        get() = networkLog.clientErrorCode

        set(value) {
            networkLog.clientErrorCode = value
        }

    override var serverSideErrorMessage: String?
        get() = networkLog.serverSideErrorMessage

        set(value) {
            networkLog.serverSideErrorMessage = value
        }

    override var sessionId: String?
        get() = networkLog.sessionId
        set(value) {
            networkLog.sessionId = value
        }

    override var graphQlQueryName: String?
        get() = networkLog.graphQlQueryName
        set(value) {
            networkLog.graphQlQueryName = value
        }

    override var externalTraceId: Long?
        get() = networkLog.externalTraceId
        set(value) {
            networkLog.externalTraceId = value
        }

    override var externalTraceStartTimestampMillis: Long?
        get() = networkLog.externalTraceStartTimestampMillis
        set(value) {
            networkLog.externalTraceStartTimestampMillis = value
        }

    override var isW3CTraceIdCaptured: Boolean?
        get() = networkLog.isW3CTraceIdCaptured
        set(value) {
            networkLog.isW3CTraceIdCaptured = value
        }

    override var fullyGeneratedW3CTraceId: String?
        get() = networkLog.fullyGeneratedW3CTraceId
        set(value) {
            networkLog.fullyGeneratedW3CTraceId = value
        }

    override var syncableGeneratedW3CTraceId: String?
        get() = networkLog.syncableGeneratedW3CTraceId
        set(value) {
            networkLog.syncableGeneratedW3CTraceId = value
        }

    override var syncableCapturedW3CTraceId: String?
        get() = networkLog.syncableCapturedW3CTraceId
        set(value) {
            networkLog.syncableCapturedW3CTraceId = value
        }

    override var generatedW3CTimestampSeconds: Long?
        get() = networkLog.generatedW3CTimestampSeconds
        set(value) {
            networkLog.generatedW3CTimestampSeconds = value
        }

    override var generatedW3CPid: Long?
        get() = networkLog.generatedW3CPid
        set(value) {
            networkLog.generatedW3CPid = value
        }

    override var executedInBackground: Boolean
        get() = networkLog.executedInBackground
        set(value) {
            networkLog.executedInBackground = value
        }

    override var carrier: String?
        get() = networkLog.carrier
        set(value) {
            networkLog.carrier = value
        }

    override var radio: String?
        get() = networkLog.radio
        set(value) {
            networkLog.radio = value
        }

    override var grpcMethodName: String?
        get() = networkLog.grpcMethodName
        set(value) {
            networkLog.grpcMethodName = value
        }

    /**
     * Invalid logs are ignored before anything is posted. Example: a new log with id -1 is
     * sanitized and inserted, and the same wrapper called again after storage has a real id, so it
     * is updated and logged.
     */
    internal fun insert(exception: Exception?, sanitizer: Sanitizer<APMNetworkLog?>) {
        if (!isValid()) return

        ServiceLocator.postNetworkLog {
            // Runs before both branches, so the stored or updated record already holds the cleared
            // or replaced W3C fields.
            adjustW3CAttributes()
            when (id) {
                -1L -> insertOrAsyncSanitize(sanitizer)
                else -> {
                    updateNetworkLog(exception)
                }
            }
        }
    }

    override var isModified: Boolean
        get() = networkLog.isModified

        set(value) {
            networkLog.isModified = value
        }

    override fun isValid(): Boolean = networkLog.isValid()

    /**
     * Order matters. When an error message clears fullyGeneratedW3CTraceId, the late-header check
     * then sees null and does nothing, so client errors win over a late traceparent.
     */
    private fun adjustW3CAttributes() {
        adjustW3CAttributesForClientErrors()
        adjustW3CAttributesForLateHeadersInjection()
    }

    /**
     * Any non-blank error message drops all six W3C fields, and an empty or whitespace message
     * keeps them.
     */
    private fun adjustW3CAttributesForClientErrors() {
        errorMessage?.let { errorMessage ->
            if (errorMessage.isNullOrBlank().not()) {
                isW3CTraceIdCaptured = null
                generatedW3CPid = null
                generatedW3CTimestampSeconds = null
                fullyGeneratedW3CTraceId = null
                syncableGeneratedW3CTraceId = null
                syncableCapturedW3CTraceId = null
            }
        }
    }

    // A traceparent header that differs from the generated trace id replaces the W3C attributes
    private fun adjustW3CAttributesForLateHeadersInjection() {
        // This applies only when a trace id was generated and request headers exist. The headers
        // must parse as a JSON object string. optString yields an empty string when no traceparent
        // key exists, and that case is skipped.
        fullyGeneratedW3CTraceId?.let {
            requestHeaders?.let { requestHeaders ->
                val originallyCapturedTraceId = JSONObject(requestHeaders).optString("traceparent")

                if (originallyCapturedTraceId.isNullOrEmpty().not() &&
                    originallyCapturedTraceId != fullyGeneratedW3CTraceId
                ) {
                    // The returned header list is discarded. Only the side effect of overwriting
                    // the W3C fields from the captured id matters here.
                    getInjectableHeader(originallyCapturedTraceId)
                }
            }
        }
    }

    fun addAttributes() {
        networkTraceAttributesHandler?.let { handler ->
            val networkLogMessage = "[$method] $url"
            val networkTrace = ServiceLocator.createNetworkInterceptionHandler().toNetworkTrace(networkLog)

            val listeners = handler.getAll() ?: return
            listeners.forEach { listener: OnNetworkTraceListener ->
                listener.addAttributesOnFinish(networkTrace)
                    .takeIf { !skipAddingAttribute(listener, it) }
                    ?.forEach { entry: Map.Entry<String, String?> ->
                        addSingleAttribute(networkLogMessage, entry.key, entry.value, this.handler)
                    }
            }
        }

        // Set even when no attributes handler exists, so a missing handler is not retried later.
        addedAttributes = true
    }

    /**
     * Keys and values are trimmed and stored under the current id. For that reason,
     * insertNetworkLog only calls in here after the store has assigned the id. Entries that the
     * handler rejects are dropped without notice.
     */
    private fun addSingleAttribute(
        networkLogMessage: String,
        key: String,
        value: String?,
        networkLogHandler: NetworkLogHandler,
    ) {
        networkLogHandler.isAttributeAllowed(networkLogMessage, key, value)
            .takeIf { it }
            ?.let {
                networkLogHandler.addAttribute(
                    id,
                    networkLogMessage,
                    executedInBackground,
                    key.trim(),
                    value?.trim(),
                )
            }
    }

    private fun skipAddingAttribute(
        onNetworkTraceListener: OnNetworkTraceListener,
        stringMap: MutableMap<String, String?>?,
    ): Boolean {
        val skipDueToPredicate = url?.let { url: String ->
            onNetworkTraceListener.predicate?.let { predicate ->
                !predicate(url)
            } ?: false
        } ?: true
        val skipDueToNullAttributes = stringMap == null
        return skipDueToPredicate || skipDueToNullAttributes
    }

    /**
     * Picks one of three templates. Example: no exception, an empty error message and code 404
     * give "Request [GET] u has failed after 120 ms status code 404.", while code 200 gives the
     * success text.
     */
    private fun getLogMessage(
        exception: Exception?,
        networkLogHandler: NetworkLogHandler,
    ): String {
        // When both are present, the exception text is preferred over errorMessage in $error.
        return if (exception != null || !errorMessage.isNullOrEmpty()) {
            prepareLogMessage(
                "Request [\$method] \$url has failed after \$duration ms due to \$error..\nAttributes: \$attr",
                networkLogHandler,
            ) { it.replace("\$error", exception?.toString() ?: errorMessage!!) }
        } else if (responseCode >= 400) {
            prepareLogMessage(
                "Request [\$method] \$url has failed after \$duration ms status code \$code.\nAttributes: \$attr",
                networkLogHandler,
            ) { it.replace("\$code", responseCode.toString()) }
        } else {
            prepareLogMessage(
                "Request [\$method] \$url has succeeded.\nTotal duration: \$duration ms\nStatus code: \$code.\nAttributes: \$attr",
                networkLogHandler,
            ) { it.replace("\$code", responseCode.toString()) }
        }
    }

    /**
     * $method, $url and $duration are filled first, and a null method prints as "null" while a
     * null url prints as empty. Next comes the caller's replacement, and $attr is filled last with
     * the stored attributes for this id as JSON, or "{}" when there are none.
     */
    private fun prepareLogMessage(
        message: String,
        networkLogHandler: NetworkLogHandler,
        customReplacement: (String) -> String,
    ): String {
        val logMessage = message.replace(
            "\$method",
            method.toString(),
        ).replace(
            "\$url",
            url ?: "",
        ).replace(
            "\$duration",
            totalDuration.toString(),
        )

        return customReplacement(logMessage).replace(
            "\$attr",
            JSONObject(networkLogHandler.getAttributes(id) ?: mutableMapOf<String, String>()).toString(),
        )
    }

    /**
     * Holds the shared plugin lock across update, log message and attribute collection. The
     * message is built after the update, so its $attr reflects what the store now holds.
     */
    private fun updateNetworkLog(exception: Exception?) {
        synchronized(APMPlugin.lock) {
            handler.update(networkLog)
            logger.info(
                getLogMessage(exception, handler),
            )
            if (!addedAttributes) {
                addAttributes()
            }
        }
    }

    /**
     * The session is filled first because executedInBackground is derived from it: no session id
     * means the request counts as background.
     */
    private fun populateNetworkLog(networkLog: APMNetworkLog) {
        updateSessionIdIfPossible()
        networkLog.radio = ConnectionInfo.getRadio()
        networkLog.carrier = ConnectionInfo.getCarrier()
        networkLog.executedInBackground = networkLog.sessionId.isNullOrBlank()
    }

    /**
     * When the synchronous sanitizer returns null or an invalid log, the log is dropped silently.
     * With an async sanitizer, a snapshot is handed off with this wrapper as the callback, so the
     * insert happens later in onComplete. Without one, the log is inserted at once. Failures are
     * logged, and the Result is not checked by insert().
     */
    private fun insertOrAsyncSanitize(sanitizer: Sanitizer<APMNetworkLog?>): Result<Unit?> =
        kotlin.runCatching {
            sanitizer.sanitize(this)?.takeIf { it.isValid() }?.let { apmNetworkLog ->
                asyncSanitizer?.sanitize(apmNetworkLog.toNetworkLogSnapshot(), this) ?: insertNetworkLog()
            }
        }.onFailure {
            logger.error("NetworkLog Sanitization failed with exception.", it)
        }

    /**
     * Only fills a blank session id and never overwrites an existing one, so it can be called
     * again safely.
     */
    private fun updateSessionIdIfPossible() {
        if (sessionId.isNullOrBlank()) {
            sessionId = ServiceLocator.getSessionHandler()?.getCurrentSession()?.id
        }
    }

    /**
     * The session is checked again because it may have started after construction. The id is taken
     * from the store before attributes are added, since addSingleAttribute keys by id.
     */
    private fun insertNetworkLog() {
        synchronized(APMPlugin.lock) {
            this@APMNetworkLogWrapper.updateSessionIdIfPossible()
            id = handler.insert(this)
            if (!addedAttributes) {
                addAttributes()
            }
        }
    }

    override fun toString(): String {
        return networkLog.toString()
    }

    /**
     * The factory result is cast to the W3C type. A null result returns null and leaves the fields
     * untouched. Otherwise the six trace fields are copied from it and its headers are returned
     * for injection.
     */
    fun getInjectableHeader(capturedId: String?): List<Pair<String, String>>? {
        val externalNetworkTrace = ServiceLocator.getExternalNetworkTraceFactory().create(capturedId) as W3CExternalNetworkTraceIdInfo?

        return externalNetworkTrace?.let {
            isW3CTraceIdCaptured = it.isCaptured
            generatedW3CPid = it.pid
            generatedW3CTimestampSeconds = it.timestampSeconds
            fullyGeneratedW3CTraceId = it.fullyGeneratedId
            syncableGeneratedW3CTraceId = it.syncableGeneratedTraceId
            syncableCapturedW3CTraceId = it.syncableCapturedTraceId

            it.headers
        }
    }
}
