/*
 * Funnels every level-named call into one private writer, so the many aliases differ only in
 * logcat priority, and an optional report to a single shared handler.
 */
package app.state

import android.util.Log

/**
 * The SDK's logger. Messages go to logcat under the caller's tag; a call made with report = true
 * also hands its throwable (or one made from the message) to the error handler, once one is set.
 */
object Log2 {

  /**
   * Volatile so a handler set on one thread is seen by loggers on others; reports made before any
   * handler is set are dropped.
   */
  @Volatile
  private var errorHandler: ((Throwable) -> Unit)? = null

  @JvmStatic
  fun setErrorHandler(handler: (Throwable) -> Unit) {
    // A later call replaces the earlier handler; only one is kept.
    errorHandler = handler
  }

  @JvmStatic
  fun log(tag: String, message: String?) = write(Log.DEBUG, tag, message, null, false)

  @JvmStatic
  fun debug(tag: String, message: String?) = write(Log.DEBUG, tag, message, null, false)

  @JvmStatic
  fun info(tag: String, message: String?) = write(Log.INFO, tag, message, null, false)

  /**
   * JvmOverloads gives Java callers versions without the throwable and report arguments, which
   * default to none and false.
   */
  @JvmStatic
  @JvmOverloads
  fun warn(tag: String, message: String?, throwable: Throwable? = null, report: Boolean = false) =
    write(Log.WARN, tag, message, throwable, report)

  @JvmStatic
  @JvmOverloads
  fun warning(tag: String, message: String?, throwable: Throwable? = null, report: Boolean = false) =
    write(Log.WARN, tag, message, throwable, report)

  @JvmStatic
  @JvmOverloads
  fun logWarning(tag: String, message: String?, throwable: Throwable? = null, report: Boolean = false) =
    write(Log.WARN, tag, message, throwable, report)

  @JvmStatic
  @JvmOverloads
  fun c(tag: String, message: String?, throwable: Throwable? = null, report: Boolean = false) =
    write(Log.WARN, tag, message, throwable, report)

  @JvmStatic
  @JvmOverloads
  fun error(tag: String, message: String?, throwable: Throwable? = null, report: Boolean = false) =
    write(Log.ERROR, tag, message, throwable, report)

  @JvmStatic
  @JvmOverloads
  fun logError(tag: String, message: String?, throwable: Throwable? = null, report: Boolean = false) =
    write(Log.ERROR, tag, message, throwable, report)

  @JvmStatic
  @JvmOverloads
  fun logFailure(tag: String, message: String?, throwable: Throwable? = null, report: Boolean = false) =
    write(Log.ERROR, tag, message, throwable, report)

  @JvmStatic
  @JvmOverloads
  fun b(tag: String, message: String?, throwable: Throwable? = null, report: Boolean = false) =
    write(Log.ERROR, tag, message, throwable, report)

  @JvmStatic
  @JvmOverloads
  fun d(tag: String, message: String?, throwable: Throwable? = null, report: Boolean = false) =
    write(Log.ERROR, tag, message, throwable, report)

  private fun write(priority: Int, tag: String, message: String?, throwable: Throwable?, report: Boolean) {
    // A null message logs as an empty entry, not as the text null.
    val text = message ?: ""
    // With a throwable, its stack trace follows the message after a newline in the same entry, so
    // logcat shows both together.
    Log.println(priority, tag, if (throwable != null) text + '\n' + Log.getStackTraceString(throwable) else text)
    // With report set and no throwable, a new Throwable carrying the message text is handed over,
    // so the handler always receives a non-null error.
    if (report) {
      // A failing handler must not break the caller that only meant to log.
      runCatching { errorHandler?.invoke(throwable ?: Throwable(text)) }
    }
  }
}
