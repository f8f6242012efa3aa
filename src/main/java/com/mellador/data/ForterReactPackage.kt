/*
 * Registers ForterModule with React Native as a TurboModule, created only when getModule is asked
 * for that exact name.
 */
package com.mellador.data

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class ForterReactPackage : TurboReactPackage() {
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
        if (name == "ForterModule") ForterModule(reactContext) else null

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = ReactModuleInfoProvider {
        val cls = ForterModule::class.java
        // The flags leave the module lazily created and unable to override another module, and the
        // final true marks it as a TurboModule.
        mapOf("ForterModule" to ReactModuleInfo("ForterModule", cls.name, false, false, false, true))
    }
}
