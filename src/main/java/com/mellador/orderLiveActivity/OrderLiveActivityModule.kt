/*
 * Implements the generated NativeOrderLiveActivitySpec so JavaScript can create, update, end and
 * list order live activities and request an app-groups path, each call handing over its arguments
 * and a Promise to settle with the result.
 */
package com.mellador.orderLiveActivity

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.mellador.specs.NativeOrderLiveActivitySpec

class OrderLiveActivityModule(reactContext: ReactApplicationContext) : NativeOrderLiveActivitySpec(reactContext) {

    /**
     * params arrives as a ReadableMap converted from the JavaScript object argument.
     */
    override fun createLiveActivity(params: ReadableMap?, promise: Promise?) {
        TODO("Not yet implemented")
    }

    override fun updateActivity(params: ReadableMap?, activityId: String?, promise: Promise?) {
        TODO("Not yet implemented")
    }

    override fun endLiveActivity(liveActivityId: String?, delay: Double?, promise: Promise?) {
        TODO("Not yet implemented")
    }

    override fun getLiveActivities(promise: Promise?) {
        TODO("Not yet implemented")
    }

    override fun getAppGroupsPath(groupsId: String?, promise: Promise?) {
        TODO("Not yet implemented")
    }

    companion object {
        const val NAME = "OrderLiveActivity"
    }
}
