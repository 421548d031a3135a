// Stand-in for the Google Maps Android API's GoogleMap.OnMarkerDragListener (obfuscated
// com.google.android.gms.maps.j; not served by Maven Central).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.f;

public interface j {
    // onMarkerDragStart
    void a(f marker);

    // onMarkerDragEnd
    void b(f marker);

    // onMarkerDrag
    void c(f marker);
}
