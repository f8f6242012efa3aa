package app.state

import android.os.SystemClock

object Clock {
  /** Wall-clock time in milliseconds. */
  @JvmStatic
  fun nowMillis(): Long = System.currentTimeMillis()

  /** Milliseconds since boot, unaffected by clock changes. */
  @JvmStatic
  fun elapsedMillis(): Long = SystemClock.elapsedRealtime()
}
