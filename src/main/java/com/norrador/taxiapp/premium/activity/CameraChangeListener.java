/*
 * Separates camera moves the activity started itself from user zooms, using the activity's shared
 * ownCameraMove flag and clearing it on each own move. Only the first own move fits the map to the
 * markers.
 */
package com.norrador.taxiapp.premium.activity;

import com.norrador.taxiapp.util.AppUtil;
import com.google.android.gms.maps.model.CameraPosition;

class CameraChangeListener implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {

    final MapActivity activity;

    private boolean firstMove;

    CameraChangeListener(MapActivity activity) {
        this.activity = activity;
        firstMove = true;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (activity.ownCameraMove) {
            activity.ownCameraMove = false;

            activity.mapZoom = position.zoom;
            if (firstMove) {
                firstMove = false;
                activity.fitMapToMarkers();
            }
        } else if (activity.mapZoom != position.zoom) {
            activity.mapZoom = position.zoom;
            activity.userZoomed = true;

            AppUtil.logInfo("Zoom changed...");
        }
    }
}
