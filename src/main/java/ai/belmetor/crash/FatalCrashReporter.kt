/*
 * Helper steps for turning a fatal crash into a stored report. Most steps wrap their work in
 * runCatching and send any failure to reportError as a non-fatal diagnostic, so a failing step
 * returns null or does nothing instead of throwing. Steps that take a nullable State skip their
 * work when it is null. ImmediateCrashUploader calls them in this order: build the metadata state,
 * create the report, apply its metadata, build and stamp the crash model, run the pre-crash steps,
 * rebuild the logs, save, handle attachments, then run the post-crash steps.
 */
package ai.belmetor.crash

import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.commons.diagnostics.di.DiagnosticsLocator
import ai.belmetor.commons.diagnostics.event.CalibrationDiagnosticEvent
import ai.belmetor.commons.logging.logVerbose
import ai.belmetor.commons.threading.CrashJsonSource
import ai.belmetor.crash.di.CrashLocator
import ai.belmetor.crash.diagnostics.CrashDiagnosticsEvent
import ai.belmetor.crash.models.CrashModel
import ai.belmetor.crash.screenrecording.ScreenRecordingController
import ai.belmetor.crash.utils.StateUtils
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.AutoScreenRecordingEventBus
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.internal.storage.AttachmentsUtility
import ai.belmetor.library.internal.video.ScreenRecordingServiceAction
import ai.belmetor.library.model.Report
import ai.belmetor.library.model.State
import ai.belmetor.library.model.StateBuilder
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.util.ReportHelper
import ai.belmetor.library.util.updateStateLogsAndAttachmentsFromReport
import ai.belmetor.library.util.updateStateMetadataFromReport

import android.content.Context

internal object FatalCrashReporter {

    /**
     * Wraps the crashing thread and its throwable into a CrashJsonSource; returns null, after
     * reporting, if construction throws.
     */
    @JvmStatic
    fun parseThreadCrash(thread: Thread, throwable: Throwable): CrashJsonSource? = runCatching {
        CrashJsonSource(
            CrashJsonSource.ThreadState.Crashing(thread),
            CrashJsonSource.ThrowableDescriptor.Fatal(throwable),
            thread,
        )
    }.onFailure { reportError(it, "Error while parsing fatal crash details") }
        .getOrNull()

    /**
     * Takes the full state from State.getState, sets its session id from the latest session, and
     * returns whatever StateUtils.prepareState gives back for it, since run yields its block's
     * result; returns null on failure.
     */
    @JvmStatic
    fun buildState(context: Context): State? = runCatching {
        State.getState(context)
            .apply {
                updateSessionIdFromLatestSession()
            }.run {
                StateUtils.prepareState(this)
            }
    }.onFailure { reportError(it, "Error while preparing fatal crash report state") }
        .getOrNull()

    /**
     * Copies the report's logs and attachments into the state; a null state is left alone.
     */
    @JvmStatic
    fun updateLogsAndAttachments(state: State?, report: Report) {
        runCatching {
            state?.run {
                updateStateLogsAndAttachmentsFromReport(report)
            }
        }.onFailure {
            reportError(
                it,
                "Error while modifying fatal crash report state logs and attachments with user input",
            )
        }
    }

    /**
     * Posts STOP_DELETE on the auto screen recording bus; it is called only from
     * performPreCrashActivities.
     */
    private fun stopScreenRecording() {
        AutoScreenRecordingEventBus.getInstance()
            .post(
                ScreenRecordingServiceAction.CustomeActions.STOP_DELETE,
            )
    }

    /**
     * Like buildState but built through StateBuilder with state logs turned off; the uploader adds
     * the logs later through rebuildStateLogs2.
     */
    @JvmStatic
    fun buildMetadataState(context: Context): State? = runCatching {
        StateBuilder(context)
            .withStateLogs(false)
            .build()
            .apply {
                updateSessionIdFromLatestSession()
            }.run {
                StateUtils.prepareState(this)
            }
    }.onFailure { reportError(it, "Error while preparing fatal crash report metadata state") }
        .getOrNull()

    /**
     * Hands a new Report to the listener registered in settings, if any, so it can fill in user
     * input. If the listener throws, a separate empty Report is returned and the failure is not
     * reported.
     */
    @JvmStatic
    fun createReport(): Report = runCatching {
        Report().also {
            SettingsManager.getInstance().onReportCreatedListener?.onReportCreated(it)
        }
    }.getOrDefault(
        Report(),
    )

    /**
     * Rebuilds the logs of the given state with a builder that has state logs turned on. Returns
     * Unit on success and null when the state is null or the rebuild fails.
     */
    @JvmStatic
    fun rebuildStateLogs2(state: State?, context: Context): Unit? = runCatching {
        state?.run {
            StateBuilder(context)
                .withStateLogs(true)
                .rebuildStateLogs(state)
        }
    }.onFailure {
        reportError(it, "Error while rebuilding fatal crash report state with state logs")
    }.getOrNull()

    /**
     * Each call creates a new report, so the report-created listener runs again before
     * ReportHelper.update applies it.
     */
    @JvmStatic
    fun updateStateWithUserInput(state: State?) {
        runCatching {
            state?.run {
                ReportHelper.update(this, createReport())
            }
        }.onFailure {
            reportError(it, "Error while modifying fatal crash report state with user input")
        }
    }

    /**
     * Copies the report's metadata into the state; a null state is left alone.
     */
    @JvmStatic
    fun updateMetadataFromReport(state: State?, report: Report) {
        runCatching {
            state?.run {
                updateStateMetadataFromReport(report)
            }
        }.onFailure {
            reportError(
                it,
                "Error while modifying fatal crash report metadata state with user input",
            )
        }
    }

    /**
     * Each extra attachment entry passes its key and value to getNewFileAttachmentUri, and a null
     * URI skips that entry. Then the crash's whole attachment list is encrypted. An exception
     * stops any remaining entries and also skips encryption.
     */
    @JvmStatic
    fun handleAttachments(crash: CrashModel, context: Context) {
        runCatching {
            InstabugCore.getExtraAttachmentFiles()?.forEach {
                AttachmentsUtility.getNewFileAttachmentUri(context, it.key, it.value)
                    ?.let(crash::addAttachment)
            }
            AttachmentsUtility.encryptAttachments(crash.attachments)
        }.onFailure {
            reportError(it, "Error while handling fatal crash report attachments")
        }
    }

    /**
     * Links the crash to the session through the session linker, passing 1 as given.
     */
    @JvmStatic
    fun postCrashActivities(crash: CrashModel) {
        runCatching {
            CommonsLocator.getSessionLinker()
                .link(crash, 1)
        }.onFailure {
            reportError(it, "Error while performing post fatal crash report activities")
        }
    }

    /**
     * Sets the parser's message and threads, marks the crash READY_TO_BE_SENT and unsynced, and
     * returns the result of the setter chain. A null threads value is passed on as null.
     */
    @JvmStatic
    fun updateCrashForPersisting(crash: CrashModel, parser: CrashJsonSource): CrashModel = crash
        .setCrashMessage(parser.message.toString())
        .setThreads(parser.threads?.toString())
        .setStatus(CrashModel.CrashReportStatus.READY_TO_BE_SENT)
        .setSynced(false)
        .also {
            logVerbose("Updating crash before persisting to disk")
        }

    /**
     * The diagnostic message is the caller's text followed by the exception's own message.
     */
    private fun reportError(
        e: Throwable,
        s: String,
    ) = IBGDiagnostics.reportNonFatal(e, "$s: ${e.message}")

    /**
     * Reports a "captured" calibration event, registers "Crash" with the detectors registry and
     * marks the session as crashed. One runCatching covers every step, so a failure skips all
     * later steps.
     */
    @JvmStatic
    fun performPreCrashActivities() {
        runCatching {
            CalibrationDiagnosticEvent(
                CrashDiagnosticsEvent(),
                "captured",
            ).also {
                DiagnosticsLocator.getReporter().report(it)
            }
            CrashLocator.detectorsRegistry.register("Crash")
            SettingsManager
                .getInstance()
                .setCrashedSession(true)
            // Recording is stopped only when the controller and the auto screen recording setting
            // are both enabled.
            if (
                ScreenRecordingController.getInstance()
                    .isEnabled &&
                SettingsManager
                    .getInstance()
                    .isAutoScreenRecordingEnabled
            ) {
                stopScreenRecording()
            }
        }.onFailure {
            reportError(it, "Error while performing pre fatal crash report activities")
        }
    }
}
