/*
 * Names an activity by its class's simple name, and for identity appends its hash code, e.g.
 * "MainActivity-12345".
 */
package ai.belmetor.apm.uitrace.util

import android.app.Activity

internal val Activity.activityName: String
    get() = this::class.java.simpleClassName

internal val Class<*>.simpleClassName: String
    get() = this.simpleName

internal val Activity.activityIdentifier: String
    get() = activityName + "-" + hashCode()
