// Stand-in for the Google Maps Android API's Marker (com.google.android.gms.maps.model; not served by Maven
// Central): a marker on the map; remove() removes it from the map's list. The get/is methods at the end are for
// tests reading back what the app put on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final String id;
    private final List<Marker> map;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private float rotation;

    public Marker(String id, MarkerOptions options, List<Marker> map) {
        this.id = id;
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        draggable = options.draggable;
        rotation = options.rotation;
    }

    public void remove() {
        map.remove(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    // nothing is drawn, so where the icon sits does not matter
    public void setAnchor(float u, float v) {
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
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
