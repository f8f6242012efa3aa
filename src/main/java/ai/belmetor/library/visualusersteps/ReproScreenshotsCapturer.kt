package ai.belmetor.library.visualusersteps

import ai.belmetor.library.SpansCacheDirectory
import ai.belmetor.library.screenshot.ScreenshotCaptor
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequest
import ai.belmetor.library.util.threading.OrderedExecutorService
import java.io.File
import java.util.concurrent.Callable

/**
 * Gate for the repro screenshots capturing feature.
 *
 * Capture requests are reported as failures to the request listener while no flag is active.
 * After each flag evaluation the current span directory is deleted as a best-effort cleanup
 * when no flags are active.
 */
internal class ReproScreenshotsCapturer(
    private val originalCaptor: () -> ScreenshotCaptor,
    private val savingDirectory: SpansCacheDirectory,
    private val executor: OrderedExecutorService,
) : CaptureGate(), ScreenshotCapturer {

    override val flagSelector: (ReproConfigurationsProvider) -> Boolean =
        ScreenshotsEnabledSelector

    override fun submitJob(job: () -> Unit) {
        // Uses the same key as runJobBlocking so blocking reads go through the same ordered queue
        // as the evaluation jobs.
        executor.execute("repro-screenshots-exec") { job() }
    }

    /**
     * The cast only restores the job's own result type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> runJobBlocking(job: () -> T): T =
        executor.submit("repro-screenshots-exec", Callable { job() }).get() as T

    override fun syncCapturer() = clearSpansCache()

    private fun clearSpansCache() {
        // Keep the cached spans while any flag is still active.
        if (hasActiveIds()) return
        // A null or missing directory is skipped, and runCatching keeps a failed delete from
        // throwing out of the evaluation job.
        runCatching { (savingDirectory.currentSpanDirectory as? File)?.takeIf { it.exists() }?.deleteRecursively() }
    }


    override fun capture(request: ScreenshotRequest) {
        when {
            // While inactive, the listener is told of the failure rather than getting no callback.
            // The captor factory is only called when a capture goes ahead.
            !hasActiveIds() -> request.listener.onCapturingFailure(
                ReproCapturingExceptions.create(
                    "Repro screenshots capturing is disabled for all report types " +
                        "or feature not available",
                ),
            )
            else -> originalCaptor().capture(request)
        }
    }

    private object ScreenshotsEnabledSelector : (ReproConfigurationsProvider) -> Boolean {
        override fun invoke(p: ReproConfigurationsProvider) =
            p.isReproScreenshotsEnabled
    }
}
