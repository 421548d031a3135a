package com.norrador.taxiapp.premium.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norrador.taxiapp.util.AppUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Static helpers that keep the GCM registration id in private preferences, together with the app
 * versionCode it was obtained under.
 */
public class GcmHelper
{
    /**
     * Gets the current registration id for application on GCM service.
     *
     * @return registration id, or empty string if none is stored for the current app version.
     */
    public static String getRegistrationId(Context context)
    {
        SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty())
        {
            AppUtil.logInfo("Registration not found.");
            return "";
            }
        // Check if app was updated since the id was stored
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // An id stored under a different version is treated as absent, which forces registration
        // again after an app update.
        if (registeredVersion != currentVersion)
        {
            AppUtil.logInfo("App version changed.");
            return "";
                }
        return registrationId;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't and the error is recoverable, display the error dialog.
     *
     * @return True if Google Play Services are available.
     */
    public static boolean checkPlayServices(Activity activity)
    {
        boolean rc = false;

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                // 9000 is the request code that the activity gets back when the dialog's action
                // completes.
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
            }
            else
            {
                AppUtil.logInfo("This device is not supported.");
            }
        }
        else
        {
            rc = true;
        }

        return rc;
    }

    /**
     * Registers in the background if no registration id is stored.
     */
    public static void ensureRegistered(Context context)
    {
        String regId = getRegistrationId(context);
        // Registration runs asynchronously and this returns before any id is stored. Calling again
        // before that finishes starts another task.
        if (regId.isEmpty())
        {
            registerInBackground(context);
        }
    }

    /**
     * Stores the registration id and app versionCode in the
     * application's {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration id
     */
    static void storeRegistrationId(Context context, String regId)
    {
        SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        AppUtil.logInfo("Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, so the id and its version are saved together before
        // returning.
        editor.commit();
    }

    private static int getAppVersion(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Failing to find the app's own package is treated as fatal.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @return The GCM {@code SharedPreferences}.
     */
    private static SharedPreferences getGcmPreferences(Context context)
    {
        return context.getSharedPreferences("gcm_settings", Context.MODE_PRIVATE);
    }

    private static void registerInBackground(Context context)
    {
        new GcmRegistrationTask(context).execute(null, null, null);
    }
}
