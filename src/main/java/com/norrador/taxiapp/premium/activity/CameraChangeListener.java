package com.norrador.taxiapp.premium.activity;

import com.norrador.taxiapp.util.AppUtil;
import com.google.android.gms.maps.model.CameraPosition;

class CameraChangeListener implements com.google.android.gms.maps.h {

    final MapActivity activity;

    private boolean firstMove;

    CameraChangeListener(MapActivity activity) {
        this.activity = activity;
        firstMove = true;
    }

    @Override
    public void a(CameraPosition position) {
        if (activity.ownCameraMove) {
            activity.ownCameraMove = false;

            activity.mapZoom = position.b;
            if (firstMove) {
                firstMove = false;
                activity.fitMapToMarkers();
            }
        } else if (activity.mapZoom != position.b) {
            activity.mapZoom = position.b;
            activity.userZoomed = true;

            AppUtil.logInfo("Zoom changed...");
        }
    }
}
