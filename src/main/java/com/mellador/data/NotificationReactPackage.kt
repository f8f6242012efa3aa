/*
 * Registers NotificationModule with React Native as a TurboModule that JavaScript reaches under
 * the name NotificationManager, not the class name.
 */
package com.mellador.data

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class NotificationReactPackage : TurboReactPackage() {
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
        if (name == "NotificationManager") NotificationModule(reactContext) else null

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = ReactModuleInfoProvider {
        val cls = NotificationModule::class.java
        mapOf("NotificationManager" to ReactModuleInfo("NotificationManager", cls.name, false, false, false, true))
    }
}
