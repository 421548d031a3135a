// Stand-in for the Google Maps Android API's BitmapDescriptor (com.google.android.gms.maps.model; not served by
// Maven Central): a marker's icon, either the default marker in a hue or a drawable resource.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    private final float hue;
    private final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }

    public float getHue() {
        return hue;
    }

    // 0 for a default marker
    public int getResourceId() {
        return resourceId;
    }
}
