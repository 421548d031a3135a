// Stand-in for the Google Maps Android API's BitmapDescriptorFactory (obfuscated
// com.google.android.gms.maps.model.b; not served by Maven Central).
package com.google.android.gms.maps.model;

public final class b {

    private b() {
    }

    // defaultMarker(hue)
    public static BitmapDescriptor a(float hue) {
        return new BitmapDescriptor(hue, 0);
    }

    // fromResource
    public static BitmapDescriptor a(int resourceId) {
        return new BitmapDescriptor(0f, resourceId);
    }
}
