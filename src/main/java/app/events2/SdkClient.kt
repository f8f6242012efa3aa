/*
 * SdkClient starts the SDK as a chain of jobs on the shared JobManager, and other code reaches it
 * through the INSTANCE companion field. fetchSdkConfig checks its inputs and queues
 * builConfigAndClient. That job gets a RemoteConfig, sets up authentication and queues
 * initStateJob. initStateJob stores the configuration, builds the API client, the handler thread
 * and the event pipeline, then moves the shared state to ACTIVE. Events then pass through
 * sendEventAsync and dispatchEvent into the pipeline buffer, and a handler alarm flushes that
 * buffer after bufferSeconds. Most entry points first call validateState, which passes only when
 * every field set during start-up is present. The mutable fields are shared across job, coroutine
 * and handler threads, and some of them are guarded by the instance lock.
 */
package app.events2

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import attestation.AuthenticationDependency
import attestation.AuthenticationException
import attestation.AuthenticationParams
import attestation.Authenticator
import attestation.MobileAuthenticator
import attestation.addAuthenticationDependency
import attestation2.KeyAttestationManager
import app.configuration.SdkConfig
import app.device.DeviceIdProvider
import app.jobs.JobManager
import app.jobs.JobOptions
import app.jobs.applyDefaults
import app.network.TlsConnectionFactory
import app.pixel.PixelRequest
import app.state.AppInfo
import app.state.AppLifecycle
import app.state.AppRegistry
import app.state.Log2
import app.state.SdkStateProvider
import app.state.StateKey
import app.state.TimeProvider
import app.network.tls.NetworkHelper
import kotlinx.coroutines.launch
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale
import java.util.Objects

class SdkClient {

    /**
     * Created by initStateJob on the first start. validateState requires it, and sendEvent sends
     * nothing while it is null.
     */
    @JvmField
    var apiClient: SdkApiClient? = null

    @JvmField
    val appLifecycle: AppLifecycle = AppLifecycle.instance

    /**
     * True while a BufferAlarmTask is posted, so onEventQueued does not post a second one. It is
     * read and written under the instance lock, and onAlarmFailed clears it.
     */
    @JvmField
    var bufferAlarmSet = false

    @JvmField
    var config: SdkConfig? = null

    @JvmField
    var context: Application? = null

    /**
     * validateState requires it, so the SDK counts as ready only after initHelpers has created the
     * plugins.
     */
    @JvmField
    var dataPlugins: LazyHolder? = null

    /**
     * Derived in addAuthentication from whether the remote "eventAuth" feature is present and
     * enabled.
     */
    @JvmField
    var eventAuthEnabled: Boolean = false

    @JvmField
    var eventService: EventService? = null

    /**
     * Bound to handlerThread's looper and used to post the delayed buffer flush. It stays null if
     * creating the thread threw, and scheduleBufferAlarm then does nothing.
     */
    @JvmField
    var handler: Handler? = null

    @JvmField
    var handlerThread: HandlerThread? = null

    /**
     * A negative value means start-up has not finished, and validateState rejects it. initStateJob
     * sets the wall-clock time just before initHelpers runs.
     */
    @JvmField
    var initTimeMillis: Long = -1L

    @JvmField
    val jobQueue: JobManager = JobManager.sharedInstance

    /**
     * Wall-clock time of the last analytics send, used to allow sends at most once every 1500 ms.
     */
    @JvmField
    var lastAnalyticsTime = 0L

    @JvmField
    var remoteConfig: RemoteConfig? = null

    /**
     * Shared service state (STARTING, ACTIVE, ERROR, INVALID_CONF, DESTROYED) that start-up jobs
     * update and sendEventAsync waits on.
     */
    @JvmField
    val _state: SdkStateHolder = SdkStateProvider.get()

    /**
     * Builds the authenticator and tunes it from the "eventAuth" feature's properties:
     * sessionToken sets isRegistered, authErrors sets isPending, challengeTTLMillis sets
     * timeoutMillis and timeoutRetryCount sets retryCount. Numbers that do not parse, for example
     * "30s", give null, so the authenticator keeps its own default. A null userId or siteId
     * becomes an empty string in the dependency parameters.
     */
    fun addAuthentication(
        context: Context,
        remoteConfig: RemoteConfig,
        userId: String?,
        siteId: String?
    ): MobileAuthenticator {
        val authenticator = MobileAuthenticator(context, NetworkHelper(ConfigProvider(), ServerClient))
        val em = remoteConfig.getFeature("eventAuth")
        eventAuthEnabled = em != null && CodecUtils.isEnabled(em.value)
        var useToken = false
        var ae = false
        if (em != null && eventAuthEnabled) {
            val eventProps = em.properties
            val tokenProperty = CodecUtils.find(eventProps, "sessionToken")
            useToken = tokenProperty != null && CodecUtils.isEnabled(tokenProperty.value)
            // Each value the authenticator's logger emits is cast to String and stored as the
            // persisted session auth token.
            authenticator.logger.addListener { value: Any? -> setAuthToken(value as String) }
            val errorsProperty = CodecUtils.find(eventProps, "authErrors")
            ae = errorsProperty != null && CodecUtils.isEnabled(errorsProperty.value)
            val timeout = CodecUtils.find(eventProps, "challengeTTLMillis")?.value?.toLongOrNull()
            if (timeout != null) {
                authenticator.timeoutMillis = timeout
            }
            val retries = CodecUtils.find(eventProps, "timeoutRetryCount")?.value?.toIntOrNull()
            if (retries != null) {
                authenticator.retryCount = retries
            }
        }
        authenticator.isEnabled = eventAuthEnabled
        authenticator.isRegistered = useToken
        authenticator.isPending = ae
        // The dependency is added only when builConfigAndClient has already enabled the queue from
        // the "awm" feature, which is why that flag is set before this method runs.
        if (jobQueue.isEnabled) {
            jobQueue.addDependency(
                AuthenticationDependency(
                    authenticator,
                    AuthenticationParams(userId ?: "", siteId ?: ""),
                    KeyAttestationManager.getInstance(context)
                )
            )
        }
        return authenticator
    }

    /**
     * Runs as the "Fetch SDK Configuration" job. A cacheable config is fetched remotely, with a
     * fixed placeholder standing in for an empty siteId and the text "null" for an empty userId.
     * Otherwise a local RemoteConfig with status 1 wraps the given config. Any other status stops
     * start-up in the DESTROYED state.
     */
    fun builConfigAndClient(config: SdkConfig, application: Application): Boolean {
        val remote: RemoteConfig
        if (config.isCacheable) {
            val siteId = config.siteId
            val userId = config.userId
            val s = if (AppInfo.isNullOrEmpty(siteId)) "deadbeefcafe" else siteId
            val u = if (AppInfo.isNullOrEmpty(userId)) "null" else userId
            remote = ConfigFetcher.fetchConfiguration(s!!, u!!, TlsConnectionFactory(TimedHttpsConnector()), 3)
        } else {
            remote = RemoteConfig()
            remote.status = 1
            remote.sdkConfig = config
            remote.isLocal = true
        }
        // only a valid remote configuration continues the start-up
        if (remote.status != 1) {
            _state.setState(ServiceState.DESTROYED)
            return false
        }
        val awm = remote.getFeature("awm")
        val awmEnabled = awm != null && CodecUtils.isEnabled(awm.value)
        // Enabling the job queue here also decides whether initStateJob sets ACTIVE directly or
        // waits for authenticateAsync.
        jobQueue.isEnabled = awmEnabled
        val mobileAuthenticator: Authenticator = addAuthentication(application, remote, config.userId, config.siteId)
        // The init job waits on the authentication dependency. Any error it throws goes to
        // onInitError, which sets ERROR.
        val initJob = JobOptions.DependencyBuilder()
                .setTag("Init SDK State")
                .addAuthenticationDependency()
                .configure { initStateJob(remote, config, application, mobileAuthenticator) }
                .build()
        jobQueue.submitWithErrorHandler(initJob) { onInitError(it) }
        return true
    }

    /**
     * Queues a direct network send that bypasses the event buffer. ERROR events skip the
     * authentication dependency, so an authentication that has not completed does not hold them
     * back.
     */
    fun enqueueEvent(event: BaseEvent): Boolean {
        if (!validateState(false)) {
            return false
        }
        val builder = JobOptions.DependencyBuilder()
                .setTag("$event internalSendEventToNetwork")
                .applyDefaults(null)
                .configure { sendEvent(event) }
        if (event.eventType != EventType.ERROR) {
            builder.addAuthenticationDependency()
        }
        jobQueue.submit(builder.build())
        return true
    }

    /**
     * Returns true as soon as the coroutine is launched, not once the event is buffered. The
     * outcome, together with the alarm flag, goes to onEventQueued.
     */
    fun dispatchEvent(event: BaseEvent, alarm: Boolean): Boolean {
        if (validateState(false)) {
            val service = eventService
            if (service != null) {
                val pipeline = service as EventPipeline2
                CoroutineScopes.singleScope.launch { pipeline.eventBufferCompat.queueEvent(event) }
                        .invokeOnCompletion { onEventQueued(alarm, it) }
                return true
            }
        }
        return false
    }

    /**
     * The flush job carries the "sdk_state_dependency" requirement before it calls
     * sendBufferedEvents.
     */
    fun flushEventsBuffer() {
        val job = JobOptions.DependencyBuilder()
                .setTag("flushEventsBuffer")
                .applyDefaults(null)
                .addRequirement(JobOptions.DependencyRequirement("sdk_state_dependency"))
                .configure(this::sendBufferedEvents)
                .build()
        jobQueue.submit(job)
    }

    /**
     * Entry point of start-up. A null context or config sets INVALID_CONF, and failed app
     * registration or lifecycle availability sets ERROR. In every failure case the method returns
     * before any job is queued.
     */
    fun fetchSdkConfig(context: Application?, config: SdkConfig?) {
        _state.setState(ServiceState.STARTING)
        if (context == null) {
            _state.setState(ServiceState.INVALID_CONF)
            return
        }
        if (config == null) {
            _state.setState(ServiceState.INVALID_CONF)
            return
        }
        this.context = context
        val store = PersistedStringValue.getInstance()
        // Writes the configured userId into the persisted session, keeping its other fields,
        // before any configuration is fetched.
        store.session = store.update(store.session.copy(userId = config.userId))
        if (!AppRegistry.register(context)) {
            _state.setState(ServiceState.ERROR)
            return
        }
        if (!AppLifecycle.isAvailable(context)) {
            _state.setState(ServiceState.ERROR)
            return
        }
        jobQueue.addDependency(SdkStateDependency(SdkStateHolder))

        val fetch = JobOptions.DependencyBuilder()
                .setTag("Fetch SDK Configuration")
                .applyDefaults(null)
                .configure { builConfigAndClient(config, context) }
                .build()
        jobQueue.submit(fetch)
    }

    fun initHelpers(context: Context, configuration: RemoteConfig) {
        val applicationContext = context.applicationContext
        // The pipeline is built only once, under the EventPipeline2 lock. Later calls reuse it,
        // and RuntimeConfiguration keeps the configuration from the first build.
        val pipeline: EventService = synchronized(EventPipeline2) {
            if (EventPipeline2.instance == null) {
                val benchmark = EventChannel.getInstance()
                RuntimeConfiguration.holder.set(configuration)
                val storage = EventSource(applicationContext, benchmark)
                val uploader = BatchEventSource(applicationContext, benchmark)
                val sender = ApiEventSender(SdkApiClient(applicationContext))
                val queue = EventQueuer(applicationContext, EventBuffer(benchmark, sender, TimeProvider()), benchmark)
                val settings = BenchmarkSettings()
                settings.benchmark = benchmark
                val dispatcher = EventPipeline(applicationContext, settings, benchmark)
                EventPipeline2.instance = EventPipeline2(dispatcher, queue, benchmark, storage, uploader)
            }
            EventPipeline2.instance
                    ?: throw UninitializedPropertyAccessException("lateinit property instance has not been initialized")
        }
        eventService = pipeline
        val plugins = LazyHolder(context)
        dataPlugins = plugins
        // Each plugin is started on its own, so one failure is logged and the remaining plugins
        // still start. Null entries are skipped.
        for (plugin in plugins.lazyValue.value.values) {
            runCatching { plugin?.start() }
                    .onFailure { exception: Throwable ->
                        Log2.error(
                            "SMPDataPlugins",
                            exception.message,
                            exception,
                            true
                        )
                    }
        }
        // Connectivity changes queue pixels, send a connectivity event and flush on return.
        val receiver = ConnectivityReceiver()
        // receiverRegistered records whether registration completed without throwing.
        receiver.receiverRegistered = runCatching {
            applicationContext.registerReceiver(receiver, ConnectivityReceiver.connectivityFilter, Context.RECEIVER_EXPORTED)
        }.isSuccess
        // From here on, Log2 errors go to reportThrowable, which turns them into error events.
        Log2.setErrorHandler(Companion::reportThrowable)
        Log2.info("SampleClient", "[SampleSDK] started successfully")
    }

    /**
     * Runs as the init job and always returns true; failures show only as the ERROR state. If
     * updateConfiguration succeeds and the client is already fully set up, it only flushes the
     * buffer. Otherwise it creates the API client, the handler thread and the pipeline.
     */
    fun initStateJob(
        remoteConfig: RemoteConfig,
        sdkConfig: SdkConfig,
        context: Application?,
        mobileAuthenticator: Authenticator
    ): Boolean {
        val configCopy = SdkConfig(sdkConfig)
        synchronized(remoteConfig) {
            remoteConfig.pendingConfig = null
            remoteConfig.sdkConfig = configCopy
        }
        if (context != null && context.applicationContext != null) {
            if (updateConfiguration(remoteConfig)) {
                // Passing here means an earlier start already finished. On a first start the check
                // fails and logs which fields are still missing.
                if (validateState(true)) {
                    val service = eventService
                    if (service != null) {
                        (service as EventPipeline2).eventBufferCompat.buffer.flush()
                    }
                } else {
                    apiClient = SdkApiClient(context)
                    // If thread creation fails, handler stays null, and scheduleBufferAlarm later
                    // skips the buffer alarm.
                    try {
                        val thread = HandlerThread("SampleClient")
                        handlerThread = thread
                        thread.start()
                        handler = Handler(thread.looper)
                    } catch (ex: Throwable) {
                        val message = "SampleClient::initHelpers() -> got exception while creating new handlerThread!! : " +
                                ex.message
                        Log2.debug("SampleClient", message)
                        sendErrorEvent(message, null)
                    }
                    // Set before initHelpers, which fills eventService and dataPlugins. After
                    // both, validateState can pass.
                    initTimeMillis = System.currentTimeMillis()
                    initHelpers(context, remoteConfig)
                }
                // Without the job queue, authentication runs directly and onAuthenticated sets
                // ACTIVE. With it, authentication is a job dependency, so the state becomes ACTIVE
                // right away.
                if (!jobQueue.isEnabled) {
                    mobileAuthenticator.authenticateAsync(
                        AuthenticationParams(sdkConfig.userId, sdkConfig.siteId),
                        { null },
                        {
                            // A disabled-authentication outcome is expected and is not logged as
                            // an error.
                            if (it !is AuthenticationException.AuthenticationDisabledException) {
                                Log2.error("SampleClient", it.message, it, true)
                            }
                            null
                        },
                        this::onAuthenticated
                    )
                } else {
                    _state.setState(ServiceState.ACTIVE)
                }
            } else {
                Log2.info("SampleClient", "Failed to initiate SDK -> failed updating conf internally")
                _state.setState(ServiceState.ERROR)
            }
        } else {
            Log2.info("SampleClient", "Failed to initiate SDK -> context was null")
            _state.setState(ServiceState.ERROR)
        }
        return true
    }

    /**
     * Clears the pending-alarm flag and flushes at once, so buffered events are not left waiting
     * for an alarm that was never posted.
     */
    fun onAlarmFailed() {
        Log2.debug("SampleClient", "Failed to setAlarm (queue sending buffer). Triggered buffer transmitting")
        synchronized(this) { bufferAlarmSet = false }
        flushEventsBuffer()
    }

    fun onAuthenticated() {
        _state.setState(ServiceState.ACTIVE)
    }

    /**
     * A failed enqueue becomes an error event. A successful one schedules the buffer alarm only
     * when the alarm is requested, the config is not paused, no alarm is pending and
     * shouldPauseSending returns false.
     */
    fun onEventQueued(alarm: Boolean, error: Throwable?) {
        if (error != null) {
            sendErrorEvent("Failed to queue event, got ex: " + error.message, null)
        } else {
            if (alarm) {
                val config = config
                if (config != null && !config.isPaused) {
                    val alarmSet = synchronized(this) { bufferAlarmSet }
                    if (!alarmSet && !shouldPauseSending()) {
                        scheduleBufferAlarm()
                    }
                }
            }
        }
    }

    fun onInitError(it: Throwable) {
        Log2.warn("SampleClient", "received error on init sdk state job", it)
        _state.setState(ServiceState.ERROR)
    }

    fun queueAnalyticsPixels() {
        val analyticsJob = JobOptions.DependencyBuilder()
                .setTag("sendGeneralAnalyticsEvent")
                .applyDefaults(null)
                .addRequirement(JobOptions.DependencyRequirement("sdk_state_dependency"))
                .configure(this::sendAnalyticsPixels)
                .build()
        jobQueue.submit(analyticsJob)
    }

    /**
     * Requires config, eventService, context and handler, a positive bufferSeconds and at least
     * one buffered event. For example, bufferSeconds 30 posts the task 30000 ms after the current
     * uptime. A post that returns false, or any exception, falls back to onAlarmFailed.
     */
    fun scheduleBufferAlarm() {
        if (!validateState(false)) {
            return
        }
        val config = config
        val events = eventService
        val ctx = context
        val h = handler
        if (config != null && events != null && ctx != null && h != null) {
            try {
                // set alarm only when a buffer interval is set and events are waiting
                if (config.bufferSeconds > 0 && (events as EventPipeline2).eventBufferCompat.buffer.events.size > 0) {
                    synchronized(this) { bufferAlarmSet = true }
                    val delay = this.config!!.bufferSeconds * 1000
                    val nextAlarm = SystemClock.uptimeMillis() + delay
                    if (h.postAtTime(BufferAlarmTask(this), nextAlarm)) {
                        return
                    }
                    onAlarmFailed()
                    return
                }
            } catch (ex: Throwable) {
                Log2.debug("SampleClient", "Caught exception trying to setAlarm: " + ex.message)
                onAlarmFailed()
            }
        }
    }

    /**
     * Rate-limited: with the last send at 10000 ms, a call at 11000 ms sees 11500 > 11000 and
     * returns false. Otherwise each "analytics" property value is a URL template in which #SID#,
     * #MID# and #GID# are replaced. Returns true whenever the rate check passes, even if the
     * feature is off.
     */
    fun sendAnalyticsPixels(): Boolean {
        val config = remoteConfig

        if (validateState(false) && config != null && apiClient != null && context != null) {
            if (lastAnalyticsTime + 1500L > System.currentTimeMillis()) {
                return false
            }

            lastAnalyticsTime = System.currentTimeMillis()

            val mecs = config.getFeature("analytics")

            if (mecs != null && CodecUtils.isEnabled(mecs.value)) {
                for (p in mecs.properties) {
                    val pixelUrlFormat = p.value
                    val client = apiClient!!
                    val app = context
                    try {
                        // Reads the configuration under INSTANCE's lock, which is the same lock as
                        // this object's when the method runs on INSTANCE.
                        val c: SdkConfig? = synchronized(INSTANCE) { INSTANCE.config }
                        if (c != null) {
                            var userId: String? = c.userId
                            try {
                                // A blank userId falls back to the device ID, then to
                                // "error-no-ids". A lookup that throws gives "error-ex".
                                if (SdkApiClient.isBlank(userId)) {
                                    userId = DeviceIdProvider.getDeviceId(app)
                                    if (SdkApiClient.isBlank(userId)) {
                                        userId = "error-no-ids"
                                    }
                                }
                            } catch (ex: Exception) {
                                ex.message
                                userId = "error-ex"
                            }
                            val siteId: String? = c.siteId
                            val gaid: String? = AppInfo.getGid(app!!)
                            val formattedUrl = pixelUrlFormat.replace("#SID#", siteId!!)
                                    .replace("#MID#", userId!!)
                                    .replace("#GID#", gaid!!)
                            val pixel = PixelRequest(formattedUrl, client.defaultHeaders)
                            client.sendPixel(pixel)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }

            return true
        }

        return false
    }

    /**
     * Returns the buffer's flush result, or false when the pipeline does not exist yet.
     */
    fun sendBufferedEvents(): Boolean {
        val service = eventService
        return service != null && (service as EventPipeline2).eventBufferCompat.buffer.flush()
    }

    /**
     * Does nothing until validateState passes. Otherwise the error is queued as an ImmediateEvent
     * and a buffer flush is requested.
     */
    fun sendErrorEvent(error: String?, stackTrace: String?) {
        if (!validateState(false)) {
            return
        }
        sendEventAsync(ImmediateEvent(error, stackTrace))
        flushEventsBuffer()
    }

    /**
     * Returns false when there is no API client or when anything throws, and true once a request
     * call returns.
     */
    fun sendEvent(event: BaseEvent): Boolean {
        isConfigValid()
        try {
            val apiClient = apiClient
            if (apiClient == null) {
                Log2.debug("SampleClient", "Tried to sendEvent when SampleAPIClient is not initialized")
                return false
            }
            // 1 goes unsigned to the secondary url, 2 is a collector event, 3 a screen event
            when (event.eventType.ordinal) {
                1 -> {
                    val tag = event.eventType.tag
                    val json = apiClient.toJson(event)
                    val url = SdkApiClient.unsignedUrl
                    Objects.toString(event.getData())
                    apiClient.sendRequest(tag, url, json, json.toString(), null)
                }
                2 -> apiClient.sendCollectorEvent(event as DeviceInfoEvent)
                3 -> {
                    val screenEvent = event as ScreenEvent
                    val tag = screenEvent.eventType.tag + screenEvent.navigationType
                    val collectorJson = apiClient.toJson(screenEvent)
                    // The URL is null when baseUrl is unset. The signature is computed over the
                    // exact string that is sent.
                    val url = SdkApiClient.baseUrl?.let { it + "/" + Endpoints.nameOf(2).lowercase(Locale.getDefault()) }
                    val screenEventJsonAsString = collectorJson.toString()
                    val signature = apiClient.sign(screenEventJsonAsString)
                    apiClient.sendRequest(
                        tag,
                        url,
                        collectorJson,
                        screenEventJsonAsString,
                        signature
                    )
                }
                else -> {
                    val tag = event.eventType.tag
                    val json = apiClient.toJson(event)
                    val url = SdkApiClient.baseUrl?.let { it + "/" + Endpoints.nameOf(2).lowercase(Locale.getDefault()) }
                    val jsonAsString = json.toString()
                    val signature = apiClient.sign(jsonAsString)
                    apiClient.sendRequest(tag, url, json, jsonAsString, signature)
                }
            }
        } catch (ex: Exception) {
            Log2.debug("SampleClient", "Caught exception trying to sendEvent: " + ex.message)
            return false
        }
        return true
    }

    /**
     * With the job queue on, the event waits on "sdk_state_dependency". Otherwise dispatch is
     * handed to the state flow's whenValue for ACTIVE. Either way, true means only that the event
     * was handed off.
     */
    fun sendEventAsync(event: BaseEvent): Boolean {
        if (!validateState(false)) {
            return false
        }
        if (jobQueue.isEnabled) {
            val job = JobOptions.DependencyBuilder()
                    .setTag("$event sendEvent")
                    .addRequirement(JobOptions.DependencyRequirement("sdk_state_dependency"))
                    .configure { dispatchEvent(event, true) }
                    .build()
            jobQueue.submit(job)
        } else _state.stateFlow().whenValue(ServiceState.ACTIVE) { dispatchEvent(event, true) }
        return true
    }

    /**
     * A null entry is logged as failed and does not stop the remaining events.
     */
    fun sendEvents(vararg events: BaseEvent?) {
        if (events.isEmpty()) {
            return
        }
        for (event in events) {
            if (event == null || !sendEventAsync(event)) {
                Log2.debug("SampleClient", "event " + event?.eventType?.name + " failed to be sent")
            }
        }
    }

    /**
     * When the SDK is valid and configured, sending pauses only if analytics is enabled and the
     * app is in the background. Otherwise it pauses whenever the app is in the background. For
     * example, valid, analytics disabled and backgrounded gives false.
     */
    @Synchronized
    fun shouldPauseSending(): Boolean {
        val isValid = INSTANCE.validateState(false)
        val config = getConfig()
        val inBackground = appLifecycle.currentState() == StateKey.ON_BACKGROUND
        if (isValid && config != null) {
            return config.isAnalyticsEnabled && inBackground
        }
        return inBackground
    }

    fun trySendEvent(event: BaseEvent?): Boolean {
        if (event == null) {
            return false
        }
        return sendEventAsync(event)
    }

    /**
     * Both references are stored before validation, because isConfigValid reads this.config. They
     * stay stored even when validation fails, while the static URLs are updated only on success.
     */
    @Synchronized
    fun updateConfiguration(remoteConfig: RemoteConfig): Boolean {
        val config = remoteConfig.currentConfig() ?: return false
        this.remoteConfig = remoteConfig
        this.config = config
        if (!isConfigValid()) {
            return false
        }
        SdkApiClient.baseUrl = config.baseUrl
        SdkApiClient.unsignedUrl = config.unsignedUrl
        config.siteId
        config.userId
        return true
    }

    /**
     * Zero passes every numeric check, and only negatives are rejected. An invalid unsignedUrl
     * returns false immediately, while the other failures are collected in valid.
     */
    fun isConfigValid(): Boolean {
        val config = synchronized(this) { this.config } ?: return false
        var valid = config.siteId != null && "" != config.siteId
        if (config.userId == null || "" == config.userId) {
            valid = false
        }
        config.validate()
        if (config.bufferSeconds < 0) {
            valid = false
        }
        if (config.maxBufferedEvents < 0) {
            valid = false
        }
        if (config.connectTimeoutMillis < 0) {
            valid = false
        }
        if (config.sessionTimeoutMillis < 0L) {
            valid = false
        }
        if (config.readTimeoutMillis < 0) {
            valid = false
        }
        if (config.timeoutMs < 0) {
            valid = false
        }
        if (config.maxRetries < 0) {
            valid = false
        }
        if (config.samplingRate < 0.0f) {
            valid = false
        }
        if (!isSecureUrl(config.baseUrl)) {
            valid = false
        }
        if (!isSecureUrl(config.unsignedUrl)) {
            return false
        }
        return valid
    }

    /**
     * Requires config, remoteConfig, context, a non-negative initTimeMillis, apiClient,
     * eventService and dataPlugins. Only the first three checks are logged, and only when log is
     * true.
     */
    @Synchronized
    fun validateState(log: Boolean): Boolean {
        var valid: Boolean
        if (config == null) {
            if (log) {
                Log2.info("SampleClient", "Sample state validation: Configuration cannot be null")
            }
            valid = false
        } else {
            valid = true
        }
        if (remoteConfig == null) {
            if (log) {
                Log2.info("SampleClient", "Sample state validation: Remote configuration cannot be null")
            }
            valid = false
        }
        if (context == null) {
            if (log) {
                Log2.info("SampleClient", "Sample state validation: Context cannot be null")
            }
            valid = false
        }
        if (initTimeMillis < 0L) {
            valid = false
        }
        if (apiClient == null) {
            valid = false
        }
        if (eventService == null) {
            valid = false
        }
        return dataPlugins != null && valid
    }

    @Synchronized
    fun getConfig(): SdkConfig? {
        return config
    }

    /**
     * Tracking is on once the SDK is ready, and only for the site it was started with.
     */
    fun execute(info: TrackInfo): Boolean = validateState(false) && getConfig()?.siteId == info.siteId

    companion object {
        @JvmField
        val INSTANCE = SdkClient()

        @JvmStatic
        fun getInstance(): SdkClient {
            return INSTANCE
        }

        /**
         * Sends the message, or "Unknown error" when there is none, with the stack trace.
         * sendErrorEvent drops it until validateState passes.
         */
        @JvmStatic
        fun reportThrowable(e: Throwable) {
            val client = INSTANCE
            val message = e.message
            client.sendErrorEvent(message ?: "Unknown error", Log.getStackTraceString(e))
        }

        @JvmStatic
        fun isSecureUrl(url: String?): Boolean {
            if (url == null || url.isEmpty()) {
                return false
            }
            try {
                val u = URL(url)
                if (u.protocol != "https") {
                    return false
                }
                return u.host.endsWith("sample.example")
            } catch (malformed: MalformedURLException) {
                return false
            }
        }

        /**
         * Replaces only the auth token in the persisted session and keeps its other fields.
         */
        @JvmStatic
        fun setAuthToken(authToken: String) {
            val store = PersistedStringValue.getInstance()
            store.session = store.update(store.session.copy(authToken = authToken))
        }
    }
}
