// Stand-in for androidx.core's NotificationCompat (AAR only): its Builder over the platform's, with the short names the code calls.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** setShowWhen under its short name. */
        public Builder y(boolean show) {
            builder.setShowWhen(show);
            return this;
        }

        /** setOngoing under its short name. */
        public Builder i(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** setSmallIcon under its short name. */
        public Builder E(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setContentText under its short name. */
        public Builder n(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** build under its short name. */
        public Notification c() {
            return builder.build();
        }
    }
}
