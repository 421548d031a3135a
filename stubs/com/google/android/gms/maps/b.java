// Stand-in for the Google Maps Android API's CameraUpdateFactory (obfuscated com.google.android.gms.maps.b;
// not served by Maven Central).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class b {

    private b() {
    }

    // newLatLngZoom
    public static CameraUpdate a(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, null, 0);
    }

    // newLatLngBounds(bounds, padding in pixels)
    public static CameraUpdate a(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, 0f, bounds, padding);
    }
}
