/*
 * Wires the network interception pipeline together as a service locator: the configuration store,
 * log dispatcher, body validators and extractors, trace header injectors, per-client interceptor
 * delegates and the log processor are built on demand and handed out through getters. Shared
 * pieces sit behind lazy or weakRetryLazy holders, while the create helpers and the getters with
 * no holder build a new object on every call. Logs handed to the processor are sanitized through a
 * composite chain on a keyed executor and then passed to a broadcaster that fans them out to the
 * receivers attached when it was built. Many components take the same configuration store
 * instance, so that store is the state they share.
 */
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
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot
import ai.belmetor.library.model.NetworkLog
import ai.belmetor.library.networkinterception.model.NetworkLogModel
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
import ai.belmetor.library.networkinterception.urlconnection.HttpUrlConnectionWrapper
import ai.belmetor.library.networkinterception.urlconnection.HttpsUrlConnectionWrapper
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

import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.util.LinkedHashSet
import org.json.JSONObject
import java.util.concurrent.ExecutorService

import kotlin.Lazy

/**
 * Property initializers run in declaration order the first time the object is touched; the plain
 * lazy holders defer their bodies until their value is first read.
 */
internal object NetworkInterceptionModule {
    /**
     * The first build of the processor also builds the configuration store, the broadcaster with
     * its two receivers, and a complete sanitizer chain.
     */
    fun getLogProcessor(): NetworkLogProcessor = logProcessorLazy.value

    /**
     * This getter and getLogReceiverRegistry return the same NetworkLogBroadcaster instance, seen
     * through two different interfaces.
     */
    @JvmStatic
    fun getLogDispatcher(): NetworkLogDispatcher = getDispatcher()

    @JvmStatic
    fun getLogReceiverRegistry(): NetworkLogReceiverRegistry = getDispatcher()

    /**
     * Request and response bodies share one ImmediateInputStreamExtractor; request headers go
     * through the state-gated validator and response headers through the content-encoding
     * validator.
     */
    fun getInterceptorDelegate(): NetworkInterceptorDelegate<Any, Any> = interceptorDelegateLazy.value

    /**
     * Request bodies are taken through output-stream extraction and response bodies through
     * input-stream extraction, and each side has its own config-gated validator.
     */
    fun getUrlConnectionDelegate(): NetworkInterceptorDelegate<Any, Any> = urlConnectionDelegateLazy.value

    /**
     * This delegate gets only the shared request header invalidator; every validator and extractor
     * slot is null.
     */
    fun getOkHttpDelegate(): NetworkInterceptorDelegate<Any, Any> = okHttpDelegateLazy.value

    /**
     * Maps a (URL, URLConnection) pair to an HTTP wrapper or null, using its own
     * UrlConnectionProviderImpl.
     */
    fun getUrlConnectionFactory(): ParameterizedFactory<HttpUrlConnectionWrapper?, Pair<URL, URLConnection>> = urlConnectionFactoryLazy.value

    /**
     * Maps the same kind of pair to an HTTPS wrapper or null, using a separate
     * UrlConnectionProviderImpl from the HTTP factory.
     */
    fun getOkHttpFactory(): ParameterizedFactory<HttpsUrlConnectionWrapper?, Pair<URL, URLConnection>> = okHttpFactoryLazy.value

    /**
     * Returns the held gRPC provider, unlike createOkHttpProvider, which builds a new provider on
     * each call.
     */
    fun getGrpcProvider(): Provider<NetworkInterceptorDelegate<Any, Any>> = grpcProviderLazy.value

    fun createOkHttpProvider(): Provider<NetworkInterceptorDelegate<InputStream, InputStream>> = OkHttpProviderImpl()

    /**
     * The delegates the other interception clients (OkHttp, gRPC, cross-platform) reach through
     * [NetworkInterceptionExternalServiceLocator].
     */
    object DelegateProviders {
        // Forwards to the module's held processor, so these callers and the module share the same
        // instance.
        @JvmStatic
        fun getNetworkLogProcessor(): NetworkLogProcessor = getLogProcessor()

        @JvmStatic
        fun getGrpcDelegateProvider(): Provider<NetworkInterceptorDelegate<Any, Any>> = getGrpcProvider()

        // Each call builds a new OkHttpProviderImpl; nothing is cached.
        @JvmStatic
        fun getOkHttpDelegateProvider(): Provider<NetworkInterceptorDelegate<InputStream, InputStream>> =
            createOkHttpProvider()
    }

    /**
     * The key sets are computed when this is called, from the defaults plus the configured keys,
     * so configuration changes made later are not reflected in the returned sanitizer.
     */
    @JvmStatic
    fun createMaskingSanitizer(): Sanitizer<NetworkLog> = MaskingLogSanitizer(maskedHeaderKeys, maskedQueryKeys)

    /**
     * Operates on a built NetworkLogModel rather than on the builder, and it is not part of the
     * chain that createSanitizer assembles.
     */
    @JvmStatic
    fun createDefaultSanitizer(): Sanitizer<NetworkLogModel> = ReportingNetworkLogSanitizer()

    /**
     * Each call wraps the pool's ordered executor in a new KeyedExecutorService; only
     * logProcessorLazy calls it, so one is made for each processor build.
     */
    private fun getExecutor(): ExecutorService {
        return KeyedExecutorService(
            "V2NetworkInterception",
            PoolProvider.getInstance().orderedExecutor,
        )
    }

    @JvmStatic
    private fun getDispatcher(): NetworkLogBroadcaster = dispatcherLazy.value

    /**
     * Returns the single preferences-backed store that most components below read their settings
     * from.
     */
    @JvmStatic
    fun getConfigurationProvider(): IBGNetworkInterceptionConfigurationProvider = configurationProviderLazy.value

    /**
     * Builds a new RequestBodyValidator on each call; the gated validators below wrap it instead
     * of sharing one.
     */
    private fun getBasicValidator(): BodyPolicy = RequestBodyValidator(getConfigurationProvider())

    /**
     * The held ResponseBodyValidator is used only on the response side of the URL connection
     * delegate.
     */
    private fun getCachedValidator(): BodyPolicy = cachedValidatorLazy.value

    /**
     * Wraps a new basic request validator in a state gate and serves only as the request header
     * validator of the interceptor delegate.
     */
    private fun getOkHttpValidator(): BodyPolicy =
        StateGatedDelegateValidator(
            delegate = getBasicValidator(),
            configurations = getConfigurationProvider(),
        )

    /**
     * Serves only as the response header validator of the interceptor delegate, and it does not
     * wrap the basic validator.
     */
    private fun getOkHttpConnectionValidator(): BodyPolicy =
        ContentEncodingValidator(
            configurations = getConfigurationProvider(),
        )

    /**
     * The three delegates all receive this invalidator from the same holder.
     */
    private fun getInvalidator(): RequestHeadersInvalidator = invalidatorLazy.value

    /**
     * Because of erasure the cast to BodyExtractor<Any> cannot fail here, so a body of the wrong
     * type fails only when the extractor uses it; every call builds a new factory and evaluator.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getInputExtractor(): BodyExtractor<Any> =
        InputStreamExtractor(
            streamWrapperFactory =
                PlainTextInputStreamFactory(
                    getConfigurationProvider(),
                    maxBodySize = 64,
                    utf8CodePointEvaluator = createValidationRules(),
                ),
        ) as BodyExtractor<Any>

    /**
     * Mirrors the input extractor for request bodies written through an output stream, with the
     * same maxBodySize of 64 and its own evaluator.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getOutputExtractor(): BodyExtractor<Any> =
        OutputStreamExtractor(
            streamWrapperFactory =
                PlainTextOutputStreamFactory(
                    getConfigurationProvider(),
                    maxBodySize = 64,
                    utf8CodePointEvaluator = createValidationRules(),
                ),
        ) as BodyExtractor<Any>

    /**
     * Samples up to maxSampleBytes and checks the sample with a new UTF-8 validator; one instance
     * serves both sides of the interceptor delegate.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getBodyExtractor(): BodyExtractor<Any> =
        ImmediateInputStreamExtractor(
            maxSampleBytes = 64,
            configurations = getConfigurationProvider(),
            plainTextValidator = createValidator(),
        ) as BodyExtractor<Any>

    /**
     * Kotlin's default lazy is synchronized, so a single store is built and kept for the life of
     * the process.
     */
    private val configurationProviderLazy: Lazy<IBGNetworkInterceptionConfigurationProvider> =
        lazy {
            NetworkInterceptionConfigStore(
                preferencesPropertyFactory = corePrefFactory(),
            )
        }

    /**
     * Receivers are attached inside the initializer, so any caller that gets the broadcaster finds
     * both already attached.
     */
    private val dispatcherLazy: Lazy<NetworkLogBroadcaster> =
        lazy {
            NetworkLogBroadcaster().apply {
                // The data hub receiver is read from CoreServiceLocator only once, at this first
                // build.
                addReceiver(CoreServiceLocator.dataHubNetworkLogReceiver)
                // Session replay gets a receiver created for this broadcaster at its first build.
                addReceiver(SessionReplayLocator.createNetworkLogReceiver())
            }
        }

    private val cachedValidatorLazy: Lazy<BodyPolicy> =
        weakRetryLazy {
            ResponseBodyValidator(getConfigurationProvider())
        }

    /**
     * The chain has exactly one member, the W3C header injector, so a new request header
     * invalidator must be added to this list.
     */
    private val invalidatorLazy: Lazy<RequestHeadersInvalidator> =
        weakRetryLazy {
            InvalidatorChain(
                invalidators =
                    listOf(
                        createExternalTraceInvalidator(),
                    ),
            )
        }

    private val interceptorDelegateLazy: Lazy<NetworkInterceptorDelegate<Any, Any>> =
        weakRetryLazy {
            // One instance goes into both the request and the response slots, so the two sides
            // share whatever state it keeps.
            val bodyExtractor = getBodyExtractor()
            NetworkInterceptorDelegateImpl(
                requestHeadersInvalidators = getInvalidator(),
                requestHeadersValidator = getOkHttpValidator(),
                responseHeadersValidator = getOkHttpConnectionValidator(),
                requestBodyExtractor = bodyExtractor,
                responseBodyExtractor = bodyExtractor,
            )
        }

    private val urlConnectionDelegateLazy: Lazy<NetworkInterceptorDelegate<Any, Any>> =
        weakRetryLazy {
            // Both validators are wrapped in config gates: the request side gates a new basic
            // validator and the response side gates the held response validator.
            NetworkInterceptorDelegateImpl(
                requestHeadersInvalidators = getInvalidator(),
                requestHeadersValidator =
                    ConfigGatedValidator(
                        delegate = getBasicValidator(),
                        configurations = getConfigurationProvider(),
                    ),
                responseHeadersValidator =
                    SecondConfigGatedValidator(
                        delegate = getCachedValidator(),
                        configurations = getConfigurationProvider(),
                    ),
                requestBodyExtractor = getOutputExtractor(),
                responseBodyExtractor = getInputExtractor(),
            )
        }

    private val okHttpDelegateLazy: Lazy<NetworkInterceptorDelegate<Any, Any>> =
        weakRetryLazy {
            // Passing null for both validators and both extractors leaves this delegate with the
            // invalidator only.
            NetworkInterceptorDelegateImpl(
                requestHeadersInvalidators = getInvalidator(),
                requestHeadersValidator = null,
                responseHeadersValidator = null,
                requestBodyExtractor = null,
                responseBodyExtractor = null,
            )
        }

    /**
     * Each factory receives its own provider from createUrlConnectionProvider and does not share
     * it with the other factory.
     */
    private val urlConnectionFactoryLazy: Lazy<ParameterizedFactory<HttpUrlConnectionWrapper?, Pair<URL, URLConnection>>> =
        weakRetryLazy {
            HttpUrlConnectionFactory(createUrlConnectionProvider())
        }

    private val okHttpFactoryLazy: Lazy<ParameterizedFactory<HttpsUrlConnectionWrapper?, Pair<URL, URLConnection>>> =
        weakRetryLazy {
            HttpsUrlConnectionFactory(createUrlConnectionProvider())
        }

    private val grpcProviderLazy: Lazy<Provider<NetworkInterceptorDelegate<Any, Any>>> =
        weakRetryLazy {
            GrpcProviderImpl()
        }

    /**
     * Returns the single bucket that createLogger's registrars also wrap.
     */
    @JvmStatic
    fun getLogProvider(): NetworkLogListenerProvider = logProviderLazy.value

    /**
     * Each call builds a new registrar, but every registrar wraps the one bucket held by
     * logProviderLazy.
     */
    @JvmStatic
    fun createLogger(): NetworkLogListenerRegistrar = NetworkLogListenerRegistrar(logProviderLazy.value)

    /**
     * Rebuilt on each read: default keys first, then the configured header keys, all lowercased,
     * so inputs such as "Cookie" and "cookie" collapse into one entry; toSet returns a copy.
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
     * Built the same way from the configured query keys, but the LinkedHashSet itself is returned
     * rather than a copy.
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

    private fun createFiller(): Filler<NetworkLogModel.Builder, NetworkLogSnapshot> = NetworkLogBuilderFiller()

    private fun createResponseMapper(): Mapper<NetworkLogModel.Builder, NetworkLogSnapshot> = NetworkLogSnapshotMapper()

    @JvmStatic
    fun createLogMapper(): Mapper<NetworkLogModel, JSONObject?> = NetworkLogJsonMapper()

    /**
     * The lambda reads the bucket's listener each time it is invoked, so a listener set later is
     * picked up without rebuilding the sanitizer chain; the result is null while no listener is
     * set.
     */
    @JvmStatic
    fun createLogListenerProvider(): Provider<NetworkLogListener?> = Provider { getLogProvider().listener }

    /**
     * Every call builds a new injector whose factory pairs the configuration with a traceparent
     * format fed by timestamp and random-int providers.
     */
    private fun createExternalTraceInvalidator(): RequestHeadersInvalidator {
        return W3CHeadersInjector(
            w3cHeadersFactor =
                W3CExternalTraceIdFactory(
                    configProvider = getConfigurationProvider(),
                    formatProvider =
                        W3CTraceparentProvider(
                            timestampProvider = TimestampProvider(),
                            randomIntProvider = RandomIntProvider(),
                        ),
                ),
        )
    }

    /**
     * Plain lazy: one bucket for the life of the process.
     */
    private val logProviderLazy: Lazy<NetworkLogBucket> =
        lazy {
            NetworkLogBucket()
        }

    private val logProcessorLazy: Lazy<NetworkLogProcessor> =
        weakRetryLazy {
            // The processor captures the shared store and dispatcher, plus a newly built sanitizer
            // chain and a new keyed executor.
            NetworkLogProcessorImpl(
                configurationProvider = getConfigurationProvider(),
                sanitizer = createSanitizer(),
                dispatcher = getLogDispatcher(),
                executor = getExecutor(),
            )
        }

    /**
     * Each call returns a new provider, so each connection factory holds its own.
     */
    private fun createUrlConnectionProvider(): Provider<NetworkInterceptorDelegate<*, *>?> = UrlConnectionProviderImpl()

    /**
     * Each call builds a new applier that ties the shared store to the cross-platform
     * FeaturesStateManager.
     */
    @JvmStatic
    fun createFeatureFlagsConfig(): FeatureFlagConfigs {
        return NetworkInterceptionFeaturesApplier(
            configurationProvider = getConfigurationProvider(),
            cpConfigurationsProvider = FeaturesStateManager,
        )
    }

    /**
     * Builds a new composite that only logProcessorLazy uses, and registers six sanitizers in the
     * order written.
     */
    private fun createSanitizer(): Sanitizer<NetworkLogModel.Builder> {
        return CompositeSanitizer<NetworkLogModel.Builder>()
            .apply {
                // The two domains are read from IBGDomainProvider when the chain is built.
                addSanitizer(
                    InstabugUrlSanitizer(
                        instabugDomains =
                            setOf(
                                IBGDomainProvider.instabugDomain,
                                IBGDomainProvider.APMDomain,
                            ),
                        configurations = getConfigurationProvider(),
                    ),
                )
                // This sanitizer builds its own trace ID factory, a separate instance from the one
                // inside the header injector.
                addSanitizer(
                    W3CExternalTraceSanitizer(
                        configurations = getConfigurationProvider(),
                        injectableHeaderFactory =
                            W3CExternalTraceIdFactory(
                                configProvider = getConfigurationProvider(),
                                formatProvider =
                                    W3CTraceparentProvider(
                                        timestampProvider = TimestampProvider(),
                                        randomIntProvider = RandomIntProvider(),
                                    ),
                            ),
                    ),
                )
                // The mask key sets are captured at build time, so changes to the configured keys
                // take effect only when a new chain is built.
                addSanitizer(
                    ConfigurableBuilderSanitizer(
                        autoMaskingHeaderKeys = maskedHeaderKeys,
                        autoMaskingQueryKeys = maskedQueryKeys,
                        configurationProvider = getConfigurationProvider(),
                    ),
                )
                addSanitizer(
                    BodySizeLimitSanitizer(
                        configurationProvider = getConfigurationProvider(),
                    ),
                )
                // Receives the listener lookup together with a builder-to-snapshot mapper and a
                // snapshot-to-builder filler, each created new here.
                addSanitizer(
                    ListenerSnapshotSanitizer(
                        networkLogListenerProvider = createLogListenerProvider(),
                        networkLogBuilderToSnapshotMapper = createResponseMapper(),
                        networkSnapshotToBuilderFiller = createFiller(),
                        configurationProvider = getConfigurationProvider(),
                    ),
                )
                addSanitizer(
                    NetworkBodySanitizer(
                        configurationProvider = getConfigurationProvider(),
                    ),
                )
            }
    }

    /**
     * Each validator gets a new evaluator, and so does each stream factory, so no evaluator
     * instance is shared.
     */
    private fun createValidator(): Validator<ByteArray> =
        Utf8BodyValidator(
            evaluator = createValidationRules(),
        )

    private fun createValidationRules(): Utf8CodePointEvaluator = Utf8CodePointEvaluator()
}
