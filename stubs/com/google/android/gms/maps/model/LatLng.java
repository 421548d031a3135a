// Stand-in for the Google Maps Android API's LatLng (com.google.android.gms.maps.model; not served by Maven
// Central): a point, latitude a and longitude b in degrees, as the app's code reads them.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double a;
    public final double b;

    public LatLng(double latitude, double longitude) {
        a = latitude;
        b = longitude;
    }
}
