/*
 * Registers DeepLinkModule with React Native through the classic package interface: each call
 * builds a new DeepLinkModule, and the package contributes no native views.
 */
package com.mellador.data

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class DeepLinkReactPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = arrayListOf(DeepLinkModule(reactContext))
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
