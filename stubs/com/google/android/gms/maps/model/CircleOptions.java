// Stand-in for the Google Maps Android API's CircleOptions (com.google.android.gms.maps.model; not served by
// Maven Central): what a circle is added to the map with (GoogleMap c.a(CircleOptions)). Nothing is drawn, so
// the map needs none of it.
package com.google.android.gms.maps.model;

public class CircleOptions {

    // center
    public CircleOptions a(LatLng center) {
        return this;
    }

    // radius, in metres
    public CircleOptions a(double radius) {
        return this;
    }

    // strokeColor
    public CircleOptions a(int color) {
        return this;
    }

    // strokeWidth
    public CircleOptions a(float width) {
        return this;
    }
}
