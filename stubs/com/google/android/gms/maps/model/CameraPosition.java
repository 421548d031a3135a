// Stand-in for the Google Maps Android API's CameraPosition (com.google.android.gms.maps.model; not served by
// Maven Central): the camera's target a and zoom b.
package com.google.android.gms.maps.model;

public class CameraPosition {

    public final LatLng a;
    public final float b;

    public CameraPosition(LatLng target, float zoom) {
        a = target;
        b = zoom;
    }

    public LatLng getTarget() {
        return a;
    }

    public float getZoom() {
        return b;
    }
}
