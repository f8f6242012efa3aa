/*
 * Keeps the class names of live activities in a map keyed by each activity's identity hash, so
 * lookups ignore any overridden hashCode. Callers add an activity before asking for its names and
 * remove it when it goes away.
 */
package ai.belmetor.library.tracking

import android.app.Activity
import java.util.concurrent.ConcurrentHashMap

internal class ActivityTracker(
    private val metaDataMap: MutableMap<Int, ActivityMetaData> =
        ConcurrentHashMap(),
) : ActivityMetaDataStore {

    private fun Activity.identityKey(): Int = System.identityHashCode(this)

    override fun removeActivity(activity: Activity) {
        metaDataMap.remove(activity.identityKey())
    }

    override fun addActivity(activity: Activity) {
        val key = activity.identityKey()
        // A second add for the same activity keeps the first entry.
        if (!metaDataMap.containsKey(key)) {
            metaDataMap[key] = ActivityMetaData.create(activity)
        }
    }

    override fun getActivityName(activity: Activity): String {
        // An activity that was never added, or was already removed, yields an empty string.
        return metaDataMap[activity.identityKey()]?.getActivityName().orEmpty()
    }

    override fun isSingleActivity(current: Activity): Boolean =
        metaDataMap.size == 1 && metaDataMap.containsKey(current.identityKey())

    override fun getActivitySimpleName(activity: Activity): String {
        return metaDataMap[activity.identityKey()]?.getSimpleName().orEmpty()
    }

    internal class ActivityMetaData(private val simpleName: String, private val activityName: String) {

        companion object Factory {
            fun create(activity: Activity): ActivityMetaData {
                return ActivityMetaData(
                    activity::class.java.simpleName,
                    activity::class.java.name,
                )
            }
        }

        fun getActivityName(): String {
            return activityName
        }

        fun getSimpleName(): String {
            return simpleName
        }
    }
}
