// Stand-in for the Google Maps Android API's GoogleMap.OnMapClickListener (obfuscated
// com.google.android.gms.maps.i; not served by Maven Central).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface i {
    // onMapClick
    void a(LatLng point);
}
