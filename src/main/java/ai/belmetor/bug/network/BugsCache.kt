package ai.belmetor.bug.network

import ai.belmetor.library.Belmetor
import ai.belmetor.library.util.threading.PoolProvider
import android.content.Context

/**
 * A store of saved bug reports of one kind. start() reads them on the IO pool, then tells the
 * store that the fetch is done.
 */
abstract class BugsCache {
    abstract fun loadBugs(context: Context): List<*>

    abstract fun onFetchCompleted()

    open fun start() {
        PoolProvider.postIOTask {
            val context = Belmetor.getApplicationContext() ?: return@postIOTask
            loadBugs(context)
            onFetchCompleted()
        }
    }
}
