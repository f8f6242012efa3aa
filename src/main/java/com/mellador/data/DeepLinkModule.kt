/*
 * Delivers a deep link session result, held in the static initSessionResult, to JavaScript as the
 * "DeepLink.initSessionComplete" event. At construction the module registers a local broadcast
 * receiver for the native session-finished action. Each such broadcast, and each JS call to
 * checkInitSessionResult, converts the stored JSONObject to a WritableMap and emits it. Emission
 * is posted to the main looper through CatalystEventPoster, which retries until the React instance
 * is active. The receiver is unregistered when the Catalyst instance is destroyed.
 */
package com.mellador.data

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Native module that forwards the deep link init session result to React Native as an event.
 */
class DeepLinkModule internal constructor(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  /**
   * Kept so that onCatalystInstanceDestroy can unregister the same receiver instance. It stays
   * null until init runs listenForInitSessionEventsToReactNative.
   */
  private var mInitSessionFinishedEventReceiver: BroadcastReceiver? = null

  @Throws(JSONException::class)
  private fun convertJsonToArray(jsonArray: JSONArray): WritableArray {
    val array: WritableArray = WritableNativeArray()
    for (i in 0 until jsonArray.length()) {
      val value = jsonArray[i]
      if (value is JSONObject) {
        array.pushMap(convertJsonToMap(value))
      } else if (value is JSONArray) {
        array.pushArray(convertJsonToArray(value))
      } else if (value is Boolean) {
        array.pushBoolean(value)
      } else if (value is Int) {
        array.pushInt(value)
      } else if (value is Double) {
        array.pushDouble(value)
      } else if (value is String) {
        array.pushString(value)
      } else {
        array.pushString(value.toString())
      }
    }
    return array
  }

  /**
   * Null input returns null. The type dispatch matches convertJsonToArray, except that
   * JSONObject.NULL becomes a real null entry. On a JSONException, the entries written so far are
   * kept and an "error" string key is added instead of failing.
   */
  private fun convertJsonToMap(jsonObject: JSONObject?): WritableMap? {
    if (jsonObject == null) return null
    val map = WritableNativeMap()
    try {
      val iterator = jsonObject.keys()
      while (iterator.hasNext()) {
        val key = iterator.next()
        val value = jsonObject[key]
        if (value is JSONObject) {
          map.putMap(key, convertJsonToMap(value))
        } else if (value is JSONArray) {
          map.putArray(key, convertJsonToArray(value))
        } else if (value is Boolean) {
          map.putBoolean(key, value)
        } else if (value is Int) {
          map.putInt(key, value)
        } else if (value is Double) {
          map.putDouble(key, value)
        } else if (value is String) {
          map.putString(key, value)
        } else if (value == null || value == JSONObject.NULL) {
          map.putNull(key)
        } else {
          map.putString(key, value.toString())
        }
      }
    } catch (e: JSONException) {
      map.putString("error", "Failed to convert JSONObject to WriteableMap: " + e.message)
    }
    return map
  }

  private fun listenForInitSessionEventsToReactNative(reactContext: ReactApplicationContext) {
    // The broadcast's own extras are ignored and the payload is read from the static
    // initSessionResult. The sender must therefore set that field before broadcasting; if it is
    // still null, nothing is emitted.
    mInitSessionFinishedEventReceiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        Log.d(
          REACT_CLASS,
          "Received Intent " + intent.action
        )
        val result = initSessionResult
        if (result != null) {
          sendRNEvent(
            RN_INIT_SESSION_COMPLETE_EVENT,
            convertJsonToMap(result)
          )
        }
      }
    }
    Log.d(REACT_CLASS, "listenForInitSessionEventsToReactNative")
    // LocalBroadcastManager delivers only broadcasts sent inside this process with exactly this
    // action string.
    LocalBroadcastManager.getInstance(reactContext)
      .registerReceiver(
        mInitSessionFinishedEventReceiver!!, IntentFilter(
          NATIVE_INIT_SESSION_FINISHED_EVENT
        )
      )
  }

  private fun sendRNEvent(eventName: String, params: WritableMap?) {
    // Each event gets a new Handler on the main looper, so the first attempt and every retry run
    // on the main thread.
    val handler = Handler(reactApplicationContext.mainLooper)
    val eventPoster = CatalystEventPoster(
      reactApplicationContext,
      eventName,
      params,
      handler
    )
    Log.d(REACT_CLASS, "sendRNEvent")
    handler.post(eventPoster)
  }

  override fun getName(): String {
    return "DeepLinkManager"
  }

  /**
   * Unregisters the receiver so that broadcasts arriving after teardown no longer reach this
   * module.
   */
  override fun onCatalystInstanceDestroy() {
    val receiver = mInitSessionFinishedEventReceiver
    if (receiver != null) {
      LocalBroadcastManager.getInstance(reactApplicationContext)
        .unregisterReceiver(
          receiver
        )
    }
  }

  @ReactMethod
  fun checkInitSessionResult() {
    val result = initSessionResult
    if (result != null) {
      Log.d(REACT_CLASS, "DeepLinkModule initSessionResult is not null, send RN Event again")
      sendRNEvent(RN_INIT_SESSION_COMPLETE_EVENT, convertJsonToMap(result))
    }
  }

  // Polls until the Catalyst instance is active, then emits the event to JS
  private class CatalystEventPoster(
    private val context: ReactApplicationContext,
    private val eventName: String,
    private val params: WritableMap?,
    private val handler: Handler
  ) : Runnable {
    /**
     * With a 100 ms delay and a cap of 300 attempts, polling gives up after roughly 30 seconds.
     */
    private val POLL_DELAY_MS = 100 // 1/10 second
    private val MAX_ATTEMPTS = 10 * 30
    /**
     * Starts at 1 because the first run counts as attempt 1. With the pre-increment, the runnable
     * runs at most 300 times and reposts itself at most 299 times.
     */
    private var attempts = 1

    override fun run() {
      try {
        Log.d("RNDeepLink", "Catalyst instance poller try $attempts")
        if (context.hasActiveCatalystInstance()) {
          Log.d("RNDeepLink", "Catalyst instance active")
          // Delivers the event to JS listeners subscribed to eventName on the device event
          // emitter.
          context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
        } else if (++attempts <= MAX_ATTEMPTS) {
          handler.postDelayed(this, POLL_DELAY_MS.toLong())
        } else {
          Log.e("RNDeepLink", "Could not get Catalyst instance")
        }
      } catch (e: Exception) {
        // An exception is only printed, and it ends polling without another retry.
        e.printStackTrace()
      }
    }
  }

  companion object {
    const val REACT_CLASS = "RNDeepLink"
    const val NATIVE_INIT_SESSION_FINISHED_EVENT =
      "DeepLinkModule.onInitSessionFinished"
    private const val RN_INIT_SESSION_COMPLETE_EVENT = "DeepLink.initSessionComplete"
    @JvmField
    var initSessionResult: JSONObject? = null
  }

  /**
   * Registration happens at construction, so broadcasts sent before the module exists are missed;
   * checkInitSessionResult lets JS recover that result.
   */
  init {
    listenForInitSessionEventsToReactNative(reactContext)
  }
}
