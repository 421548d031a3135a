// Stand-in for the Google Maps Android API's CircleOptions (com.google.android.gms.maps.model; not served by
// Maven Central): what a circle is added to the map with (GoogleMap.addCircle).
package com.google.android.gms.maps.model;

public class CircleOptions {

    LatLng center;
    double radius;
    int strokeColor = 0xff000000;
    float strokeWidth = 10f;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    // in metres
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
