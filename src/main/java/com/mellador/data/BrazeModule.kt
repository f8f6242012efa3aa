/*
 * Lets JavaScript add aliases to the current Braze user, one for a session token and one for a
 * phone number, each under a fixed label. Nothing is returned, no user means nothing happens, and
 * exceptions are swallowed.
 */
package com.mellador.data

import com.braze.Braze
import com.facebook.react.bridge.ReactApplicationContext
import com.mellador.specs.NativeBrazeManagerSpec

class BrazeModule(reactContext: ReactApplicationContext) : NativeBrazeManagerSpec(reactContext) {

  override fun getName(): String = NAME

  override fun setSessionToken(sessionToken: String) {
    try {
      Braze.getInstance(reactApplicationContext).currentUser?.addAlias(sessionToken, "WonderSessionToken")
    } catch (e: Exception) {
      // Braze errors are ignored
    }
  }

  override fun addPhoneAlias(phone: String) {
    try {
      Braze.getInstance(reactApplicationContext).currentUser?.addAlias(phone, "phone")
    } catch (e: Exception) {
      // Braze errors are ignored
    }
  }

  companion object {
    const val NAME = "BrazeManager"
  }
}
