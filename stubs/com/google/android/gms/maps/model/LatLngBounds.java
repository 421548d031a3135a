// Stand-in for the Google Maps Android API's LatLngBounds (com.google.android.gms.maps.model; not served by Maven
// Central): southwest corner a, northeast corner b; b() makes its builder (e), c() is the centre, a(point) tells
// whether the point lies inside. (Bounds across the 180th meridian are not handled.)
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public final LatLng a;
    public final LatLng b;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        a = southwest;
        b = northeast;
    }

    // builder
    public static e b() {
        return new e();
    }

    // getCenter
    public LatLng c() {
        return new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2);
    }

    // contains
    public boolean a(LatLng point) {
        return point.latitude >= a.latitude && point.latitude <= b.latitude
                && point.longitude >= a.longitude && point.longitude <= b.longitude;
    }
}
