/*
 * Registers a React Native native module named VibrationUtil, built on the generated spec base
 * class.
 */
package com.mellador.vibrationUtil

import com.facebook.react.bridge.ReactApplicationContext
import com.mellador.specs.NativeVibrationUtilSpec

class VibrationUtilModule(reactContext: ReactApplicationContext) :
  NativeVibrationUtilSpec(reactContext) {

  companion object {
    const val NAME = "VibrationUtil"
  }

  override fun getName() = NAME

  override fun vibration(style: Double) {

  }

}
