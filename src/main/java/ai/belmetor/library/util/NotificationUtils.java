/*
 * Builds and shows an ongoing, low-importance foreground notification for a service, and cancels
 * notifications by id. The channel comes first: getNotificationBuilder creates the channel if none
 * exists with that id, then returns a builder bound to it. createAndShowForegroundNotification
 * fills that builder with a localized text and passes the result to startForeground.
 */
package ai.belmetor.library.util;

import ai.belmetor.library.R;
import ai.belmetor.library.core.InstabugCore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

public class NotificationUtils {

    /**
     * Channel id used by every foreground notification this class shows.
     */
    private static final String SCREEN_RECORDING_ID = "ibg-screen-recording";

    /**
     * Create and show a foreground notification.
     *
     * @param service         the service to run in the foreground.
     * @param textResId       the string resource id for the notification text.
     * @param notificationId  the notification id.
     * @param foregroundTypes a foreground types for foreground services.
     */
    public static void createAndShowForegroundNotification(
            Service service, int textResId, int notificationId, int foregroundTypes) {
        // create a foreground notification
        androidx.core.app.NotificationCompat.Builder notificationBuilder =
                getNotificationBuilder(service, SCREEN_RECORDING_ID, NotificationManager.IMPORTANCE_LOW);

        // setOngoing keeps the notification from being swiped away, and the text is looked up
        // through LocaleUtils for the locale obtained from the application context.
        notificationBuilder
                .setShowWhen(false)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ibg_core_ic_instabug_logo)
                .setContentText(
                        LocaleUtils.getLocaleStringResource(
                                InstabugCore.getLocale(service.getApplicationContext()),
                                textResId,
                                service.getApplicationContext()));

        Notification notification = notificationBuilder.build();

        // The three-argument overload also declares the service's foreground types, taken from
        // foregroundTypes.
        service.startForeground(
                notificationId,
                notification,
                foregroundTypes);
    }

    public static androidx.core.app.NotificationCompat.Builder getNotificationBuilder(
            Context context, String channelId, int importance) {

        prepareChannel(context, channelId, importance);

        return new androidx.core.app.NotificationCompat.Builder(context, channelId);
    }

    private static void prepareChannel(Context context, String channelId, int importance) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating the channel only when none exists leaves an existing channel's settings as they
        // are, and the fixed name gives every channel created here the same label.
        if (notificationManager != null
                && notificationManager.getNotificationChannel(channelId) == null) {
            // Create NotificationChannel object
            NotificationChannel serviceChannel =
                    new NotificationChannel(channelId, "Screen Recording Service", importance);
            notificationManager.createNotificationChannel(serviceChannel);
        }
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // When the system returns no manager, cancelling does nothing.
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }
}
