/*
 * Turns a handled exception into a stored and sent non-fatal crash in two phases. On the calling
 * thread it checks that non-fatals are on, builds the crash JSON for the current thread and asks
 * the ignore rules. Only then does an IO task build the device state, merge the attributes, save
 * the crash, link it to the session and send it.
 */
package ai.belmetor.crash.nonFatals

import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.commons.logging.logDebug
import ai.belmetor.commons.threading.CrashJsonSource
import ai.belmetor.crash.FatalCrashReporter
import ai.belmetor.crash.di.CrashLocator
import ai.belmetor.crash.models.BelmetorNonFatalException
import ai.belmetor.crash.models.CrashModel
import ai.belmetor.crash.utils.CrashReportingUtility
import ai.belmetor.crash.utils.save
import ai.belmetor.library.Belmetor
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.model.StateBuilder
import ai.belmetor.library.util.threading.PoolProvider
import org.json.JSONObject

/**
 * Reports the host's handled exceptions. While non-fatals are on, each one that matches no ignore
 * rule is kept as a non-fatal crash with the state at that time, its fingerprint, level and the
 * host's attributes, linked to the running session and sent like a crash.
 */
internal object NonFatalReporter {

    @JvmStatic
    fun report(exception: BelmetorNonFatalException) {
        val context = Belmetor.getApplicationContext() ?: return
        if (!CrashReportingUtility.isNonFatalReportingEnabled()) return
        // The reporting thread is captured here, before the hop to the IO pool, so the thread
        // details describe it and not the worker.
        val thread = Thread.currentThread()
        val source = CrashJsonSource(
            CrashJsonSource.ThreadState.Crashing(thread),
            CrashJsonSource.ThrowableDescriptor.NonFatal(exception.throwable),
            thread,
        )
        // Level and fingerprint go into the message before the ignore check, so rules can match on
        // them; putOpt leaves out a null fingerprint.
        source.message.put("level", exception.level.severity).putOpt("fingerprint", exception.fingerprint)
        // The grouping JSON holds the full stack trace text and its frame count; it becomes the
        // second argument of matches.
        val grouping = JSONObject()
            .put("original", exception.throwable.stackTraceToString()).put("length", exception.throwable.stackTrace.size)
        if (CrashLocator.ignoredNonFatalsValidator.matches(source.message, grouping)) {
            logDebug("Non-fatal ${exception.throwable.javaClass.name} matches an ignore rule, dropped")
            return
        }
        // Failures in this block go to the SDK's own diagnostics, never back to the host.
        PoolProvider.postIOTask {
            runCatching {
                val state = StateBuilder(context).build()
                // The exception's attributes overwrite existing keys: a state with {"plan":"free"}
                // and an exception attribute plan=pro stores "pro".
                state.setUserAttributes(
                    JSONObject(state.userAttributes ?: "{}")
                        .apply { exception.userAttributes.forEach { (key, value) -> put(key, value) } }.toString(),
                )
                // A null build result throws here and lands in onFailure, so nothing is saved.
                val crash = CrashModel.CrashReportBuilder().build(state, context, true, false)!!
                    .let { FatalCrashReporter.updateCrashForPersisting(it, source) }
                crash.save(context)
                CommonsLocator.getSessionLinker().link(crash, 1)
                // get() blocks this IO task until the report went out, and run() then does the
                // post-send bookkeeping here; with no worker the crash stays saved, unsent.
                CrashLocator.createNetworkWorker()?.send(crash)?.get()?.run()
            }.onFailure { IBGDiagnostics.reportNonFatal(it, "Error while reporting a non-fatal: ${it.message}") }
        }
    }
}
