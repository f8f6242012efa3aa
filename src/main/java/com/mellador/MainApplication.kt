package com.mellador

import ai.belmetor.library.Belmetor
import android.app.Application

/** The app's start: the application that the manifest names. */
class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Belmetor.Builder(this, getString(R.string.belmetor_app_token)).build()
    }
}
