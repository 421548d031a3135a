// Stand-in for the Google Maps Android API's Circle (com.google.android.gms.maps.model; not served by Maven
// Central): a circle on the map; remove() removes it from the map's list. The getters are for tests.
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle {

    private final List<Circle> map;
    private final LatLng center;
    private final double radius;
    private final int strokeColor;
    private final float strokeWidth;

    public Circle(CircleOptions options, List<Circle> map) {
        this.map = map;
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isRemoved() {
        return !map.contains(this);
    }
}
