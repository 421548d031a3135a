package com.norrador.taxiapp.premium.database;

import android.app.Activity;
import android.location.Location;

/**
 * Callback method interface
 */
public interface LocationCallback {
    /**
     * Supplies the activity used to resolve or report location provider connection errors.
     *
     * @return Activity the activity used for connection error handling
     */
    Activity getActivity();

    /**
     * Is called after the location provider is connected and location updates have been requested
     */
    void onConnected();

    /**
     * Is called when LocationTracker has detected a new location.
     *
     * @param location the new location
     */
    void onLocationChanged(Location location);
}
