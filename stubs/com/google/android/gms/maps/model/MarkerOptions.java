// Stand-in for the Google Maps Android API's MarkerOptions (com.google.android.gms.maps.model; not served by
// Maven Central): what a marker is added to the map with (GoogleMap c.a(MarkerOptions)).
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;
    boolean draggable;
    float rotation;

    // position
    public MarkerOptions a(LatLng position) {
        this.position = position;
        return this;
    }

    // title
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    // snippet
    public MarkerOptions b(String snippet) {
        this.snippet = snippet;
        return this;
    }

    // icon
    public MarkerOptions a(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    // draggable
    public MarkerOptions a(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    // anchor (nothing is drawn, so where the icon sits does not matter)
    public MarkerOptions a(float u, float v) {
        return this;
    }

    // rotation
    public MarkerOptions a(float rotation) {
        this.rotation = rotation;
        return this;
    }
}
