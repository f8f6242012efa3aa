package ai.belmetor.crash.network

import ai.belmetor.commons.logging.logError
import ai.belmetor.commons.metadata.CrashMetadataFactory
import ai.belmetor.commons.metadata.CrashSentCallbackDispatcher
import ai.belmetor.crash.models.CrashModel
import ai.belmetor.crash.models.CrashModel.CrashReportStatus
import ai.belmetor.crash.settings.CrashSettings
import ai.belmetor.crash.utils.CrashUtils
import android.content.Context
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * Sends each crash on [executor]. Once the backend took it, the returned runnable keeps its server
 * token, notes the sync time, tells the host's "crash sent" callback and has the crash's state logs
 * and attachments follow (uploadPendingLogs); without a token there is nowhere to send them, and the
 * crash is synced at once.
 */
internal class CrashReportSenderImpl(
    private val executor: ExecutorService,
    private val context: Context,
    private val networkManager: CrashNetworkManager,
    private val settings: CrashSettings,
) : CrashReportSender {

    override fun send(crash: CrashModel): Future<Runnable> = executor.submit<Runnable> {
        val token = networkManager.reportCrash(crash)
        Runnable {
            crash.temporaryServerToken = token
            store(crash.setStatus(CrashReportStatus.LOGS_READY_TO_BE_UPLOADED).setSynced(token == null))
            settings.lastCrashSyncTime = System.currentTimeMillis()
            CrashSentCallbackDispatcher.onCrashSent(CrashMetadataFactory().fromCrash(crash))
            uploadPendingLogs()
        }
    }

    /**
     * Sends on [executor] the state logs, then the attachments, of each saved crash the backend
     * took; a sent attachment's file is deleted unless another incident still lists it, and a crash
     * whose logs and files all went is marked synced. A failed step stays for the next call (the
     * next start or network activation).
     */
    fun uploadPendingLogs() {
        executor.execute {
            CrashModel.loadUnsynced(context).forEach { crash ->
                runCatching {
                    if (crash.status == CrashReportStatus.LOGS_READY_TO_BE_UPLOADED) {
                        networkManager.uploadLogs(crash)
                        store(crash.setStatus(CrashReportStatus.ATTACHMENTS_READY_TO_BE_UPLOADED))
                    }
                    crash.attachments.filter { File(it.localPath!!).exists() }.forEach {
                        networkManager.uploadAttachment(crash, it)
                        CrashUtils.deleteSentAttachment(context, it.localPath!!, crash.getSavingDirOnDisk(context))
                    }
                    store(crash.setSynced(true))
                }.onFailure { logError("Couldn't send the logs or attachments of crash ${crash.id}", it) }
            }
        }
    }

    private fun store(crash: CrashModel) {
        runCatching {
            CrashModel.clear(crash)
            CrashModel.save(crash, context)
        }.onFailure { logError("Couldn't store the sent crash ${crash.id}", it) }
    }
}
