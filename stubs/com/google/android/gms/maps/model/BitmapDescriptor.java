// Stand-in for the Google Maps Android API's BitmapDescriptor (com.google.android.gms.maps.model; not served by
// Maven Central): a marker's icon, either the default marker in a hue or a drawable resource. Nothing is drawn,
// so it holds neither.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
