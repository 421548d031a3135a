// Stand-in for the support library's TaskStackBuilder (obfuscated android.support.v4.app.ba),
// handing on to the framework's android.app.TaskStackBuilder.
package android.support.v4.app;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public class ba {

    private final TaskStackBuilder stack;

    private ba(Context context) {
        stack = TaskStackBuilder.create(context);
    }

    // create
    public static ba a(Context context) {
        return new ba(context);
    }

    // addParentStack
    public ba a(Class<?> activity) {
        stack.addParentStack(activity);
        return this;
    }

    // addNextIntent
    public ba a(Intent intent) {
        stack.addNextIntent(intent);
        return this;
    }

    // getPendingIntent
    public PendingIntent a(int requestCode, int flags) {
        return stack.getPendingIntent(requestCode, flags);
    }
}
