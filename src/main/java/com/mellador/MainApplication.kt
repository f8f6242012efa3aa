/*
 * Sets up the process: a ReactNativeHost that lists the JS packages, then, in onCreate, the
 * third-party SDKs and the session replay recorder, all configured from string resources. onCreate
 * runs these steps in a fixed order. It keeps the recorder and the fraud SDK's latest token on the
 * application, where other code can read them, and onTerminate stops the recorder.
 */
package com.mellador

import ai.belmetor.library.Belmetor
import android.app.Application
import app.configuration.SdkConfig
import app.device.DeviceIdProvider
import app.events2.ConfigFetcher
import app.events2.ForterSdk
import com.amplitude.android.sessionreplay.SessionReplayInternal
import com.braze.ui.BrazeDeeplinkHandler
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.mellador.data.AppIntegrityPackage
import com.mellador.data.BranchDeepLinkHandler
import com.mellador.data.BrazeReactPackage
import com.mellador.data.DeepLinkReactPackage
import com.mellador.data.ForterReactPackage
import com.mellador.data.NotificationReactPackage
import com.stripe.android.PaymentConfiguration
import zendesk.core.Zendesk
import zendesk.support.Support

/** The app's start: the application that the manifest names, and the React Native application. */
open class MainApplication : Application(), ReactApplication {
    /**
     * The package list is built anew on each getPackages call.
     */
    private val host = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(
            BrazeReactPackage(),
            AppIntegrityPackage(),
            DeepLinkReactPackage(),
            ForterReactPackage(),
            NotificationReactPackage(),
            AppModulesPackage(),
        )
    }

    override fun getReactNativeHost(): ReactNativeHost = host

    /** The session replay recorder, started with the app. */
    lateinit var sessionReplay: SessionReplayInternal
        /**
         * Only onCreate assigns this field, and reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private set

    /** The Forter SDK's token, once the SDK has handed one over. */
    @Volatile
    var forterToken: String? = null

    override fun onCreate() {
        super.onCreate()
        BrazeDeeplinkHandler.setBrazeDeeplinkHandler(BranchDeepLinkHandler())
        Zendesk.INSTANCE.init(this, getString(R.string.zendesk_url), getString(R.string.zendesk_app_id), getString(R.string.zendesk_client_id))
        // Support is initialised with the Zendesk instance, so it must come after
        // Zendesk.INSTANCE.init.
        Support.INSTANCE.init(Zendesk.INSTANCE)
        PaymentConfiguration.init(this, getString(R.string.stripe_publishable_key))
        sessionReplay = SessionReplayInternal(
            apiKey = getString(R.string.session_replay_api_key),
            context = this,
            deviceId = getString(R.string.session_replay_device_id),
            sessionId = getString(R.string.session_replay_session_id).toLong(),
            sampleRate = getString(R.string.session_replay_sample_rate).toDouble(),
            serverUrl = getString(R.string.session_replay_server_url),
            library = getString(R.string.session_replay_library),
            remoteConfigUrl = getString(R.string.session_replay_config_url),
        )
        Belmetor.Builder(this, getString(R.string.belmetor_app_token)).build()
        ConfigFetcher.configUrl = getString(R.string.forter_config_url)
        SdkConfig.DEFAULT_BASE_URL = getString(R.string.forter_base_url)
        SdkConfig.DEFAULT_UNSIGNED_URL = getString(R.string.forter_unsigned_url)
        // The listener is added before init, and each token it receives overwrites forterToken.
        ForterSdk.getInstance().addListener { forterToken = it }
        // A null device id is passed as an empty string.
        ForterSdk.getInstance().init(this, getString(R.string.forter_site_id), DeviceIdProvider.getDeviceId(this) ?: "")
    }

    /** Called where the process is emulated (the host ends each run's application): stops the recorder. */
    override fun onTerminate() {
        // The recorder is shut down before the base onTerminate runs.
        sessionReplay.shutdown()
        super.onTerminate()
    }
}
