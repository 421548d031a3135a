// Stand-in for Google Play Services' com.google.android.gms.location.LocationServices (not served by Maven
// Central). FusedLocationApi hands on the fixes of the platform's android.location.LocationManager: it asks every
// provider of the device for updates and passes each fix to the app's LocationListener, starting with the newest
// fix the device already holds.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {

        private final HashMap<LocationListener, android.location.LocationListener> requests = new HashMap<>();

        private FusedLocationProviderApi() {
        }

        /**
         * Unlike Play Services, this ignores the request's priority and interval, using only
         * fastestInterval as the minimum time between updates with no minimum distance. It also
         * does not check that the client is connected, and it returns nothing where the real
         * method returns a PendingResult.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            removeLocationUpdates(client, listener);
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            requests.put(listener, forwarder);

            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) newest = known;
                manager.requestLocationUpdates(provider, request.fastestInterval, 0f, forwarder, Looper.getMainLooper());
            }

            if (newest != null) {
                final Location first = newest;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (requests.containsKey(listener)) listener.onLocationChanged(first);
                    }
                });
            }
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forwarder = requests.remove(listener);
            if (forwarder != null) {
                LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
                manager.removeUpdates(forwarder);
            }
        }
    }
}
