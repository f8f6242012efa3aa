/*
 * Builds the network interception pipeline and exposes it as a single lazily created manager. The
 * manager is a NetworkLogReceiverRegistrar that gets the receiver registry and an
 * AsyncNetworkLogReceiver through lambdas. Each receiver writes to a NetworkLogRepository, which
 * is assembled from a model factory, a filler and an attributes provider. One executor is shared
 * by the registrar and every receiver it creates. The private factory functions build fresh
 * objects on each call, so only the executor and the manager are cached.
 */
package ai.belmetor.apm.networkinterception.v2.di

import ai.belmetor.apm.common.concurrent.ApmExecutor
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.networkinterception.v2.AsyncNetworkLogReceiver
import ai.belmetor.apm.networkinterception.v2.NetworkInterceptionManager
import ai.belmetor.apm.networkinterception.v2.NetworkInterceptionSettings
import ai.belmetor.apm.networkinterception.v2.NetworkLogReceiverRegistrar
import ai.belmetor.apm.networkinterception.v2.NetworkLogRepository
import ai.belmetor.apm.networkinterception.v2.attribute.NetworkTraceAttributesProvider
import ai.belmetor.apm.networkinterception.v2.attribute.TraceAttribute
import ai.belmetor.apm.networkinterception.v2.attribute.TraceAttributeSanitizer
import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.apm.networkinterception.NetworkLogMapper
import ai.belmetor.apm.networkinterception.v2.latencyspans.LatencySpansMapper
import ai.belmetor.apm.networkinterception.v2.latencyspans.TimeCaptureCollector
import ai.belmetor.apm.networkinterception.v2.map.APMNetworkLogFactory
import ai.belmetor.apm.networkinterception.v2.map.ApmNetworkLogFiller
import ai.belmetor.library.fill.Filler
import ai.belmetor.library.networkinterception.NetworkInterceptionExternalServiceLocator
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.util.threading.PoolProvider
import java.util.concurrent.Executor

internal object NetworkInterceptionModule {
    /**
     * Created on first access; it runs on the pool's ordered executor.
     */
    private val executorLazy = lazy { ApmExecutor("APMNetworkLog", orderedExecutor = PoolProvider.getInstance().orderedExecutor) }
    private val executor: Executor
        get() = executorLazy.value

    /**
     * The ServiceLocator class object is the lock for this lazy, so concurrent first calls to
     * getManager build the registrar only once.
     */
    private val managerLazy: Lazy<NetworkInterceptionManager> = lazy(ServiceLocator.getServiceLocatorClass()) {
        NetworkLogReceiverRegistrar(
            receiverProvider = {
                AsyncNetworkLogReceiver(
                    executor = executor,
                    repository = createRepository(),
                )
            },
            receiverRegistryProvider = { NetworkInterceptionExternalServiceLocator.networkLogReceiverRegistry },
            executor = executor,
            configurations = createSettings(),
        )
    }

    @JvmStatic
    fun getManager(): NetworkInterceptionManager = managerLazy.value

    private fun createSettings() = NetworkInterceptionSettings(
        apmConfigurations = ServiceLocator.getConfigurationProvider(),
        networkConfiguration = NetworkInterceptionExternalServiceLocator.configurationProvider,
    )

    /**
     * Attributes are checked against a key length limit of 30 and a value length limit of 60.
     */
    private fun createSanitizer(): Sanitizer<TraceAttribute> {
        return TraceAttributeSanitizer(
            logger = ServiceLocator.getInternalLogger(),
            maxKeyLength = 30,
            maxValueLength = 60,
        )
    }

    private fun createAttributesProvider() = NetworkTraceAttributesProvider(
        handlerProvider = { ServiceLocator.getAttributesHandler() },
        mapper = NetworkLogMapper(),
        sanitizer = createSanitizer(),
        configuration = ServiceLocator.getConfigurationProvider(),
    )

    private fun createFiller(): Filler<APMNetworkLog, NetworkLogModel> {
        // The collector turns a call's OkHttp events into a 16-slot marker array, and
        // LatencySpansMapper turns that array into the latency spans JSON string.
        val events = TimeCaptureCollector()

        return ApmNetworkLogFiller(
            okHttpEventMapper = events,
            okHttpLatencySpansMapper = LatencySpansMapper(),
            sessionHandler = ServiceLocator.getSessionHandler(),
        )
    }

    /**
     * The factory and the filler each get the session handler from ServiceLocator.
     */
    private fun createRepository() = NetworkLogRepository(
        modelFactory = APMNetworkLogFactory(ServiceLocator.getSessionHandler()),
        modelFiller = createFiller(),
        attributesProvider = createAttributesProvider(),
        handler = ServiceLocator.getNetworkLogHandler(),
    )
}
