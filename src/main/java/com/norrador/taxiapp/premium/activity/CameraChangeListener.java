package com.norrador.taxiapp.premium.activity;

import com.norrador.taxiapp.util.AppUtil;
import com.google.android.gms.maps.model.CameraPosition;

class CameraChangeListener implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {

    final MapActivity activity;

    private boolean firstMove;

    CameraChangeListener(MapActivity a) {
        activity = a;
        firstMove = true;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (activity.mapReady) {
            activity.mapReady = false;

            activity.mapOffset = position.zoom;
            if (firstMove) {
                firstMove = false;
                activity.fitMapToMarkers();
            }
        } else if (activity.mapOffset != position.zoom) {
            activity.mapOffset = position.zoom;
            activity.autoCenterPending = true;

            AppUtil.logInfo("Zoom changed...");
        }
    }
}
