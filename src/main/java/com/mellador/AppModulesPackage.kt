/*
 * Hands React Native eight native modules, each built with the same ReactApplicationContext, and
 * no view managers. MainApplication lists this package among its host's packages.
 */
package com.mellador

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.mellador.checkPay.CheckPayModule
import com.mellador.mediaControl.MediaControlModule
import com.mellador.orderLiveActivity.OrderLiveActivityModule
import com.mellador.payment.BraintreeManagerModule
import com.mellador.payment.GooglePayModule
import com.mellador.payment.StripePayModule
import com.mellador.vibrationUtil.VibrationUtilModule
import com.mellador.zendesk.ZendeskModule

/** The app's modules that come in no package of their own. */
class AppModulesPackage : ReactPackage {
    /**
     * Each call builds a new list of new module instances, one per module class.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        CheckPayModule(reactContext),
        MediaControlModule(reactContext),
        OrderLiveActivityModule(reactContext),
        VibrationUtilModule(reactContext),
        ZendeskModule(reactContext),
        BraintreeManagerModule(reactContext),
        StripePayModule(reactContext),
        GooglePayModule(reactContext),
    )

    /**
     * No views are exported, so JavaScript reaches these classes only as native modules, not as
     * components.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
