package com.mellador

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.mellador.mediaControl.MediaControlModule
import com.mellador.orderLiveActivity.OrderLiveActivityModule
import com.mellador.vibrationUtil.VibrationUtilModule

/** The app's modules that come in no package of their own. */
class AppModulesPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        MediaControlModule(reactContext),
        OrderLiveActivityModule(reactContext),
        VibrationUtilModule(reactContext),
    )

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
