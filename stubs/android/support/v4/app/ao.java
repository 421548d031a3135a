// Stand-in for the support library's NotificationCompat.Builder (obfuscated android.support.v4.app.ao),
// handing on to the framework's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class ao {

    private final Notification.Builder builder;

    public ao(Context context) {
        builder = new Notification.Builder(context);
    }

    // setSmallIcon
    public ao a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    // setContentTitle
    public ao a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    // setContentText
    public ao b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    // setStyle
    public ao a(an style) {
        builder.setStyle(style.style);
        return this;
    }

    // setSound
    public ao a(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    // setAutoCancel
    public ao a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    // setContentIntent
    public ao a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    // build
    public Notification a() {
        return builder.build();
    }
}
