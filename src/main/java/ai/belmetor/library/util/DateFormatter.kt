package ai.belmetor.library.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal abstract class DateFormatter {
    companion object {
        /**
         * Formats the current [java.util.Date] object according to the provided date format string.
         *
         * If the given [format] is invalid, the method defaults to the format "dd-MM-yyyy".
         *
         * @param format A string representing the desired date format.
         * @return A formatted date string.
         */
        @JvmStatic
        infix fun Date.format(format: String): String {
            // A new formatter is built per call, because SimpleDateFormat instances are not
            // thread-safe to share.
            val simpleDateFormat =
                try {
                    // An invalid pattern makes the constructor throw, which falls back to
                    // "dd-MM-yyyy". Locale.ENGLISH keeps names and digits independent of the
                    // device locale.
                    SimpleDateFormat(format, Locale.ENGLISH)
                } catch (ignore: Exception) {
                    SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.ENGLISH)
                }
            return simpleDateFormat.format(this)
        }

        private const val DEFAULT_DATE_FORMAT = "dd-MM-yyyy"
    }
}
