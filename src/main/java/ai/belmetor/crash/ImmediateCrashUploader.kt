/*
 * Handles a fatal crash by first building a metadata-only state and a crash model, then starting
 * that model's upload before any slower local work. After that it runs the pre-crash steps, adds
 * logs and user input to the state, clears and saves the model, and records attachments,
 * diagnostics and the session link. Finally it waits up to timeoutSeconds for the upload task and
 * runs the result it returns. Nothing happens when the context is null.
 */
package ai.belmetor.crash

import ai.belmetor.commons.ContextualJsonProcessor
import ai.belmetor.commons.logging.logDebug
import ai.belmetor.commons.logging.logError
import ai.belmetor.commons.logging.logVerbose
import ai.belmetor.commons.threading.CrashJsonSource
import ai.belmetor.crash.di.CrashLocator
import ai.belmetor.crash.models.CrashModel
import ai.belmetor.crash.network.CrashReportSender
import ai.belmetor.crash.utils.clear
import ai.belmetor.crash.utils.save
import ai.belmetor.library.diagnostics.IBGDiagnostics

import android.content.Context

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/**
 * A null crashSender means no upload is started, and the final wait is skipped.
 */
internal class ImmediateCrashUploader(
    private val crashSender: CrashReportSender?,
    private val timeoutSeconds: Long,
) : ContextualJsonProcessor {
    override fun process(
        parser: CrashJsonSource,
        context: Context?,
    ) {
        context?.let {
            val metadataState = FatalCrashReporter.buildMetadataState(context)
            val report = FatalCrashReporter.createReport()

            FatalCrashReporter.updateMetadataFromReport(metadataState, report)
            // The non-null assertion means a null build result throws here and ends processing
            // before anything is saved.
            val uploadReport = CrashModel.CrashReportBuilder()
                .build(metadataState, context, false, false)!!
                .let { FatalCrashReporter.updateCrashForPersisting(it, parser) }
            // The returned future is only awaited at the end, so the upload overlaps with the
            // local steps below.
            val asyncTaskOfCrash = crashSender?.send(uploadReport)

            FatalCrashReporter.performPreCrashActivities()

            FatalCrashReporter.rebuildStateLogs2(metadataState, context)
            FatalCrashReporter.updateLogsAndAttachments(metadataState, report)

            // The model is cleared before it is saved; attachments and post-crash linking then
            // work on the saved model.
            uploadReport.let {
                it.clear()
                it.save(context)
                FatalCrashReporter.handleAttachments(it, context)
                CrashDiagnostics.record(context, it)
                FatalCrashReporter.postCrashActivities(it)
            }

            logDebug("Crash report created")

            // The wait blocks for at most timeoutSeconds. An ExecutionException, meaning the task
            // itself failed, is reported as a non-fatal diagnostic tagged BELMETOR-CR; timeouts
            // and other errors are only logged.
            runCatching {
                asyncTaskOfCrash?.get(timeoutSeconds, TimeUnit.SECONDS)?.let {
                    it.run()
                    logVerbose("Crash metadata synced")
                }
            }.onFailure {
                if (it is ExecutionException) {
                    IBGDiagnostics.reportNonFatalAndLog(
                        it,
                        "Error while performing immediate crash upload",
                        "BELMETOR-CR",
                    )
                } else {
                    logError("Error while performing immediate crash upload", it)
                }
            }
        }
    }

    /**
     * Builds an uploader with the network worker from CrashLocator and a three-second wait.
     */
    internal class UploaderFactory {
        fun createUploader(): ContextualJsonProcessor = ImmediateCrashUploader(
            crashSender = CrashLocator.createNetworkWorker(),
            timeoutSeconds = DEFAULT_TIMEOUT_SECONDS,
        )
    }

    private companion object {
        private const val DEFAULT_TIMEOUT_SECONDS = 3L
    }
}
