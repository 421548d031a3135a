// Stand-in for the Google Maps Android API's Marker (obfuscated com.google.android.gms.maps.model.f; not served by
// Maven Central): a marker on the map; a() removes it from the map's list. The get/is methods at the end are for
// tests reading back what the app put on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public class f {

    private final String id;
    private final List<f> map;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private float rotation;

    public f(String id, MarkerOptions options, List<f> map) {
        this.id = id;
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        draggable = options.draggable;
        rotation = options.rotation;
    }

    // remove
    public void a() {
        map.remove(this);
    }

    // setPosition
    public void a(LatLng position) {
        this.position = position;
    }

    // setRotation
    public void a(float rotation) {
        this.rotation = rotation;
    }

    // setAnchor (nothing is drawn, so where the icon sits does not matter)
    public void a(float u, float v) {
    }

    // getId
    public String b() {
        return id;
    }

    // getPosition
    public LatLng c() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isRemoved() {
        return !map.contains(this);
    }
}
