// Stand-in for Google Play Services' com.google.android.gms.location.LocationListener (not served by Maven
// Central): receives the fixes that LocationServices.FusedLocationApi hands on.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
