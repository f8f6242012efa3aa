package ai.belmetor.bug.network

import ai.belmetor.bug.model.Bug
import ai.belmetor.library.Belmetor
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.threading.PoolProvider
import android.content.Context

/**
 * A store of saved bug reports of one kind. start() reads them and sends each one, one store after
 * the other on one ordered IO queue, then tells the store that the fetch is done. A report that
 * fails to go stays for the next start.
 */
abstract class BugsCache {
    abstract fun loadBugs(context: Context): List<*>

    abstract fun onFetchCompleted()

    open fun start() {
        PoolProvider.postOrderedIOTask(UPLOAD_QUEUE) {
            val context = Belmetor.getApplicationContext() ?: return@postOrderedIOTask
            loadBugs(context).filterIsInstance<Bug>().forEach { bug ->
                runCatching { BugUploader().upload(context, bug) }
                    .onFailure { BelmetorSDKLogger.e("BELMETOR-BR", "Couldn't send bug ${bug.id}", it) }
            }
            onFetchCompleted()
        }
    }

    private companion object {
        const val UPLOAD_QUEUE = "bugs_upload"
    }
}
