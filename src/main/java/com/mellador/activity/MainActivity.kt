package com.mellador.activity

import android.os.Bundle
import com.facebook.react.ReactActivity

/** The launcher activity: the React Native activity. */
class MainActivity : ReactActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createPaymentLaunchers()
    }
}
