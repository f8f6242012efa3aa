package ai.belmetor.crash.network

import ai.belmetor.commons.logging.logError
import ai.belmetor.commons.metadata.CrashMetadataFactory
import ai.belmetor.commons.metadata.CrashSentCallbackDispatcher
import ai.belmetor.crash.models.CrashModel
import ai.belmetor.crash.settings.CrashSettings
import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * Sends each crash on [executor]. Once the backend took it, the returned runnable marks the crash
 * as synced, keeps its server token, notes the sync time and tells the host's "crash sent" callback.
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
            crash.setSynced(true)
            runCatching {
                CrashModel.clear(crash)
                CrashModel.save(crash, context)
            }.onFailure { logError("Couldn't store the sent crash ${crash.id}", it) }
            settings.lastCrashSyncTime = System.currentTimeMillis()
            CrashSentCallbackDispatcher.onCrashSent(CrashMetadataFactory().fromCrash(crash))
        }
    }
}
