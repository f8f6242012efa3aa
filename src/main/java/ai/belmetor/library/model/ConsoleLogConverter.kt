package ai.belmetor.library.model

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object ConsoleLogConverter {

    /**
     * Replaces each textual console log line with a json object holding its message, date and timestamp.
     * Each line starts with an 18-character "MM-dd HH:mm:ss.SSS" date, converted using
     * [ConsoleLog.convertConsoleLogMessageDateToTimeStamp].
     *
     * @param consoleLogs Console log lines, converted in place.
     */
    @JvmStatic
    fun convertConsoleLogs(consoleLogs: JSONArray) {
        // The formatter and both calendars are created once per call and shared by every line.
        val dateFormat: SimpleDateFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
        val calendar = Calendar.getInstance()
        val now: Calendar = Calendar.getInstance()
        for (i in 0 until consoleLogs.length()) {
            // Each element is replaced at the same index, so the array length never changes.
            consoleLogs.put(
                i, convertLogLine(consoleLogs[i].toString(), dateFormat, calendar, now)
            )
        }
    }

    private fun toLogJson(
        logLine: String,
        dateFormat: SimpleDateFormat,
        calendar: Calendar,
        now: Calendar
    ): JSONObject {
        val logData = JSONObject()
        // For example, "01-02 03:04:05.678 hi" gives the date "01-02 03:04:05.678" and the message
        // " hi", with its leading space kept. A line shorter than 18 characters makes subSequence
        // throw.
        val logMessage = logLine.subSequence(18, logLine.length)
        val dateString = logLine.subSequence(0, 18)
        val timestamp: Long = ConsoleLog.convertConsoleLogMessageDateToTimeStamp(
            dateString.toString(), dateFormat, calendar, now
        )
        logData.put("message", logMessage)
        logData.put("date", dateString)
        return logData.put("timestamp", timestamp)
    }

    private fun convertLogLine(
        logLine: String,
        dateFormat: SimpleDateFormat,
        calendar: Calendar,
        now: Calendar
    ): JSONObject {
        return toLogJson(logLine, dateFormat, calendar, now)
    }
}
