package ai.belmetor.library.util

import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributesDbHelper
import ai.belmetor.library.model.Report
import ai.belmetor.library.model.State
import org.json.JSONObject

/**
 * Lets the host app add to a report while it is created, and merges what it added into the
 * report's state.
 */
object ReportHelper {

    /**
     * A new report, handed to the host's listener when there is one. A throwing listener is
     * logged; the report keeps what it added until then.
     */
    @JvmStatic
    fun getReport(listener: Report.OnReportCreatedListener?): Report = Report().also { report ->
        runCatching { listener?.onReportCreated(report) }
            .onFailure { BelmetorSDKLogger.e("BELMETOR-Core", "Report created listener failed", it) }
    }

    /**
     * Merges the report's tags, attributes, console logs, user data and attachments into the
     * state.
     */
    @JvmStatic
    fun update(state: State?, report: Report?) {
        if (state == null || report == null) return
        state.updateFromReport(report)
    }

    /**
     * The SDK's user attributes with the report's added on top (the report wins on a shared
     * key), as a JSON object string.
     */
    @JvmStatic
    fun getUserAppendedAttributes(attributes: HashMap<String, String>): String =
        JSONObject(UserAttributesDbHelper.getSDKUserAttributes()).apply {
            attributes.forEach { (key, value) -> put(key, value) }
        }.toString()
}
