package com.mellador.data

import com.facebook.react.a_2
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo

/**
 * Provides one module, "AppIntegrity"; the name must match in both methods below.
 */
class AppIntegrityPackage : a_2() {
  override fun getReactModuleInfoProvider(): lb.a_2 {
    return lb.a_2 {
      val appIntegrityModule =
        ReactModuleInfo(
          "AppIntegrity", AppIntegrityModule::class.java.name,
          false,  // canOverrideExistingModule
          false,  // needsEagerInit
          false,  // isCxxModule
          true
        ) // isTurboModule
      mapOf("AppIntegrity" to appIntegrityModule)
    }
  }

  override fun getModule(
    name: String,
    reactContext: ReactApplicationContext
  ): NativeModule? {
    return if ("AppIntegrity" == name) {
      AppIntegrityModule(reactContext)
    } else {
      // Any name other than "AppIntegrity" gets null.
      null
    }
  }
}
