// Stand-in for the Google Maps Android API's LatLng (com.google.android.gms.maps.model; not served by Maven
// Central): a point, latitude and longitude in degrees.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Values are stored as given, while the real LatLng clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
