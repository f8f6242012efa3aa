package com.mellador

import android.app.Application

/** The app's start: the application that the manifest names. */
class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
