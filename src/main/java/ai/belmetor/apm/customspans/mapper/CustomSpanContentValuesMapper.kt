/*
 * Turns a cached custom span into ContentValues for a database row. The keys are the table's
 * column names.
 */
package ai.belmetor.apm.customspans.mapper

import ai.belmetor.apm.customspans.model.CustomSpanCacheModel
import ai.belmetor.library.map.Mapper
import android.content.ContentValues

internal class CustomSpanContentValuesMapper : Mapper<CustomSpanCacheModel, ContentValues> {
    override fun map(from: CustomSpanCacheModel): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("name", from.name)
        contentValues.put("start_time", from.startTimeMicro)
        contentValues.put("duration", from.durationMicro)
        // A null sessionId is stored as a null column value.
        contentValues.put("apm_session_id", from.sessionId)
        contentValues.put("app_launch_id", from.appLaunchId)
        return contentValues
    }
}
