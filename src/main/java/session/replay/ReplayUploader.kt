/*
 * Uploads one stored file's records to the replay server after a series of local checks, and
 * reacts to the server's reply. upload returns early with a code-4 response in five cases: capture
 * is off, the user opted out, the file name cannot be parsed, the session falls outside the local
 * sample, or no device id is set. Otherwise it sends the records with the session and sequence ids
 * parsed from the name, then reports the attempt count to the throttler. processResponse clears
 * stored data for sessions the server rejects from its sample and passes every other reply to the
 * base class.
 */
package session.replay

import com.amplitude.android.sessionreplay.Diagnostics
import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.async

internal class ReplayUploader(
    private val sessionReplay: SessionReplayInternal,
    storage: SequenceIdStorage,
    replayDispatchers: RecordingDispatchers,
    logger: ForwardingLogger,
    config: BandwidthThrottler,
) : EventUploader(storage, replayDispatchers, logger, config) {
    override fun upload(
        dataItems: ArrayList<String>,
        uri: String,
    ): SimpleUrlResponse {
        if (!sessionReplay.getResolvedCaptureEnabled()) {
            return SimpleUrlResponse("Session replay is disabled", 4)
        }

        if (sessionReplay.optOut) {
            return SimpleUrlResponse("Session is opted out", 4)
        }

        // The session and sequence ids come from the storage file name, not from the records
        // themselves.
        val parsedSequence = SequenceTokenParser.parseSequenceToken(uri)
        if (parsedSequence == null) {
            Diagnostics.trackError("InvalidDataBlockUri", "upload")
            sessionReplay.sessionReplayLogger.warnLazy(AuthTokenResult(uri))
            return SimpleUrlResponse("Invalid session replay storage block uri", 4)
        }

        if (!sessionReplay.sampler.isSampled(parsedSequence.sessionId)) {
            return SimpleUrlResponse("Session not in sample", 4)
        }

        sessionReplay.sessionReplayLogger.debugLazy(UploadingEventsMessage(dataItems))

        if (sessionReplay.internalOptions.logPayloads) {
            sessionReplay.logger?.debug(sessionReplay.prettyGson.toJson(dataItems))
        }

        val deviceId = sessionReplay.deviceId
        if (deviceId == null) {
            return SimpleUrlResponse("Device ID is not set", 4)
        }

        val server = sessionReplay.sessionReplayServer
        val serverUrl = sessionReplay.getServerUrl(sessionReplay.serverZone)
        val apiKey = sessionReplay.apiKey
        val packageName = sessionReplay.context.packageName
        val packageVersion = sessionReplay.library
        val sampleRate = sessionReplay.getResolvedSampleRate()

        val response =
            server.buildUploadRequest(
                serverUrl = serverUrl,
                apiKey = apiKey,
                deviceId = deviceId,
                sessionId = parsedSequence.sessionId,
                sequenceId = parsedSequence.sequenceId,
                events = ArrayList<Any>(dataItems),
                packageName = packageName,
                library = packageVersion,
                sampleRate = sampleRate,
            )

        // The throttler is told the attempt count of every request that reached the server call,
        // whatever its result.
        sessionReplay.bandwidthThrottler.recordAttempts(response.attempts)
        sessionReplay.sessionReplayLogger.debugLazy(UploadedEventsMessage(dataItems, response))
        return response
    }

    override suspend fun processResponse(
        response: SimpleUrlResponse,
        uri: String,
    ) {
        // 402 goes to the base class first, so it never reaches the sample check even if its body
        // matches.
        if (response.code == 402) {
            super.processResponse(response, uri)
        } else if (response.code >= 400 && response.code < 500 && response.body == "Session Not In Sample") {
            sessionReplay.sessionReplayLogger.infoLazy(SampleRejectedMessage.instance)
            // The clear job runs on the storage IO dispatcher and is awaited, so processResponse
            // returns only after it has finished.
            sessionReplay.sessionReplayDispatchers.sessionReplay.async(
                sessionReplay.sessionReplayDispatchers.storageIODispatcher,
            ) {
                StorageClearJob(sessionReplay, uri).execute()
            }.await()
        } else {
            super.processResponse(response, uri)
        }
    }
}
