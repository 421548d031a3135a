// Stand-in for the Google Maps Android API's GoogleMap.OnMarkerDragListener (obfuscated
// com.google.android.gms.maps.j; not served by Maven Central).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface j {
    // onMarkerDragStart
    void a(Marker marker);

    // onMarkerDragEnd
    void b(Marker marker);

    // onMarkerDrag
    void c(Marker marker);
}
