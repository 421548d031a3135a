// Stand-in for the Google Maps Android API's GoogleMap (com.google.android.gms.maps; not served by Maven
// Central), with its listener and callback interfaces. Nothing is drawn: the map keeps the markers, circles, camera
// position and listeners the app gives it. Camera moves take effect at once (animations included) and the
// camera-change listener hears of each on the main thread, as the real map reports it. The visible region and
// fitting onto bounds use the Web Mercator projection (256 dp wide world at zoom 0) over the fragment's view size
// (the screen's before layout).
// Tests read the state back with the get methods at the end.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers and circles sit in lists that each Marker and Circle is also given, so its remove()
 * drops it from what getMarkers() and getCircles() copy out; moveCamera goes through
 * animateCamera, and the single camera field that both set is what getProjection() and
 * getCameraPosition() read.
 */
public class GoogleMap {

    // onFinish() once a camera move is done
    public interface CancelableCallback {
        void onFinish();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDrag(Marker marker);
    }

    public static class UiSettings {
        private boolean zoomControlsEnabled = true;

        public void setZoomControlsEnabled(boolean enabled) {
            zoomControlsEnabled = enabled;
        }

        public boolean isZoomControlsEnabled() {
            return zoomControlsEnabled;
        }
    }

    public class Projection {
        public VisibleRegion getVisibleRegion() {
            double[] size = viewSizeDp();
            double scale = Math.pow(2, camera.zoom);
            double x = worldX(camera.target.longitude);
            double y = worldY(camera.target.latitude);
            double halfWidth = size[0] / 2 / scale;
            double halfHeight = size[1] / 2 / scale;
            return new VisibleRegion(new LatLngBounds(new LatLng(latitude(y + halfHeight), longitude(x - halfWidth)),
                    new LatLng(latitude(y - halfHeight), longitude(x + halfWidth))));
        }
    }

    public static class VisibleRegion {
        public final LatLngBounds latLngBounds;

        VisibleRegion(LatLngBounds bounds) {
            latLngBounds = bounds;
        }
    }

    private final MapFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final ArrayList<Marker> markers = new ArrayList<>();
    private final ArrayList<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerDragListener markerDragListener;
    private int nextMarkerId;

    GoogleMap(MapFragment fragment) {
        this.fragment = fragment;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * durationMs is not used and the camera jumps at once, where the real map moves over that time
     * and calls onCancel instead of onFinish if the move is cut short; the stub's
     * CancelableCallback has no onCancel.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        LatLng target = update.target;
        double zoom = update.zoom;
        if (update.bounds != null) {
            // Before the map has had layout, the real map throws IllegalStateException on a bounds
            // update given no size, while this stub fits the bounds to the screen size instead.
            double[] size = viewSizeDp();
            float density = displayMetrics().density;
            double west = worldX(update.bounds.southwest.longitude), east = worldX(update.bounds.northeast.longitude);
            double south = worldY(update.bounds.southwest.latitude), north = worldY(update.bounds.northeast.latitude);
            double padding = update.padding / density;
            zoom = Math.log(Math.min((size[0] - 2 * padding) / (east - west), (size[1] - 2 * padding) / (south - north)))
                    / Math.log(2);
            target = new LatLng(latitude((south + north) / 2), longitude((west + east) / 2));
        }
        final CameraPosition position = new CameraPosition(target, (float) Math.max(2, Math.min(21, zoom)));
        camera = position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) cameraChangeListener.onCameraChange(position);
                if (callback != null) callback.onFinish();
            }
        });
    }

    private DisplayMetrics displayMetrics() {
        View view = fragment.getView();
        return (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    private double[] viewSizeDp() {
        View view = fragment.getView();
        DisplayMetrics metrics = displayMetrics();
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        return new double[] { width / metrics.density, height / metrics.density };
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    private static double longitude(double x) {
        return x / 256 * 360 - 180;
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / 256))));
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public OnCameraChangeListener getOnCameraChangeListener() {
        return cameraChangeListener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return mapClickListener;
    }

    public OnMarkerDragListener getOnMarkerDragListener() {
        return markerDragListener;
    }
}
