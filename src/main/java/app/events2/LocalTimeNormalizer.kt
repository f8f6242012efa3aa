package app.events2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LocalTimeNormalizer {
    /** The local time in one fixed form whatever the user's locale, e.g. "2024-05-01T13:45:10.123+0200". */
    @JvmStatic
    fun normalizedTime(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date())
}
