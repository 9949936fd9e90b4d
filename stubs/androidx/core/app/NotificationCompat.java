// Replacement for AndroidX's NotificationCompat: the Builder hands on to the platform Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

    private NotificationCompat() {
    }

    public static class Builder {

        private final Notification.Builder builder;
        private int flags;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Small icon. */
        public Builder i(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Content title. */
        public Builder g(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Content text. */
        public Builder f(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Flags added to the built notification. */
        public Builder h(int flag) {
            flags |= flag;
            return this;
        }

        /** Content intent. */
        public Builder e(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            Notification notification = builder.build();
            notification.flags |= flags;
            return notification;
        }

        /** Builds the notification (the older name for a()). */
        public Notification c() {
            return a();
        }
    }
}
