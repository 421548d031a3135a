/*
 * Tracks the device position through the Play services fused location provider, as a lazily
 * created singleton. startUpdates builds and connects a GoogleApiClient; onConnected asks for
 * high-accuracy updates, and each fix updates lastLocation, maybe bestLocation, and goes to the
 * registered LocationCallbacks. Connection problems are resolved or shown through the newest
 * listener's activity. A non-null apiClient means tracking is active, and stopUpdates and failures
 * clear it so startUpdates can connect again.
 */
package com.norrador.taxiapp.premium.database;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.norrador.taxiapp.util.AppUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Locale;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static LocationTracker instance = null;
    /**
     * Used only with stopOnBestLocation: each fix checks whether 120000 ms (2 minutes) have passed
     * since startUpdates and, if so, stops updates.
     */
    private static long _TIMEOUT = 120000L;
    private LocationRequest locationRequest = new LocationRequest();
    private GoogleApiClient apiClient;
    private ArrayList<LocationCallback> listeners;
    private Location lastLocation;
    private Location bestLocation;
    private boolean stopOnBestLocation;
    private long startTime;

    private LocationTracker() {
        // Asks for a fix every 2 seconds but takes them as often as every second when other
        // requests produce them.
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        apiClient = null;
    	bestLocation = null;
    	lastLocation = null;

        listeners = new ArrayList<>(3);
    }

    public static LocationTracker getInstance() {
        if (instance == null) instance = new LocationTracker();

        return instance;
    }

    @SuppressLint("InlinedApi")
    public static boolean isLocationEnabled(Context context) {
        boolean locationEnabled = true;
        // From KitKat on, only high-accuracy or sensors-only mode counts as enabled;
        // battery-saving mode or a missing setting gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY && locationMode != Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                    locationEnabled = false;
                }
            } catch (Settings.SettingNotFoundException e) {
                locationEnabled = false;
            }
        } else {
            // Older releases check only the GPS provider, and any exception leaves the result
            // false.
            locationEnabled = false;
            try {
                LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                locationEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

            } catch (Exception ex) {
            }
        }

        return locationEnabled;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        AppUtil.log("MyLocManager.onConnectionSuspended...");
        // Reconnects the same client; onConnected runs again when it succeeds and asks for updates
        // anew.
        apiClient.connect();
    }

    public void startUpdates(Context context, boolean stopOnBestLocation) {
        try {
            // A call while a client exists is ignored, so the first call's stopOnBestLocation flag
            // and start time stay in effect.
            if (apiClient == null) {
                this.stopOnBestLocation = stopOnBestLocation;
                startTime = System.currentTimeMillis();
                apiClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                apiClient.connect();
            }
        } catch (Exception ex) {
            AppUtil.logException(ex, "MyLocManager.startUpdates");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        float accuracy = location.getAccuracy();
        AppUtil.log(String.format(Locale.US, "onLocChanged: lat=%.6f, lon=%.6f, accur=%.1f, speed=%.1f",
                location.getLatitude(), location.getLongitude(), accuracy, (location.getSpeed() * 2.237f)));

        lastLocation = location;
        // A fix with accuracy under 71 metres becomes the best location: 65.0 qualifies, 71.0 does
        // not. With stopOnBestLocation the first such fix ends updates, yet listeners still
        // receive it below.
        if (accuracy < 71.0f) {
            bestLocation = location;

            if (stopOnBestLocation) stopUpdates();
        }

        // An exception from one listener skips the listeners after it in the list for this fix.
        try {
            for (LocationCallback callback : listeners)
                callback.onLocationChanged(lastLocation);
        } catch (Exception e) {
            AppUtil.logException(e, "MyLocManager.onLocationChanged");
        }

        if (stopOnBestLocation && (System.currentTimeMillis() - startTime) > _TIMEOUT) {
            stopUpdates();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        AppUtil.log("MyLocManager.onConnected...");
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

        // Only the most recently added listener is told about the connection.
        if (listeners.size() > 0)
            listeners.get(listeners.size() - 1).onConnected();
    }

    public void addListener(LocationCallback listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        AppUtil.log("MyLocManager.onConnectionFailed...");
        Activity parentActivity = null;

        // The most recently added listener supplies the activity used for the resolution screen or
        // the error dialog.
        if (listeners.size() > 0)
            parentActivity = listeners.get(listeners.size() - 1).getActivity();

        // Something went wrong and callback will not be invoked
        if (result.hasResolution()) {
            if (parentActivity != null) {
                try {
                    result.startResolutionForResult(parentActivity, 1001);
                    // Clearing the client lets a later startUpdates build a fresh one once the
                    // user has dealt with the problem.
                    apiClient = null;
                } catch (IntentSender.SendIntentException e) {
                    if (apiClient != null) {
                        apiClient.connect();
                    }
                }
            }
        } else { // Google GMS is not available or not accessible
            if (parentActivity != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();

                Bundle args = new Bundle();
                args.putInt("dialog_error", result.getErrorCode());
                errorFragment.setArguments(args);
                errorFragment.show(parentActivity.getFragmentManager(), "error_dlg");
            }
            apiClient = null;
        }
    }

    public Location getBestLocation() {
        return bestLocation;
    }

    public void removeListener(LocationCallback listener) {
        listeners.remove(listener);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public boolean isConnected() {
    	return (apiClient != null);
    }

    public boolean hasRecentBestLocation() {
        // A best fix counts as recent when its timestamp is under 180000 ms (3 minutes) behind the
        // current wall-clock time.
        return (bestLocation != null && (System.currentTimeMillis() - bestLocation.getTime()) < 180000L);
    }

    public void stopUpdates() {
        if (apiClient != null) {
            // Updates are removed while the client is still connected, and clearing the client
            // makes isConnected false and lets startUpdates connect again.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
            apiClient = null;
        }
    }
}
