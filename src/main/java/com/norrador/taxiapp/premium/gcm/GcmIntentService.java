/*
 * Turns incoming cloud messages into a single "Ride Update" notification. onHandleIntent runs on
 * the service's worker thread and checks the message type. Only ordinary messages that carry a
 * "msg" extra reach showNotification, which reads param1 as the trip number and param3 as the cost
 * and picks the screen the notification opens. A positive cost opens trip details with the paid
 * amount. Any other cost opens the trip list and sets the shared AppUtil.showTripOnResume flag.
 * Every intent, handled or not, is then passed back to the receiver's completeWakefulIntent.
 */
package com.norrador.taxiapp.premium.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.activity.TripDetailsActivity;
import com.norrador.taxiapp.premium.activity.TripListActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService
{
    public GcmIntentService()
    {
        // The name given here labels the worker thread that IntentService creates for
        // onHandleIntent.
        super("GcmIntentService");
    }

    /**
     * Helper method to create and display the notification.
     *
     * @param bundle The data from the push notification.
     */
    private void showNotification(Bundle bundle)
    {
        Intent intent;
        String msg;
        int tripNumber;
        double tripCost;

        NotificationManager notificationManager;
        Notification.Builder builder;
        PendingIntent pIntent;
        TaskStackBuilder stackBuilder;

        //  setup the notification
        tripNumber = 0;
        tripCost = 0.0;

        stackBuilder = TaskStackBuilder.create(this);
        builder = new Notification.Builder(this);
        msg = bundle.getString("msg");

        //  process each of the parameters from the push notification and store in the appropriate object
        String param = bundle.getString("param1");
        if ((param != null)  &&  (param.length() > 0))
        {
            // A missing or empty param1 keeps the default of 0, and a value such as "12a" fails to
            // parse and also falls back to 0, so a bad parameter never stops the notification.
            tripNumber = 0;
            try
            {
                tripNumber = Integer.parseInt(param);
            }
            catch (Exception e)
            {
                tripNumber = 0;
            }
        }

        //  the second parameter is not used
        bundle.getString("param2");

        param = bundle.getString("param3");
        if ((param != null)  &&  (param.length() > 0))
        {
            tripCost = 0.0;
            try
            {
                // For example "18.50" gives 18.5 and leads to the trip details branch, while "0"
                // or "abc" leave the cost at 0.0 and lead to the trip list.
                tripCost = Double.parseDouble(param);
            }
            catch (Exception e)
            {
                tripCost = 0.0;
            }
        }

        // Only a strictly positive cost is treated as a final fare, so zero and negative values
        // take the generic path.
        if (tripCost > 0.0)
        {
            //  received the final cost of the ride
            stackBuilder.addParentStack(TripDetailsActivity.class);
            intent = new Intent(this, TripDetailsActivity.class);
            // TripDetailsActivity gets the trip number, the show-map and force-update flags, and
            // the paid amount under these extra keys.
            intent.putExtra("com.norrador.taxiapp.tripnbr", tripNumber);
            intent.putExtra("com.norrador.taxiapp.showmap", true);
            intent.putExtra("com.norrador.taxiapp.forceupdate", true);
            intent.putExtra("com.norrador.taxiapp.paid", tripCost);
            stackBuilder.addNextIntent(intent);
        }
        else
        {
            //  setup generic notification
            stackBuilder.addParentStack(TripListActivity.class);
            intent = new Intent(this, TripListActivity.class);
            intent.putExtra("com.norrador.taxiapp.tripnbr", tripNumber);
            stackBuilder.addNextIntent(intent);

            //  set the trip list to be refreshed when the app is resumed
            AppUtil.showTripOnResume = true;
        }

        //  display the notification
        pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setSmallIcon(R.drawable.app_icon_small)
                .setContentTitle("Ride Update")
                .setStyle(new Notification.BigTextStyle().bigText(msg))
                .setContentText(msg);

        //  determine the sound to play with the notification
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        // The pending intent always uses request code 0 with FLAG_UPDATE_CURRENT, and notify
        // always uses id 1, so a newer message replaces both the shown notification and the extras
        // of the older one.
        builder.setContentIntent(pIntent);

        //  create and display the notification
        notificationManager.notify(1, builder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle bundle;
        GoogleCloudMessaging gcm;
        String messageType;

        bundle = intent.getExtras();
        gcm = GoogleCloudMessaging.getInstance(this);
        messageType = gcm.getMessageType(intent);

        // An empty bundle skips all handling, but the receiver is still signalled below.
        if (!bundle.isEmpty())
        {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            {
                //  ignored
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
                //  ignored
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                // A message without "msg" is only logged and raises no notification.
                if (bundle.getString("msg") != null)
                {
                    showNotification(bundle);
                }

                AppUtil.logInfo("GcmIntentService Received: " + bundle.toString());
            }
        }

        //  signal the broadcast receiver that the work is complete
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
