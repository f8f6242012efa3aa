package ai.belmetor.library.networkinterception

import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.fill.Filler
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.internal.sharedpreferences.corePrefFactory
import ai.belmetor.library.featuresflags.configs.FeatureFlagConfigs
import ai.belmetor.library.internal.crossplatform.FeaturesStateManager
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.config.NetworkInterceptionConfigStore
import ai.belmetor.library.networkinterception.config.NetworkInterceptionDefaults
import ai.belmetor.library.networkinterception.config.NetworkInterceptionFeaturesApplier
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegateImpl
import ai.belmetor.library.networkinterception.delegate.Utf8CodePointEvaluator
import ai.belmetor.library.networkinterception.delegate.extract.BodyExtractor
import ai.belmetor.library.networkinterception.delegate.extract.ImmediateInputStreamExtractor
import ai.belmetor.library.networkinterception.delegate.extract.InputStreamExtractor
import ai.belmetor.library.networkinterception.delegate.extract.OutputStreamExtractor
import ai.belmetor.library.networkinterception.delegate.extract.PlainTextInputStreamFactory
import ai.belmetor.library.networkinterception.delegate.extract.PlainTextOutputStreamFactory
import ai.belmetor.library.networkinterception.delegate.validate.BodyPolicy
import ai.belmetor.library.networkinterception.delegate.validate.RequestBodyValidator
import ai.belmetor.library.networkinterception.delegate.validate.ResponseBodyValidator
import ai.belmetor.library.networkinterception.delegate.validate.Utf8BodyValidator
import ai.belmetor.library.networkinterception.dispatch.NetworkLogBroadcaster
import ai.belmetor.library.networkinterception.dispatch.NetworkLogDispatcher
import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiverRegistry
import ai.belmetor.library.networkinterception.externaltrace.RandomIntProvider
import ai.belmetor.library.networkinterception.externaltrace.TimestampProvider
import ai.belmetor.library.networkinterception.externaltrace.W3CExternalTraceIdFactory
import ai.belmetor.library.networkinterception.externaltrace.W3CExternalTraceSanitizer
import ai.belmetor.library.networkinterception.externaltrace.W3CHeadersInjector
import ai.belmetor.library.networkinterception.externaltrace.W3CTraceparentProvider
import ai.belmetor.library.networkinterception.grpc.GrpcProviderImpl
import ai.belmetor.library.networkinterception.invalidate.InvalidatorChain
import ai.belmetor.library.networkinterception.invalidate.RequestHeadersInvalidator
import ai.belmetor.library.networkinterception.model.map.NetworkLogBuilderFiller
import ai.belmetor.library.networkinterception.model.map.NetworkLogJsonMapper
import ai.belmetor.library.networkinterception.model.map.NetworkLogSnapshotMapper
import ai.belmetor.library.networkinterception.okhttp.delegate.OkHttpProviderImpl
import ai.belmetor.library.networkinterception.okhttp.delegate.validate.ContentEncodingValidator
import ai.belmetor.library.networkinterception.okhttp.delegate.validate.StateGatedDelegateValidator
import ai.belmetor.library.networkinterception.sanitization.BodySizeLimitSanitizer
import ai.belmetor.library.networkinterception.sanitization.ConfigurableBuilderSanitizer
import ai.belmetor.library.networkinterception.sanitization.InstabugUrlSanitizer
import ai.belmetor.library.networkinterception.sanitization.ListenerSnapshotSanitizer
import ai.belmetor.library.networkinterception.sanitization.MaskingLogSanitizer
import ai.belmetor.library.networkinterception.sanitization.NetworkBodySanitizer
import ai.belmetor.library.networkinterception.sanitization.ReportingNetworkLogSanitizer
import ai.belmetor.library.networkinterception.urlconnection.HttpUrlConnectionFactory
import ai.belmetor.library.networkinterception.urlconnection.HttpsUrlConnectionFactory
import ai.belmetor.library.networkinterception.urlconnection.delegate.UrlConnectionProviderImpl
import ai.belmetor.library.networkinterception.urlconnection.delegate.validate.ConfigGatedValidator
import ai.belmetor.library.networkinterception.urlconnection.delegate.validate.SecondConfigGatedValidator
import ai.belmetor.library.networkv2.utils.IBGDomainProvider
import ai.belmetor.library.sanitize.CompositeSanitizer
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.sanitize.Validator
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator
import ai.belmetor.library.util.threading.KeyedExecutorService
import ai.belmetor.library.util.threading.PoolProvider
import ai.belmetor.library.util.weakRetryLazy

import java.util.LinkedHashSet
import java.util.concurrent.ExecutorService

import kotlin.Lazy

/**
 * Wiring for network interception. The config store, dispatcher and log bucket use Kotlin's lazy,
 * so each is built once. The other holders use weakRetryLazy. The get and create functions that
 * have no holder build a new object on every call.
 */
internal object NetworkInterceptionModule {
    fun getLogProcessor(): NetworkLogProcessor = logProcessorLazy.value

    @JvmStatic
    fun getLogDispatcher(): NetworkLogDispatcher = getDispatcher()

    @JvmStatic
    fun getLogReceiverRegistry(): NetworkLogReceiverRegistry = getDispatcher()

    fun getInterceptorDelegate(): NetworkInterceptorDelegate = interceptorDelegateLazy.value

    fun getUrlConnectionDelegate(): NetworkInterceptorDelegate = urlConnectionDelegateLazy.value

    fun getOkHttpDelegate(): NetworkInterceptorDelegate = okHttpDelegateLazy.value

    fun getUrlConnectionFactory(): ParameterizedFactory = urlConnectionFactoryLazy.value

    fun getOkHttpFactory(): ParameterizedFactory = okHttpFactoryLazy.value

    fun getGrpcProvider(): Provider = grpcProviderLazy.value

    fun createOkHttpProvider(): Provider = OkHttpProviderImpl()

    /**
     * Each call builds a new sanitizer holding the masked keys as they are at this moment. A later
     * config change reaches only sanitizers created after it.
     */
    @JvmStatic
    fun createMaskingSanitizer(): Sanitizer = MaskingLogSanitizer(maskedHeaderKeys, maskedQueryKeys)

    @JvmStatic
    fun createDefaultSanitizer(): Sanitizer = ReportingNetworkLogSanitizer()

    /**
     * Builds a new wrapper on each call. It is called only when the log processor is built.
     */
    private fun getExecutor(): ExecutorService {
        return KeyedExecutorService(
            "V2NetworkInterception",
            PoolProvider.getInstance().orderedExecutor,
        )
    }

    @JvmStatic
    private fun getDispatcher(): NetworkLogBroadcaster = dispatcherLazy.value

    @JvmStatic
    fun getConfigurationProvider(): IBGNetworkInterceptionConfigurationProvider = configurationProviderLazy.value

    /**
     * Returns a new RequestBodyValidator on every call, whereas the response validator is held in
     * cachedValidatorLazy.
     */
    private fun getBasicValidator(): BodyPolicy = RequestBodyValidator(getConfigurationProvider())

    private fun getCachedValidator(): BodyPolicy = cachedValidatorLazy.value

    private fun getOkHttpValidator(): BodyPolicy =
        StateGatedDelegateValidator(
            delegate = getBasicValidator(),
            configurationProvider = getConfigurationProvider(),
        )

    private fun getOkHttpConnectionValidator(): BodyPolicy =
        ContentEncodingValidator(
            configurationProvider = getConfigurationProvider(),
        )

    private fun getInvalidator(): RequestHeadersInvalidator = invalidatorLazy.value

    /**
     * All three extractors read in chunks of 64. Each gets its own Utf8CodePointEvaluator, because
     * createValidationRules builds a new one per call.
     */
    private fun getInputExtractor(): BodyExtractor =
        InputStreamExtractor(
            streamFactory =
                PlainTextInputStreamFactory(
                    getConfigurationProvider(),
                    chunkSize = 64,
                    validationRules = createValidationRules(),
                ),
        )

    private fun getOutputExtractor(): BodyExtractor =
        OutputStreamExtractor(
            streamFactory =
                PlainTextOutputStreamFactory(
                    getConfigurationProvider(),
                    chunkSize = 64,
                    validationRules = createValidationRules(),
                ),
        )

    private fun getBodyExtractor(): BodyExtractor =
        ImmediateInputStreamExtractor(
            chunkSize = 64,
            configurationProvider = getConfigurationProvider(),
            validator = createValidator(),
        )

    /**
     * One store for the whole process, created on first use by Kotlin's thread-safe lazy. Every
     * component here reads this same instance, so a config change is seen by all of them.
     */
    private val configurationProviderLazy: Lazy<IBGNetworkInterceptionConfigurationProvider> =
        lazy {
            NetworkInterceptionConfigStore(
                preferences = corePrefFactory(),
            )
        }

    /**
     * Both getLogDispatcher and getLogReceiverRegistry return this one broadcaster, so receivers
     * added through the registry see logs sent through the dispatcher. The two default receivers
     * are added once, when it is first built.
     */
    private val dispatcherLazy: Lazy<NetworkLogBroadcaster> =
        lazy {
            NetworkLogBroadcaster().apply {
                addReceiver(CoreServiceLocator.dataHubNetworkLogReceiver)
                addReceiver(SessionReplayLocator.createNetworkLogReceiver())
            }
        }

    /**
     * Built once and reused as the URL-connection delegate's connection check.
     */
    private val cachedValidatorLazy: Lazy<BodyPolicy> =
        weakRetryLazy {
            ResponseBodyValidator(getConfigurationProvider())
        }

    private val invalidatorLazy: Lazy<RequestHeadersInvalidator> =
        weakRetryLazy {
            InvalidatorChain(
                invalidators =
                    listOf(
                        createExternalTraceInvalidator(),
                    ),
            )
        }

    /**
     * One extractor instance serves as both header and body extractor here. The URL-connection
     * delegate instead uses separate output and input extractors.
     */
    private val interceptorDelegateLazy: Lazy<NetworkInterceptorDelegate> =
        weakRetryLazy {
            val bodyExtractor = getBodyExtractor()
            NetworkInterceptorDelegateImpl(
                invalidator = getInvalidator(),
                interceptorDelegateValidator = getOkHttpValidator(),
                connectionValidator = getOkHttpConnectionValidator(),
                headerExtractor = bodyExtractor,
                bodyExtractor = bodyExtractor,
            )
        }

    private val urlConnectionDelegateLazy: Lazy<NetworkInterceptorDelegate> =
        weakRetryLazy {
            NetworkInterceptorDelegateImpl(
                invalidator = getInvalidator(),
                interceptorDelegateValidator =
                    ConfigGatedValidator(
                        delegate = getBasicValidator(),
                        configurationProvider = getConfigurationProvider(),
                    ),
                connectionValidator =
                    SecondConfigGatedValidator(
                        delegate = getCachedValidator(),
                        configurationProvider = getConfigurationProvider(),
                    ),
                headerExtractor = getOutputExtractor(),
                bodyExtractor = getInputExtractor(),
            )
        }

    /**
     * Only the header invalidator is set. With all validators and extractors null, this delegate
     * has none of the body handling the other two have.
     */
    private val okHttpDelegateLazy: Lazy<NetworkInterceptorDelegate> =
        weakRetryLazy {
            NetworkInterceptorDelegateImpl(
                invalidator = getInvalidator(),
                interceptorDelegateValidator = null,
                connectionValidator = null,
                headerExtractor = null,
                bodyExtractor = null,
            )
        }

    /**
     * Each factory gets its own UrlConnectionProviderImpl instance.
     */
    private val urlConnectionFactoryLazy: Lazy<ParameterizedFactory> =
        weakRetryLazy {
            HttpUrlConnectionFactory(createUrlConnectionProvider())
        }

    private val okHttpFactoryLazy: Lazy<ParameterizedFactory> =
        weakRetryLazy {
            HttpsUrlConnectionFactory(createUrlConnectionProvider())
        }

    private val grpcProviderLazy: Lazy<Provider> =
        weakRetryLazy {
            GrpcProviderImpl()
        }

    @JvmStatic
    fun getLogProvider(): NetworkLogListenerProvider = logProviderLazy.value

    @JvmStatic
    fun createLogger(): NetworkLogListenerRegistrar = NetworkLogListenerRegistrar(getLogProvider())

    /**
     * Recomputed on every read, so each caller gets the keys in the current configuration. Keys
     * are lowercased and merged into one insertion-ordered set, defaults first. For example,
     * "Token" and "token" end up as a single entry, "token".
     */
    private val maskedHeaderKeys: Set<String>
        get() =
            LinkedHashSet<String>().apply {
                NetworkInterceptionDefaults.defaultKeys()
                    .forEach {
                        add(it.lowercase())
                    }
                getConfigurationProvider().autoMaskingBEHeaderKeys
                    .forEach {
                        add(it.lowercase())
                    }
            }.toSet()

    /**
     * Same merge as maskedHeaderKeys, but taken from the query-key list.
     */
    private val maskedQueryKeys: Set<String>
        get() =
            LinkedHashSet<String>().apply {
                NetworkInterceptionDefaults.defaultKeys()
                    .forEach {
                        add(it.lowercase())
                    }
                getConfigurationProvider().autoMaskingBEQueryKeys
                    .forEach {
                        add(it.lowercase())
                    }
            }

    private fun createFiller(): Filler = NetworkLogBuilderFiller()

    private fun createResponseMapper(): Mapper = NetworkLogSnapshotMapper()

    @JvmStatic
    fun createLogMapper(): Mapper = NetworkLogJsonMapper()

    /**
     * Reads the bucket's listener when invoked rather than when this provider is created.
     */
    @JvmStatic
    fun createLogListenerProvider(): Provider = Provider { getLogProvider().listener }

    private fun createExternalTraceInvalidator(): RequestHeadersInvalidator {
        return W3CHeadersInjector(
            traceIdFactory =
                W3CExternalTraceIdFactory(
                    configurationProvider = getConfigurationProvider(),
                    traceparentProvider =
                        W3CTraceparentProvider(
                            timestampProvider = TimestampProvider(),
                            randomIntProvider = RandomIntProvider(),
                        ),
                ),
        )
    }

    /**
     * A single bucket backs getLogProvider, createLogger and createLogListenerProvider, so all of
     * them act on the same instance.
     */
    private val logProviderLazy: Lazy<NetworkLogListenerProvider> =
        lazy {
            NetworkLogBucket()
        }

    private val logProcessorLazy: Lazy<NetworkLogProcessor> =
        weakRetryLazy {
            NetworkLogProcessorImpl(
                configurationProvider = getConfigurationProvider(),
                sanitizer = createSanitizer(),
                dispatcher = getLogDispatcher(),
                executor = getExecutor(),
            )
        }

    private fun createUrlConnectionProvider(): Provider = UrlConnectionProviderImpl()

    /**
     * A new applier on every call, bound to the shared configuration store.
     */
    @JvmStatic
    fun createFeatureFlagsConfig(): FeatureFlagConfigs {
        return NetworkInterceptionFeaturesApplier(
            configProvider = getConfigurationProvider(),
            featuresStateManager = FeaturesStateManager,
        )
    }

    /**
     * Builds a fresh chain on every call. A null result from this chain makes
     * NetworkLogProcessorImpl drop the log instead of dispatching it.
     */
    private fun createSanitizer(): Sanitizer {
        return CompositeSanitizer()
            .apply {
                add(
                    InstabugUrlSanitizer(
                        blackListHost =
                            setOf(
                                IBGDomainProvider.getInstabugDomain(),
                                IBGDomainProvider.getAPMDomain(),
                            ),
                        configurationProvider = getConfigurationProvider(),
                    ),
                )
                // This builds its own W3CExternalTraceIdFactory, separate from the one in
                // createExternalTraceInvalidator. The two share only the configuration store.
                add(
                    W3CExternalTraceSanitizer(
                        configurationProvider = getConfigurationProvider(),
                        traceIdFactory =
                            W3CExternalTraceIdFactory(
                                configurationProvider = getConfigurationProvider(),
                                traceparentProvider =
                                    W3CTraceparentProvider(
                                        timestampProvider = TimestampProvider(),
                                        randomIntProvider = RandomIntProvider(),
                                    ),
                            ),
                    ),
                )
                // Both key sets are read once here, when this chain is built, not on each log.
                add(
                    ConfigurableBuilderSanitizer(
                        headerKeys = maskedHeaderKeys,
                        queryParams = maskedQueryKeys,
                        configurationProvider = getConfigurationProvider(),
                    ),
                )
                add(
                    BodySizeLimitSanitizer(
                        configurationProvider = getConfigurationProvider(),
                    ),
                )
                // The listener provider looks up the bucket's listener on every call, so a
                // listener set after this chain is built is still used.
                add(
                    ListenerSnapshotSanitizer(
                        logListenerProvider = createLogListenerProvider(),
                        responseMapper = createResponseMapper(),
                        builderFiller = createFiller(),
                        configurationProvider = getConfigurationProvider(),
                    ),
                )
                add(
                    NetworkBodySanitizer(
                        configurationProvider = getConfigurationProvider(),
                    ),
                )
            }
    }

    private fun createValidator(): Validator<ByteArray> =
        Utf8BodyValidator(
            validationRules = createValidationRules(),
        )

    private fun createValidationRules(): Utf8CodePointEvaluator = Utf8CodePointEvaluator()
}
