// Stand-in for Google Play Services' com.google.android.gms.location.LocationRequest (not served by Maven
// Central): how often location updates are wanted. FusedLocationApi asks the device's providers at the fastest
// interval, so that is all it keeps.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long fastestInterval = 600000L;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
