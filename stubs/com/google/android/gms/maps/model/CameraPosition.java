// Stand-in for the Google Maps Android API's CameraPosition (com.google.android.gms.maps.model; not served by
// Maven Central): the camera's target and zoom.
package com.google.android.gms.maps.model;

/**
 * No tilt or bearing.
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }
}
