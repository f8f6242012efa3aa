/*
 * Adapts request callbacks so that success or failure only stores a Runnable in a future instead
 * of running the handler. Whoever reads the future chooses when and on which thread the deferred
 * handler runs.
 */
package ai.belmetor.library.networkv2.request

import ai.belmetor.library.util.threading.SimpleCompletableFuture
import java.util.concurrent.Future

// Completes the future with a Runnable that runs the deferred callback instead of invoking it directly
internal abstract class DeferredCallBack<T, K>(private val future: SimpleCompletableFuture<Runnable> = SimpleCompletableFuture()) : Request.Callbacks<T, K>, Future<Runnable> by future {

    abstract fun deferredOnSucceeded(response:T?)

    abstract fun deferredOnFailed(error:K?)
    final override fun onFailed(error:K?) {
        future.complete(Runnable { deferredOnFailed(error) })
    }


     final override fun onSucceeded(response:T?) {
        future.complete(Runnable { deferredOnSucceeded(response) })
    }

    /**
     * Releases anyone waiting on the future when neither callback fired, using a no-op by default.
     * Does nothing if a result is already set.
     */
    fun completeIfNotCompleted(runnable: Runnable = Runnable {}){
        if (!isDone)
            future.complete(runnable)
    }
}
