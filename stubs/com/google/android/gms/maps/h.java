// Stand-in for the Google Maps Android API's GoogleMap.OnCameraChangeListener (obfuscated
// com.google.android.gms.maps.h; not served by Maven Central).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface h {
    // onCameraChange
    void a(CameraPosition position);
}
