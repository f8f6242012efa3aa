package com.mellador

import app.events2.SdkStateHolder
import app.events2.ServiceState
import attestation.TestTls
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import standin.SdkBackend

/**
 * The app as the tests start it: the device-data SDK's stand-in server is up, and its certificate trusted, before
 * the app's own start runs (which starts the SDK against it).
 */
class TestMainApplication : MainApplication() {
    override fun onCreate() {
        startSdkBackend()
        super.onCreate()
    }

    companion object {
        /** The SDK backend's stand-in, at the port the app's config values name (src/test/resources/hosts maps their
         *  sample.example names to 127.0.0.1). */
        val sdkBackend = SdkBackend()

        private var server: HttpsServer? = null

        /** Waits until the SDK that the app's start began has settled (any state but STARTING). */
        fun awaitSdkSettled() {
            val deadline = System.currentTimeMillis() + 10_000
            while (SdkStateHolder.stateFlow().value.let { it == null || it == ServiceState.STARTING } &&
                System.currentTimeMillis() < deadline) Thread.sleep(20)
        }

        @Synchronized
        fun startSdkBackend() {
            if (server == null) server = HttpsServer.create(InetSocketAddress("127.0.0.1", 18443), 0).apply {
                httpsConfigurator = HttpsConfigurator(TestTls.certificates.serverContext())
                createContext("/", sdkBackend)
                start()
            }
        }
    }
}
