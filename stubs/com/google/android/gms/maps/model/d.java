// Stand-in for the Google Maps Android API's Circle (obfuscated com.google.android.gms.maps.model.d; not served by
// Maven Central): a circle on the map. Nothing is drawn, so a() (remove) has nothing to take away.
package com.google.android.gms.maps.model;

public class d {

    // remove
    public void a() {
    }
}
