// Stand-in for the Google Maps Android API's Marker (obfuscated com.google.android.gms.maps.model.f; not served by
// Maven Central): a marker on the map; a() removes it from the map's list. The get/is methods at the end are for
// tests reading back what the app put on the map. Nothing is drawn or dragged: icon, turn and draggability are not kept.
package com.google.android.gms.maps.model;

import java.util.List;

public class f {

    private final String id;
    private final List<f> map;
    private LatLng position;
    private final String title;
    private final String snippet;

    public f(String id, MarkerOptions options, List<f> map) {
        this.id = id;
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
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

    public boolean isRemoved() {
        return !map.contains(this);
    }
}
