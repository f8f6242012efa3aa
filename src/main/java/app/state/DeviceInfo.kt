/*
 * Reports the Android API level of the device the app runs on.
 */
package app.state

import android.os.Build

object DeviceInfo {
  @JvmStatic
  fun getSdkVersion(): Int = Build.VERSION.SDK_INT
}
