package com.mellador

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.mellador.data.DeepLinkReactPackage
import com.mellador.data.NotificationReactPackage

/** The app's start: the application that the manifest names, and the React Native application. */
class MainApplication : Application(), ReactApplication {
    private val host = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(
            DeepLinkReactPackage(),
            NotificationReactPackage(),
            AppModulesPackage(),
        )
    }

    override fun getReactNativeHost(): ReactNativeHost = host

    override fun onCreate() {
        super.onCreate()
    }
}
