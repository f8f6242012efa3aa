/*
 * Builds push notifications for Braze. A payload whose title text is "live_notification" becomes
 * an ongoing order-tracking notification on API 36 and above, built from the payload's extras map.
 * Every other payload gets the default Braze notification. The static helpers derive the title,
 * body text and progress style from diningOption and status, and they format the epoch-second
 * estimates as a clock-time range. The large icon comes from a cached file named after the logo
 * URL, with a bundled resource as the fallback.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.braze.IBrazeNotificationFactory;
import com.braze.models.push.BrazeNotificationPayload;
import com.braze.push.BrazeNotificationFactory;

import drawables.NotificationIcons;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class OrderNotificationFactory implements IBrazeNotificationFactory {

    /**
     * Creates a notification for a push payload with live activity rendering.
     *
     * @param payload the notification payload
     * @return the live order notification, null for a live notification below API 36,
     *         or the default Braze notification if not applicable
     */
    @Override
    public Notification createNotification(BrazeNotificationPayload payload) {

        // This builder is populated for every payload, but it is built only on the non-live path.
        // None of its settings carry over to the live notification.
        NotificationCompat.Builder base = BrazeNotificationFactory.populateNotificationBuilder(payload);
        String channelId = payload.getNotificationChannelId();
        String namespace = payload.getTitleText();
        // The extras map must be non-null, because each field below is read from it directly.
        Map<String, String> data = payload.getExtras();

        // A payload without title text falls through to the default notification.
        if ("live_notification".equals(namespace)) {
            // Notification.ProgressStyle exists only from API 36 on, so older devices get no
            // notification at all for a live payload.
            if (Build.VERSION.SDK_INT < 36) return null;
            Notification.Builder nb = new Notification.Builder(payload.getContext(), channelId);

            // A missing key becomes the literal string "null", and the later checks compare
            // against that string rather than Java null.
            String orderId = data.getOrDefault("orderId", "null");
            String status = data.getOrDefault("status", "null");
            String facingEstimatedTimeLower = data.getOrDefault("facingEstimatedTimeLower", "null");
            String facingEstimatedTimeUpper = data.getOrDefault("facingEstimatedTimeUpper", "null");
            // Because the default is "false", the progress bar is shown unless the key is exactly
            // "true".
            String displayLimitedDelivery = data.getOrDefault("displayLimitedDelivery", "false");
            // A missing estimate becomes 0, which the helpers treat as "no time yet". A present
            // but non-numeric value makes Integer.parseInt throw NumberFormatException.
            int facingEstimatedTimeLowerInt = facingEstimatedTimeLower.equals("null") ? 0 : Integer.parseInt(facingEstimatedTimeLower);
            int facingEstimatedTimeUpperInt = facingEstimatedTimeUpper.equals("null") ? 0 : Integer.parseInt(facingEstimatedTimeUpper);
            String diningOption = data.getOrDefault("diningOption", "null");
            String restaurantAddress = data.getOrDefault("restaurantAddress", "null");
            String deliveryAddress = data.getOrDefault("deliveryAddress", "null");
            String aliasName = data.getOrDefault("aliasName", "null");
            String smallLogoImageUrl = data.getOrDefault("smallLogoImageUrl", "null");

            // The notification is marked ongoing, and setAutoCancel(false) keeps it posted after
            // the user taps it.
            nb.setSmallIcon(NotificationIcons.SMALL_ICON)
                    .setColor(Color.rgb(4, 65, 35))
                    .setOngoing(true)
                    .setAutoCancel(false);

            String cta = "exampleapp://order_status?order_id=" + orderId + "&source=LIVE_ACTIVITY_BANNER";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cta));
            // FLAG_IMMUTABLE is required when targeting Android 12 and later. With request code 0,
            // intents that have the same URI share one PendingIntent, and FLAG_UPDATE_CURRENT
            // refreshes it.
            nb.setContentIntent(PendingIntent.getActivity(payload.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            //logo
            if (smallLogoImageUrl.equals("null")) {
                nb.setLargeIcon(IconCompat.createWithResource(payload.getContext(), NotificationIcons.LARGE_ICON).toIcon(payload.getContext()));
            } else {
                // cached logo files are named after the URL-safe Base64 of the image URL
                String logoImageFileName = Base64.getUrlEncoder().encodeToString(smallLogoImageUrl.getBytes());
                // The cached file is only read here; nothing in this method downloads the URL.
                File cacheDir = new File(payload.getContext().getCacheDir(), "restaurantSmallLogo");
                File cachedImageFile = new File(cacheDir, logoImageFileName);
                if (cachedImageFile.exists()) {
                    Bitmap imageBitmap = BitmapFactory.decodeFile(cachedImageFile.getAbsolutePath());
                    nb.setLargeIcon(imageBitmap);
                } else {
                    // A cache miss falls back to the same bundled icon that is used when no logo
                    // URL is present.
                    nb.setLargeIcon(IconCompat.createWithResource(payload.getContext(), NotificationIcons.LARGE_ICON).toIcon(payload.getContext()));
                }
            }

            // content
            String contentTitle = buildContentTitle(diningOption, status);
            // An empty result means the option and status pair is not recognised, so the title
            // stays unset rather than blank.
            if (!contentTitle.isEmpty()) nb.setContentTitle(contentTitle);

            String contentText = buildContentText(diningOption, status, facingEstimatedTimeLowerInt, facingEstimatedTimeUpperInt, restaurantAddress);
            if (!contentText.isEmpty()) nb.setContentText(contentText);

            // The progress bar is left out entirely for limited delivery.
            if (!"true".equals(displayLimitedDelivery)) {
                Notification.ProgressStyle progressStyle = buildProgressStyle(diningOption, status);
                nb.setStyle(progressStyle);
            }

            return nb.build();
        }

        return base.build();
    }

    /**
     * Maps a dining option and a status to a stage title, returning "" for any unrecognised option
     * or status. READY_FOR_PICKUP reads "ready for pickup" under PICKUP but "being prepared" under
     * DELIVERY. Neither argument may be Java null, because a String switch throws
     * NullPointerException on null.
     */
    public static String buildContentTitle(String diningOption, String status) {
        switch (diningOption) {
            case "PICKUP":
                switch (status) {
                    case "PAID", "PENDING", "ASSIGNED", "PENDING_PAYMENT":
                        return "Your order is confirmed";
                    case "IN_COOKING":
                        return "Your order is being prepared";
                    case "COMPLETE", "READY_FOR_PICKUP":
                        return "Your order is ready for pickup!";
                    default:
                        return "";
                }
            case "DELIVERY":
                switch (status) {
                    case "PAID", "PENDING", "ASSIGNED", "PENDING_PAYMENT":
                        return "Your order is confirmed";
                    case "IN_COOKING", "READY_FOR_PICKUP":
                        return "Your order is being prepared";
                    case "PICKUP_COMPLETE", "DELIVERING":
                        return "Your order is on the way";
                    case "COMPLETE":
                        return "Your order has been delivered";
                    default:
                        return "";
                }
            default:
                return "";
        }
    }

    /**
     * The status is ignored for PICKUP. For example, PICKUP with both times nonzero gives "Pickup
     * 1:00-1:30am at " plus the address, while a zero bound gives the "finalized shortly" message.
     */
    public static String buildContentText(String diningOption, String status, int facingEstimatedTimeLowerInt, int facingEstimatedTimeUpperInt, String restaurantAddress) {
        // The range is "" when either bound is 0, but it is used only in branches that have
        // already checked that both bounds are nonzero.
        String timeRange = formatTimeRange(facingEstimatedTimeLowerInt, facingEstimatedTimeUpperInt);
        switch (diningOption) {
            case "PICKUP":
                if (facingEstimatedTimeLowerInt != 0 && facingEstimatedTimeUpperInt != 0) {
                    return "Pickup " + timeRange + " at " + restaurantAddress;
                } else {
                    return "Your time will be finalized shortly";
                }
            case "DELIVERY":
                // COMPLETE is checked before the estimates, so a delivered order shows the
                // thank-you text even when times are present.
                if (status.equals("COMPLETE")) {
                    return "Thank you for ordering from Example Kitchen";
                } else if (facingEstimatedTimeLowerInt != 0 && facingEstimatedTimeUpperInt != 0) {
                    return "Delivery " + timeRange;
                } else {
                    return "Your time will be finalized shortly";
                }
            default:
                return "";
        }
    }

    /**
     * Arguments are epoch seconds, formatted in the default time zone. Locale.US gives English
     * AM/PM markers before lowercasing. In UTC, 3600 and 5400 give "1:00-1:30am", with only the
     * upper bound carrying the marker.
     */
    private static String formatTimeRange(int lower, int upper) {
        if (lower == 0 || upper == 0) return "";
        DateFormat outputFormat1 = new SimpleDateFormat("h:mm", Locale.US);
        DateFormat outputFormat2 = new SimpleDateFormat("h:mmaa", Locale.US);
        // ofEpochSecond treats the values as seconds, not milliseconds.
        Instant timestamp1 = Instant.ofEpochSecond(lower);
        Instant timestamp2 = Instant.ofEpochSecond(upper);
        String lowerStr = outputFormat1.format(Date.from(timestamp1)).toLowerCase();
        String upperStr = outputFormat2.format(Date.from(timestamp2)).toLowerCase();
        return lowerStr + "-" + upperStr;
    }

    /**
     * The segment lengths set the bar's scale: DELIVERY uses four segments of 25, and PICKUP uses
     * three of 33. The progress follows the same stage groups as buildContentTitle. An unknown
     * option adds no segments, and an unknown status leaves progress at 0.
     */
    public static Notification.ProgressStyle buildProgressStyle(String diningOption, String status) {

        int progress = 0;
        int mainColor = Color.rgb(18, 147, 74);

        Notification.ProgressStyle progressStyle = new Notification.ProgressStyle();
        if (diningOption.equals("DELIVERY")) {
            // There is one segment per delivery stage: confirmed, preparing, on the way and
            // delivered.
            progressStyle.setProgressSegments(FourItemList.of(
                    SegmentFactory.createSegment(25).setColor(mainColor),
                    SegmentFactory.createSegment(25).setColor(mainColor),
                    SegmentFactory.createSegment(25).setColor(mainColor),
                    SegmentFactory.createSegment(25).setColor(mainColor)
            ));
        } else if (diningOption.equals("PICKUP")) {
            progressStyle.setProgressSegments(ThreeItemList.of(
                    SegmentFactory.createSegment(33).setColor(mainColor),
                    SegmentFactory.createSegment(33).setColor(mainColor),
                    SegmentFactory.createSegment(33).setColor(mainColor)
            ));
        }

        // For example, DELIVERY with DELIVERING gives 75, which fills three of the four segments.
        // PICKUP with IN_COOKING gives 66, which fills two of the three.
        switch (diningOption) {
            case "PICKUP":
                switch (status) {
                    case "PAID", "PENDING", "ASSIGNED", "PENDING_PAYMENT":
                        progress = 33;
                        break;
                    case "IN_COOKING":
                        progress = 66;
                        break;
                    case "COMPLETE", "READY_FOR_PICKUP":
                        progress = 100;
                        break;
                }
                break;
            case "DELIVERY":
                switch (status) {
                    case "PAID", "PENDING", "ASSIGNED", "PENDING_PAYMENT":
                        progress = 25;
                        break;
                    case "IN_COOKING", "READY_FOR_PICKUP":
                        progress = 50;
                        break;
                    case "PICKUP_COMPLETE", "DELIVERING":
                        progress = 75;
                        break;
                    case "COMPLETE":
                        progress = 100;
                        break;
                }
                break;
        }

        progressStyle.setProgress(progress);

        return progressStyle;

    }

}
