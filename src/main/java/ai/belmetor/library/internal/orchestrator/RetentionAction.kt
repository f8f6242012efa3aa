package ai.belmetor.library.internal.orchestrator

import ai.belmetor.library.internal.dataretention.files.FilesRetention
import ai.belmetor.library.util.BelmetorSDKLogger

/**
 * Deletes the files that each retention of the policy selects.
 */
class RetentionAction(private val policy: List<FilesRetention>) : Action {
    override fun run() {
        policy.forEach { retention ->
            retention.getFiles().forEach { file ->
                if (!file.delete()) {
                    BelmetorSDKLogger.w("BELMETOR-Core", "Couldn't delete ${retention.getCategory()} file ${file.name}")
                }
            }
        }
    }
}
