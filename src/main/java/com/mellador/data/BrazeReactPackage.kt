/*
 * Exposes BrazeModule to React Native as the TurboModule BrazeManager, which React creates by name
 * through getModule using the metadata the info provider reports.
 */
package com.mellador.data

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class BrazeReactPackage : TurboReactPackage() {
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
        if (name == "BrazeManager") BrazeModule(reactContext) else null

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = ReactModuleInfoProvider {
        val cls = BrazeModule::class.java
        mapOf("BrazeManager" to ReactModuleInfo("BrazeManager", cls.name, false, false, false, true))
    }
}
