/*
 * Exposes two Forter SDK calls to JavaScript. getForterToken resolves the token held on
 * MainApplication, or rejects with "no_token" while that token is null. locationUpdates passes the
 * GPS provider's last known location to the Forter SDK, but only when fine-location permission has
 * been granted.
 */
package com.mellador.data

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.util.Log
import androidx.core.content.ContextCompat
import app.events2.ForterSdk
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.mellador.MainApplication
import com.mellador.specs.NativeForterSpec

class ForterModule(reactContext: ReactApplicationContext) :
  NativeForterSpec(reactContext) {
  override fun getName(): String {
    return NAME
  }

  override fun getForterToken(promise: Promise) {
    // The cast assumes the application context is MainApplication; any other type throws
    // ClassCastException before the promise is settled.
    val token = (reactApplicationContext.applicationContext as MainApplication).forterToken
    if (token != null) {
      promise.resolve(token)
    } else {
      promise.reject("no_token", "Forter token is not available yet.")
    }
  }

  /**
   * The locationItem argument is ignored and the location is read from the device. Nothing is sent
   * when permission is missing or the GPS provider has no cached fix.
   */
  override fun locationUpdates(locationItem: ReadableMap?) {
    val locationManager =
      reactApplicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    if (ContextCompat.checkSelfPermission(
        reactApplicationContext,
        android.Manifest.permission.ACCESS_FINE_LOCATION
      ) != PackageManager.PERMISSION_GRANTED
    ) {
      // Handle the case where permission is not granted
      Log.w(NAME, "Location permission not granted")
      return
    }
    val location = locationManager.getLastKnownLocation(
      LocationManager.GPS_PROVIDER
    )
    if (location != null) {
      ForterSdk.getInstance().onLocationChanged(location)
    }
  }

  companion object {
    const val NAME: String = "ForterModule"
  }
}
