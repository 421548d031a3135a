/*
 * Registers the device with GCM off the main thread when GcmHelper.registerInBackground starts
 * this task. The returned id is saved with the current app version, so GcmHelper.getRegistrationId
 * keeps returning it until the version changes.
 */
package com.norrador.taxiapp.premium.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.norrador.taxiapp.util.AppUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

class GcmRegistrationTask extends AsyncTask<Void, Void, Void>
{
    private final Context context;

    GcmRegistrationTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            // register makes a blocking network call, which is why it runs in doInBackground.
            String regid = gcm.register("YOUR_GCM_SENDER_ID");
            AppUtil.logInfo("Device registered with GCM");

            // Persist the regID - no need to register again.
            GcmHelper.storeRegistrationId(context, regid);
        }
        catch (Exception e)
        {
            // A failure is only logged and nothing is stored, so the next ensureRegistered call
            // tries again.
            AppUtil.logException(e, "GcmHelper.BackgroundTask.doInBackground");
        }

        return null;
    }
}
