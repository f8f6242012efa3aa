package com.mellador.data

import com.facebook.react.a_2
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo

class ForterReactPackage : a_2() {
    /**
     * Only the name "ForterModule" yields a module. Any other name returns null, so the key here
     * must match the one used in getModule.
     */
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
        if (name == "ForterModule") ForterModule(reactContext) else null

    override fun getReactModuleInfoProvider(): lb.a_2 = lb.a_2 {
        val cls = ForterModule::class.java
        mapOf("ForterModule" to ReactModuleInfo("ForterModule", cls.name, false, false, false, true))
    }
}
