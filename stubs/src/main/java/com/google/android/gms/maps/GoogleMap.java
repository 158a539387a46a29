// Stand-in for Play services Maps' GoogleMap: keeps markers, circles, listeners and camera; camera updates apply at once.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_TERRAIN = 3;

    private final MapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = 1;
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(MapFragment fragment) {
        this.fragment = fragment;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** The map counts as loaded at once: onMapLoaded is posted to the main looper. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // Only stored: this stub never dispatches taps, unlike the real map, which calls the
        // listener when a marker is tapped.
        onMarkerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored, unlike the real map, which draws the my-location layer and throws
        // SecurityException without location permission.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        // Never called in this stub; the real map reports location fixes to it while the layer is
        // on.
        onMyLocationChangeListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** Applies the update at once, then tells the camera-change listener and the callback. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        // Zoom is taken unclamped and onCancel is never called; the real map clamps zoom and
        // cancels interrupted animations.
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                update.zoom != null ? update.zoom : camera.zoom);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Uses the fragment's view size, or the display size while the view is not laid out. */
    public Projection getProjection() {
        Resources resources = fragment.getActivity() != null ? fragment.getActivity().getResources() : Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        View view = fragment.getView();
        boolean laidOut = view != null && view.getWidth() > 0 && view.getHeight() > 0;
        return new Projection(camera, laidOut ? view.getWidth() : metrics.widthPixels,
                laidOut ? view.getHeight() : metrics.heightPixels, metrics.density);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
