package com.mellador.data

import com.facebook.react.a_2
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo

class NotificationReactPackage : a_2() {
    /**
     * The requested name is "NotificationManager", not the class name. The same string must key
     * the info map below.
     */
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
        if (name == "NotificationManager") NotificationModule(reactContext) else null

    override fun getReactModuleInfoProvider(): lb.a_2 = lb.a_2 {
        val cls = NotificationModule::class.java
        mapOf("NotificationManager" to ReactModuleInfo("NotificationManager", cls.name, false, false, false, true))
    }
}
