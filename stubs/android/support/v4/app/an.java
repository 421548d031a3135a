// Stand-in for the support library's NotificationCompat.BigTextStyle (obfuscated android.support.v4.app.an),
// handing on to the framework's Notification.BigTextStyle.
package android.support.v4.app;

import android.app.Notification;

public class an {

    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    // bigText
    public an a(CharSequence text) {
        style.bigText(text);
        return this;
    }
}
