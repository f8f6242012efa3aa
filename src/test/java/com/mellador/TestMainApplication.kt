package com.mellador

import app.events2.SdkStateHolder
import app.events2.ServiceState
import attestation.TestTls
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import kotlin.random.Random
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
        /** The SDK backend's stand-in, at the names and port the app's config values give. */
        val sdkBackend = SdkBackend()

        private var server: HttpsServer? = null

        /** Waits until the SDK that the app's start began has settled (any state but STARTING). */
        fun awaitSdkSettled() {
            val deadline = System.currentTimeMillis() + 10_000
            while (SdkStateHolder.stateFlow().value.let { it == null || it == ServiceState.STARTING } &&
                System.currentTimeMillis() < deadline) Thread.sleep(20)
        }

        /**
         * Binds the stand-in to a loopback address of its own (so test runs side by side do not meet) and names it in
         * the hosts file this JVM resolves with (-Djdk.net.hosts.file), under the sample.example names the SDK uses.
         */
        @Synchronized
        fun startSdkBackend() {
            if (server != null) return
            val address = "127.0.${Random.nextInt(1, 255)}.${Random.nextInt(2, 255)}"
            File(System.getProperty("jdk.net.hosts.file")).apply { parentFile.mkdirs() }.writeText(
                "127.0.0.1 localhost\n$address config.sample.example mobile.sample.example mobile-unsigned.sample.example\n"
            )
            server = HttpsServer.create(InetSocketAddress(address, 18443), 0).apply {
                httpsConfigurator = HttpsConfigurator(TestTls.certificates.serverContext())
                createContext("/", sdkBackend)
                start()
            }
        }
    }
}
