/*
 * Copies a captured network call's model onto an APM network log, converting the start timestamp
 * to microseconds and the duration to milliseconds. fill first runs the generic request and
 * response steps, then adds GraphQL or gRPC details chosen by the model's runtime type, then
 * OkHttp event timings, and finally W3C trace data. The order matters because later steps read
 * fields that earlier steps wrote: content types, start time, duration and error message. Failures
 * are reported through InstabugCore and logged rather than thrown, so a log can end up only partly
 * filled.
 */
package ai.belmetor.apm.networkinterception.v2.map

import ai.belmetor.apm.handler.session.SessionHandler
import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.fill.Filler
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkinterception.okhttp.model.OkHttpEvent
import ai.belmetor.library.model.TimeCapture
import ai.belmetor.library.networkinterception.gql.model.GqlNetworkLogRequestModel
import ai.belmetor.library.networkinterception.gql.model.GqlNetworkLogResponseModel
import ai.belmetor.library.networkinterception.grpc.model.GrpcNetworkLogRequestModel
import ai.belmetor.library.networkinterception.grpc.model.GrpcNetworkLogResponseModel
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel
import ai.belmetor.library.networkinterception.model.NetworkLogW3CExternalTraceIdInfo
import ai.belmetor.library.networkinterception.okhttp.model.OkHttpNetworkLogModel
import ai.belmetor.library.networkinterception.util.lcContentLength
import ai.belmetor.library.networkinterception.util.lcContentType
import ai.belmetor.library.networkinterception.util.toLowerCaseKeys
import ai.belmetor.library.util.BelmetorSDKLogger
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * The two mappers are chained: OkHttp events become time captures, and those captures become the
 * latency-span JSON. The session handler is used only when the log has no session id yet.
 */
internal class ApmNetworkLogFiller(
    private val okHttpEventMapper: Mapper<MutableList<OkHttpEvent>, Array<TimeCapture?>>,
    private val okHttpLatencySpansMapper: Mapper<Array<TimeCapture?>, String?>,
    private val sessionHandler: SessionHandler
) : Filler<APMNetworkLog, NetworkLogModel> {
    override fun APMNetworkLog.fill(from: NetworkLogModel) {
        try {
            apply {
                // A session id already set, for example by APMNetworkLogFactory, is kept; the
                // current session is looked up only when none is set.
                sessionId = sessionId ?: run {
                    sessionHandler.getCurrentSession()?.id
                }

                startTime = TimeUnit.MILLISECONDS.toMicros(from.startTimestampMs)
                url = from.url
                // The microsecond duration is truncated, so 1_500 µs becomes 1 ms.
                totalDuration = TimeUnit.MICROSECONDS.toMillis(from.durationMus)
                isModified = from.userModified
            }

            // The generic request fill runs before the protocol-specific one so that
            // fillGrpcRequest can tell whether the headers already supplied a content type.
            from.request?.let {
                fillRequest(this, it)

                if (it is GqlNetworkLogRequestModel) {
                    fillGqlRequest(this, it)
                } else if (it is GrpcNetworkLogRequestModel) {
                    fillGrpcRequest(this, it)
                }
            }

            from.response?.let {
                fillResponse(this, it)

                if (it is GqlNetworkLogResponseModel) {
                    fillGqlResponse(this, it)
                } else if (it is GrpcNetworkLogResponseModel) {
                    fillGrpcResponse(this, it)
                }
            }

            // This runs after the base fields are set because updateTimings compares its span
            // timings with startTime and totalDuration.
            if (from is OkHttpNetworkLogModel) {
                fillOkHttpModel(this, from)
            }

            // This step is last because fillW3CTraceInfo checks the errorMessage that fillResponse
            // writes.
            from.injectableHeaders?.let {
                fillW3CTraceInfo(this, it)
            }
        } catch (throwable: Throwable) {
            val errorMessage =
                ai.belmetor.library.util.extenstions.constructErrorMessage(
                    null,
                    throwable
                )
            InstabugCore.reportError(throwable, errorMessage)
            BelmetorSDKLogger.e("BELMETOR-APM", errorMessage, throwable)
        }
    }

    private fun fillRequest(
        to: APMNetworkLog,
        it: NetworkLogRequestModel
    ) {
        try {
            to.apply {
                method = it.method
                // A missing length becomes 0, and a 0 triggers the header fallback below, so an
                // explicit zero is also rechecked against the headers.
                requestBodySize = it.contentLength ?: 0L

                // Keys are lowercased before the content-type and content-length lookups so that
                // header case does not affect the result.
                it.headers?.toLowerCaseKeys()?.let {
                    requestContentType = it.lcContentType()

                    if (requestBodySize == 0L) {
                        val contentLength = it.lcContentLength()
                        requestBodySize = contentLength ?: 0L
                    }
                }

                // An empty header map is stored as null rather than "{}"; the original,
                // non-lowercased keys are serialized.
                requestHeaders = it.headers?.takeIf { mutableMap -> mutableMap.isNotEmpty() }
                    ?.let { JSONObject(it).toString() }
            }
        } catch (e: Throwable) {
            val errorMessage =
                ai.belmetor.library.util.extenstions.constructErrorMessage(
                    null,
                    e
                )
            InstabugCore.reportError(e, errorMessage)
            BelmetorSDKLogger.e("BELMETOR-APM", errorMessage, e)
        }
    }

    private fun fillResponse(
        to: APMNetworkLog,
        it: NetworkLogResponseModel
    ) {
        try {
            to.apply {
                responseCode = it.responseCode ?: 0
                responseBodySize = it.contentLength ?: 0L
                it.headers?.toLowerCaseKeys()?.let {
                    responseContentType = it.lcContentType()

                    if (responseBodySize == 0L) {
                        val contentLength = it.lcContentLength()
                        responseBodySize = contentLength ?: 0L
                    }
                }

                // When a client-side throwable exists, its class's simple name is stored and
                // clientSideErrorMessage is ignored.
                errorMessage =
                    it.clientSideThrowable?.javaClass?.kotlin?.simpleName ?: it.clientSideErrorMessage
                responseHeaders =
                    it.headers?.takeIf { mutableMap -> mutableMap.isNotEmpty() }
                        ?.let { JSONObject(it).toString() }
            }
        } catch (e: Throwable) {
            val errorMessage =
                ai.belmetor.library.util.extenstions.constructErrorMessage(
                    null,
                    e
                )
            InstabugCore.reportError(e, errorMessage)
            BelmetorSDKLogger.e("BELMETOR-APM", errorMessage, e)
        }
    }

    private fun fillGqlRequest(
        to: APMNetworkLog,
        it: GqlNetworkLogRequestModel
    ) {
        to.graphQlQueryName = it.getQuery()
    }

    private fun fillGqlResponse(
        to: APMNetworkLog,
        it: GqlNetworkLogResponseModel
    ) {
        // This writes either the fixed "GraphQLError" marker or null, replacing any earlier value.
        to.serverSideErrorMessage = if (it.isServerError) "GraphQLError" else null
    }

    private fun fillGrpcRequest(
        to: APMNetworkLog,
        it: GrpcNetworkLogRequestModel
    ) {
        to.grpcMethodName = it.grpcMethod

        // "application/grpc" is used only when fillRequest found no content type in the headers.
        to.requestContentType = to.requestContentType ?: "application/grpc"
    }

    private fun fillGrpcResponse(
        to: APMNetworkLog,
        it: GrpcNetworkLogResponseModel
    ) {
        // A missing client error code is stored as -1, which the content-type rule below treats as
        // "no client error".
        to.clientErrorCode = it.clientErrorCode ?: -1
        to.serverSideErrorMessage = it.serverErrorMessage

        // An existing content type is kept. Otherwise it becomes null when a client error code is
        // set (for example 14) and "application/grpc" when the code is -1.
        to.responseContentType = to.responseContentType
            ?: if (to.clientErrorCode != -1) {
                null
            } else {
                "application/grpc"
            }
    }

    private fun fillOkHttpModel(
        to: APMNetworkLog,
        it: OkHttpNetworkLogModel
    ) {
        try {
            it.events?.let {
                // The serialized spans and the timing update both come from the same capture
                // array.
                val spans = okHttpEventMapper.map(it)
                to.latencySpansJsonString = okHttpLatencySpansMapper.map(spans)
                updateTimings(to, spans)
            }
        } catch (throwable: Throwable) {
            val errorMessage =
                ai.belmetor.library.util.extenstions.constructErrorMessage(
                    null,
                    throwable
                )
            InstabugCore.reportError(throwable, errorMessage)
            BelmetorSDKLogger.e("BELMETOR-APM", errorMessage, throwable)
        }
    }

    /**
     * update log's startTimeStamp and duration with the fetched startTimeStamp and duration from mapper
     * @param to [APMNetworkLog] to be updated
     * @param spans Array of [TimeCapture?]
     */
    private fun updateTimings(to: APMNetworkLog, spans: Array<TimeCapture?>) {
        // An empty spans array throws here, and fillOkHttpModel's catch reports it. When the first
        // capture is null, nothing changes.
        spans[0]?.let { first ->
            to.startTime = to.startTime?.let {
                // The earlier of the two microsecond values wins. For example, startTime 1_000_000
                // and a first capture at 999_500 give 999_500.
                min(it.toLong(), first.getTimeStampMus())
            } ?: first.getTimeStampMus()

            // A null capture counts as the first capture's time, so it adds no duration.
            val nanoTime = spans.maxOf {
                it?.timeNano ?: first.timeNano
            }

            // For example, a first capture at 1_000_000_000 ns and a latest one at 1_250_000_000
            // ns give 250 ms. An existing totalDuration of 300 ms is kept because the value never
            // shrinks.
            to.totalDuration = TimeUnit.NANOSECONDS.toMillis(
                nanoTime - first.timeNano
            ).coerceAtLeast(to.totalDuration)
        }
    }

    private fun fillW3CTraceInfo(
        to: APMNetworkLog,
        it: NetworkLogW3CExternalTraceIdInfo
    ) {
        // Trace fields are left unset for calls that already carry a non-blank client error
        // message.
        if (to.errorMessage?.isNullOrBlank() == false) return

        to.apply {
            isW3CTraceIdCaptured = it.isCaptured
            generatedW3CPid = it.pid
            generatedW3CTimestampSeconds = it.timestampSeconds
            fullyGeneratedW3CTraceId = it.fullyGeneratedId
            syncableGeneratedW3CTraceId = it.syncableGeneratedTraceId
            syncableCapturedW3CTraceId = it.syncableCapturedTraceId
        }
    }

    companion object
}
