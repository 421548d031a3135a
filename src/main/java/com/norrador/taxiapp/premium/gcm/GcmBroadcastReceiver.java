/*
 * Forwards each received broadcast to GcmIntentService in this app's package and keeps the device
 * awake while the service handles it. onReceive tags the intent with a fresh id and, only if the
 * service starts, stores a 60-second partial wake lock under that id in a static map.
 * completeWakefulIntent looks the id up, releases the lock and drops it from the map. Both methods
 * synchronize on the map.
 */
package com.norrador.taxiapp.premium.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives the GCM messages and hands each to GcmIntentService, holding a wake lock
 * until the service calls completeWakefulIntent(intent) when it is done with the message.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver
{
    private static final String EXTRA_WAKE_LOCK_ID = "com.norrador.taxiapp.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    /**
     * Starts at 1 because completeWakefulIntent treats 0 as "no id".
     */
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));

        synchronized (wakeLocks)
        {
            int id = nextId++;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);

            // startService returns null when the service cannot be found, and then no wake lock is
            // taken.
            if (context.startService(intent) != null)
            {
                PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "taxiapp:gcm");
                // With reference counting off, the single release() in completeWakefulIntent frees
                // the lock.
                wakeLock.setReferenceCounted(false);
                // The 60000 ms (60 s) timeout frees the lock even if the service never reports
                // back.
                wakeLock.acquire(60000L);
                wakeLocks.put(id, wakeLock);
            }
        }
    }

    /**
     * Ends the wakeful intent: releases the wake lock held for it.
     */
    static void completeWakefulIntent(Intent intent)
    {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id != 0)
        {
            synchronized (wakeLocks)
            {
                PowerManager.WakeLock wakeLock = wakeLocks.get(id);
                if (wakeLock != null)
                {
                    wakeLock.release();
                    // Removing the entry makes a second completion with the same intent do
                    // nothing.
                    wakeLocks.remove(id);
                }
            }
        }
    }
}
