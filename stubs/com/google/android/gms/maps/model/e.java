// Stand-in for the Google Maps Android API's LatLngBounds.Builder (obfuscated com.google.android.gms.maps.model.e;
// not served by Maven Central): a(point) takes a point in, a() gives the smallest bounds holding them all.
package com.google.android.gms.maps.model;

public class e {

    private double south = Double.POSITIVE_INFINITY;
    private double north = Double.NEGATIVE_INFINITY;
    private double west = Double.POSITIVE_INFINITY;
    private double east = Double.NEGATIVE_INFINITY;

    // include
    public e a(LatLng point) {
        south = Math.min(south, point.latitude);
        north = Math.max(north, point.latitude);
        west = Math.min(west, point.longitude);
        east = Math.max(east, point.longitude);
        return this;
    }

    // build
    public LatLngBounds a() {
        if (south > north) {
            throw new IllegalStateException("no included points");
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }
}
