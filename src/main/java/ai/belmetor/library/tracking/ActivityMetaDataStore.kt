/*
 * Declares how activities are added, removed, named and checked for being alone;
 * ActivityMetaDataProvider is another name for this same interface.
 */
package ai.belmetor.library.tracking

import android.app.Activity

/**
 * Names of the activities the app has open.
 */
internal interface ActivityMetaDataStore {
    fun addActivity(activity: Activity)
    fun removeActivity(activity: Activity)
    fun getActivityName(activity: Activity): String
    fun getActivitySimpleName(activity: Activity): String
    fun isSingleActivity(current: Activity): Boolean
}

internal typealias ActivityMetaDataProvider = ActivityMetaDataStore
