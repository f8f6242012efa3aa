package ai.belmetor.library.visualusersteps

/**
 * Gate that tracks which repro configurations currently enable a capturing feature.
 *
 * Subclasses implement a single-thread execution model by providing:
 * - [submitJob]: fire-and-forget task submission to the capturer's executor
 * - [runJobBlocking]: synchronous task execution returning a result
 *
 * The gate delegates policy decisions to subclasses via:
 * - [syncCapturer]: called after each flag evaluation to flush or keep cached state
 * - [hasActiveIds]: lets subclasses add additional activation conditions
 *
 * Flag evaluation flow:
 * 1. [evaluate] is called with the current configurations provider.
 * 2. [CaptureGateEvaluator] is submitted to the capturer's thread.
 * 3. The evaluator registers/unregisters the provider's auth id in [activeCaptureIds] based on the flag value.
 * 4. [syncCapturer] lets each subclass apply its own cleanup policy.
 *
 * Note: [addId]/[removeId] are only called from within jobs submitted via [submitJob].
 *
 * [isAuthorized] relies on [runJobBlocking] to read the gate state from arbitrary threads.
 */
internal abstract class CaptureGate : ReproCapturingProxy {

    /**
     * Plain, unsynchronized set: it is changed only inside jobs run through submitJob and read
     * through runJobBlocking, so it relies on the subclass running those jobs one at a time on one
     * thread.
     */
    private val activeCaptureIds: MutableSet<Int> = mutableSetOf()

    private fun addId(id: Int) {
        // Repeated enabled evaluations for one id leave a single entry, so one disabled evaluation
        // is enough to remove it.
        if (id in activeCaptureIds) return
        activeCaptureIds += id
    }

    private fun removeId(id: Int) {
        // Removing an id that was never registered does nothing.
        if (id !in activeCaptureIds) return
        activeCaptureIds -= id
    }

    /**
     * Returns `true` if any flag is currently active for this gate.
     * Subclasses may override to add additional activation conditions.
     */
    protected open fun hasActiveIds(): Boolean = activeCaptureIds.isNotEmpty()

    /** Returns the flag-reading selector for this gate. */
    protected abstract val flagSelector: (ReproConfigurationsProvider) -> Boolean

    abstract fun submitJob(job: () -> Unit)

    abstract fun <T> runJobBlocking(job: () -> T): T

    /**
     * Applies any side-effects required after a flag evaluation.
     * Called synchronously from within the evaluation job.
     *
     * For screenshots: deletes the current span directory when no flags are active (best-effort).
     * For user-steps: creates or cleans up the [ReproStepsCaptor] depending on active flags.
     */
    protected abstract fun syncCapturer()

    /**
     * Non-blocking entry point for a flag evaluation.
     * Delegates to [CaptureGateEvaluator] so the evaluation runs on the capture thread.
     */
    override fun evaluate(configProvider: ReproConfigurationsProvider) {
        // Returns at once; the flag is read when the job runs, so the provider's state at that
        // moment is what counts, not its state at call time.
        submitJob(CaptureGateEvaluator(configProvider, this))
    }

    /**
     * Blocks the caller until the read runs on the capture thread, behind jobs already submitted
     * to it.
     */
    override fun isAuthorized(): Boolean = runJobBlocking { hasActiveIds() }


    private class CaptureGateEvaluator(
        private val provider: ReproConfigurationsProvider,
        private val gate: CaptureGate,
    ) : () -> Unit {
        override fun invoke() {
            val enabled = gate.flagSelector(provider)
            val id = provider.reproProxyAuthId
            // Each provider is keyed by its reproProxyAuthId, and the gate stays active while any
            // id remains. Example: ids 1 and 2 enabled, then 1 disabled, leaves {2}, so the gate
            // is still active.
            if (enabled) gate.addId(id) else gate.removeId(id)
            // Runs after the set is updated, so the subclass policy sees the result of this
            // evaluation.
            gate.syncCapturer()
        }
    }
}
