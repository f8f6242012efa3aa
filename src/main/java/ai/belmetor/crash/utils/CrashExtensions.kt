/*
 * Lets a CrashModel clear or save itself by delegating to the CrashModel.clear and CrashModel.save
 * functions.
 */
package ai.belmetor.crash.utils

import ai.belmetor.crash.models.CrashModel
import android.content.Context

internal fun CrashModel.clear() {
    CrashModel.clear(this)
}

internal fun CrashModel.save(context: Context) {
    CrashModel.save(this, context)
}
