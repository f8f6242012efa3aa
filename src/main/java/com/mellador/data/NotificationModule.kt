/*
 * Implements the JS notification manager spec on Android. Badge calls go through ShortcutBadger,
 * while queries and removals of delivered notifications go through the system NotificationManager.
 * Restaurant logos are downloaded into a cache directory on a background thread. Some spec calls
 * are no-ops here: decrementBadge only logs, getInitialNotification resolves null, and
 * setUpRemoteNotifications does nothing. Both fields are set once in init from the React context.
 */
package com.mellador.data

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.mellador.specs.NativeNotificationManagerSpec
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlin.math.max
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Android notification management module for handling native notifications
 * and badge counts.
 */
class NotificationModule(reactContext: ReactApplicationContext) :
  NativeNotificationManagerSpec(reactContext) {
  private val notificationManager: NotificationManager
  private val context: Context
  override fun getName(): String {
    return NAME
  }

  override fun clearBadge() {
    ShortcutBadger.removeCount(reactApplicationContext)
  }

  override fun decrementBadge(count: Double) {
    // Only logs; the badge is not changed here
    Log.d(
      TAG,
      "decrementBadge called with count: " + count.toInt() + ", Android auto-manages badge"
    )
  }

  /**
   * Starts a new thread for each call and returns at once, so JS gets no result and every failure
   * is only logged. The file name is the URL-safe Base64 of the URL, so the same URL always maps
   * to the same file and is fetched once; for example, "a/b" becomes "YS9i".
   */
  override fun downloadRestaurantSmallLogo(imgUrl: String) {
    Thread {
      try {
        // Generate a unique file name based on the URL
        val fileNameBase64 =
          Base64.getUrlEncoder().encodeToString(imgUrl.toByteArray(Charsets.UTF_8))
        val cacheDir = File(context.cacheDir, "restaurantSmallLogo")
        if (!cacheDir.exists()) {
          if (!cacheDir.mkdirs()) {
            Log.e(TAG, "Failed to create restaurantSmallLogo directory")
            return@Thread
          }
        }
        val logoFile = File(cacheDir, fileNameBase64)
        // Any existing file counts as cached and its contents are not checked. The delete in the
        // copy's catch block ensures a failed download does not leave a file behind.
        if (logoFile.exists()) {
          // Already cached
          return@Thread
        }

        val url = URL(imgUrl)
        val connection =
          url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 5000
        connection.connect()

        // Any status other than 200 stops here without creating the file.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
          connection.errorStream?.close()
          connection.disconnect()
          return@Thread
        }

        try {
          connection.inputStream.use { input ->
            FileOutputStream(logoFile).use { output ->
              val buffer = ByteArray(1024)
              var len: Int
              while ((input.read(buffer).also { len = it }) != -1) {
                output.write(buffer, 0, len)
              }
            }
          }
        } catch (e: Exception) {
          // Removing the partly written file keeps the exists check above from treating it as
          // cached. The rethrow reaches the outer catch, which logs it.
          logoFile.delete()
          throw e
        }
      } catch (e: Exception) {
        Log.e(TAG, "Failed to download restaurant logo", e)
      }
    }.start()
  }

  override fun getBadge(promise: Promise) {
    try {
      // The badge is reported as the number of this app's notifications still shown, not as the
      // value last passed to setBadge.
      val activeNotifications = notificationManager.activeNotifications
      promise.resolve(activeNotifications.size.toDouble())
    } catch (e: Exception) {
      Log.e(TAG, "Failed to get badge count", e)
      promise.reject("GET_BADGE_ERROR", "Failed to get badge count", e)
    }
  }

  override fun getDeliveredNotifications(promise: Promise) {
    try {
      val activeNotifications = notificationManager.activeNotifications
      val notificationsArray = Arguments.createArray()

      for (notification in activeNotifications) {
        val notificationMap = Arguments.createMap()
        // Ids are sent as strings; removeDeliveredNotification parses them back with toInt.
        notificationMap.putString("notificationId", notification.id.toString())

        if (notification.tag != null) {
          notificationMap.putString("tag", notification.tag)
        }

        if (notification.notification != null && notification.notification.extras != null) {
          val extras = notification.notification.extras
          // A missing title or text defaults to an empty string, and the key is then omitted from
          // the map.
          val title = extras.getString(Notification.EXTRA_TITLE, "")
          val text = extras.getString(Notification.EXTRA_TEXT, "")
          if (!title.isEmpty()) {
            notificationMap.putString("title", title)
          }
          if (!text.isEmpty()) {
            notificationMap.putString("body", text)
          }
        }

        notificationsArray.pushMap(notificationMap)
      }

      promise.resolve(notificationsArray)
    } catch (e: Exception) {
      Log.e(TAG, "Failed to get delivered notifications", e)
      promise.reject("GET_NOTIFICATIONS_ERROR", "Failed to get delivered notifications", e)
    }
  }

  override fun getInitialNotification(promise: Promise) {
    promise.resolve(null)
  }

  override fun removeAllDeliveredNotifications() {
    // Cancels only notifications posted by this app.
    notificationManager.cancelAll()
  }

  override fun removeDeliveredNotification(identifier: String) {
    try {
      // A non-numeric identifier throws here and is logged and ignored. cancel(id) targets the
      // notification with that id and no tag.
      val notificationId = identifier.toInt()
      notificationManager.cancel(notificationId)
      Log.d(TAG, "Removed notification with id: $identifier")
    } catch (e: NumberFormatException) {
      Log.w(TAG, "Cannot remove notification, invalid id format: $identifier")
    }
  }

  override fun setBadge(badge: Double) {
    // Fractions truncate toward zero and negatives clamp to 0 for the launcher. For example, 3.7
    // shows 3 and -2 shows 0, although the log prints the unclamped value.
    val badgeCount = badge.toInt()
    ShortcutBadger.applyCount(context, max(0, badgeCount))
    Log.d(TAG, "Badge set to: $badgeCount")
  }

  override fun setUpRemoteNotifications() {
    // Nothing to set up on Android
  }

  companion object {
    const val NAME: String = "NotificationManager"
    private const val TAG = "NotificationModule"
  }

  init {
    // Both fields are taken once from the React context and reused by every method.
    this.notificationManager =
      reactContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    this.context = reactContext
  }
}
