package ai.belmetor.commons.snapshot

import ai.belmetor.library.model.State
import java.io.File

/**
 * Captures the SDK state into the current session directory, so an incident found at a later start
 * (a background ANR) can be reported with the state of its own session.
 */
class StateSnapshotCaptor(private val configurations: CaptorConfigurations) :
    AbstractCaptor(configurations.scheduler) {

    override fun getId() = 1

    override fun getCapturingPeriod() = 5L

    override fun capture() {
        if (Thread.currentThread().isInterrupted) return
        val ctx = configurations.ctx ?: return
        val dir = configurations.savingDirectory ?: return
        writeString(snapshotFile(dir), State.getState(ctx).toJson())
    }

    companion object {
        private const val SNAPSHOT_FILE = "snapshot"

        private fun snapshotFile(sessionDir: File) = File(sessionDir, SNAPSHOT_FILE)

        /**
         * The state last captured into [sessionDir].
         *
         * @throws java.io.FileNotFoundException when none was captured there
         */
        @JvmStatic
        fun getStateSnapshot(sessionDir: File): State =
            State().apply { fromJson(snapshotFile(sessionDir).readText()) }
    }
}
