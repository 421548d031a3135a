// Stand-in for the Google Maps Android API's GoogleMap (obfuscated com.google.android.gms.maps.c; not served by
// Maven Central). Nothing is drawn: the map keeps the markers, circles, camera position and listeners the app
// gives it. Camera moves take effect at once (animations included) and the camera-change listener hears of each
// on the main thread, as the real map reports it. The visible region and fitting onto bounds use the Web Mercator
// projection (256 dp wide world at zoom 0) over the fragment's view size (the screen's before layout).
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

public class c {

    // CancelableCallback: a() (onFinish) once a camera move is done
    public interface a {
        void a();
    }

    public static class UiSettings {
        private boolean zoomControlsEnabled = true;

        // setZoomControlsEnabled
        public void a(boolean enabled) {
            zoomControlsEnabled = enabled;
        }

        public boolean isZoomControlsEnabled() {
            return zoomControlsEnabled;
        }
    }

    public class Projection {
        // getVisibleRegion
        public VisibleRegion a() {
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
        // latLngBounds
        public final LatLngBounds e;

        VisibleRegion(LatLngBounds bounds) {
            e = bounds;
        }
    }

    private final MapFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final ArrayList<Marker> markers = new ArrayList<>();
    private final ArrayList<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private h cameraChangeListener;
    private i mapClickListener;
    private j markerDragListener;
    private int nextMarkerId;

    c(MapFragment fragment) {
        this.fragment = fragment;
    }

    // setOnCameraChangeListener
    public void a(h listener) {
        cameraChangeListener = listener;
    }

    // setOnMapClickListener
    public void a(i listener) {
        mapClickListener = listener;
    }

    // setOnMarkerDragListener
    public void a(j listener) {
        markerDragListener = listener;
    }

    // getUiSettings
    public UiSettings b() {
        return uiSettings;
    }

    // getProjection
    public Projection c() {
        return new Projection();
    }

    // addMarker
    public Marker a(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    // addCircle
    public Circle a(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    // moveCamera
    public void a(CameraUpdate update) {
        a(update, 0, null);
    }

    // animateCamera(update, durationMs, callback)
    public void a(CameraUpdate update, int durationMs, final a callback) {
        LatLng target = update.target;
        double zoom = update.zoom;
        if (update.bounds != null) {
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
                if (cameraChangeListener != null) cameraChangeListener.a(position);
                if (callback != null) callback.a();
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

    public h getOnCameraChangeListener() {
        return cameraChangeListener;
    }

    public i getOnMapClickListener() {
        return mapClickListener;
    }

    public j getOnMarkerDragListener() {
        return markerDragListener;
    }
}
