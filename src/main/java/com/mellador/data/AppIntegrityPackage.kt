/*
 * Registers the "AppIntegrity" native module with React Native. The info provider describes it as
 * a TurboModule that is neither eagerly initialized nor a C++ module, and getModule builds an
 * AppIntegrityModule when that name is requested.
 */
package com.mellador.data

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class AppIntegrityPackage : TurboReactPackage() {
  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
    // The map key and the first ReactModuleInfo argument must equal the name that getModule tests,
    // or the module cannot be resolved.
    return ReactModuleInfoProvider {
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
      // Any other name yields null, so this package supplies only the one module.
      null
    }
  }
}
