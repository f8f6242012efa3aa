/*
 * The launcher ReactActivity creates the payment launchers, then opens a deep-link session for its
 * starting intent and, when asked, for later ones.
 */
package com.mellador.activity

import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivity

/** The launcher activity: the React Native activity. */
class MainActivity : ReactActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createPaymentLaunchers()
        DeepLinkSession.open(this, intent, false)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        DeepLinkSession.open(this, intent, true)
    }
}
