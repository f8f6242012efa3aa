/*
 * Lazily builds one shared network log repository and creates OkHttp event listeners that use it.
 * The repository is built under the interceptors service locator's lock, which it shares with that
 * locator.
 */
package ai.belmetor.library.di

import ai.belmetor.apm.di.InterceptorsServiceLocator
import ai.belmetor.library.apm_network_log_repository.NetworkLogRepository
import ai.belmetor.library.apm_network_log_repository.NetworkLogRepositoryImpl
import ai.belmetor.library.apm_okhttp_event_listener.EventCaptor
import ai.belmetor.library.apm_okhttp_event_listener.LatencySpansJsonMapper
import ai.belmetor.library.apm_okhttp_event_listener.NetworkLatencySpansListener

internal object NetworkLogDi {

    /**
     * Volatile so that the unlocked first read sees a repository that another thread has fully
     * published.
     */
    @Volatile
    private var repository: NetworkLogRepository? = null

    @JvmStatic
    fun getRepository(): NetworkLogRepository =
        repository ?: synchronized(
            InterceptorsServiceLocator.apmServiceLocatorLock
        ) {
            // Checked again inside the lock, so threads that raced past the first null check reuse
            // the stored instance instead of building a second one.
            repository
                ?: NetworkLogRepositoryImpl(
                    sanitizerProvider = InterceptorsServiceLocator::okHttpSanitizer
                ).also {
                    repository = it
                }
        }

    /**
     * Each call returns a new listener, but every listener shares the single repository.
     */
    @JvmStatic
    fun createOkHttpEventListener(): ai.belmetor.library.apm_okhttp_event_listener.EventCaptor =
        NetworkLatencySpansListener(
            networkLogExecutor = InterceptorsServiceLocator::postNetworkLoggingTask,
            networkLatencySpansMapper = LatencySpansJsonMapper(),
            networkLogRepository = getRepository()
        )

}
