// Stand-in for the Maps v2 SDK class GoogleMap in this project (no host serves that SDK here).
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map without tiles: it keeps its markers, camera, listeners and info-window adapter. It counts
 * as loaded once the view of its SupportMapFragment has been attached and laid out; the
 * OnMapLoadedCallback is then called on the main thread (also when it is set after that).
 */
public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private LatLngBounds cameraBounds;
    private boolean myLocationEnabled;
    private boolean loaded;
    private View view;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindowView;

    GoogleMap() {
    }

    /** Called by SupportMapFragment with its view; the map is loaded once the view is laid out. */
    void attachView(final View v) {
        view = v;
        v.post(new Runnable() {
            @Override
            public void run() {
                if (view == v) {
                    loaded = true;
                    OnMapLoadedCallback cb = mapLoadedCallback;
                    if (cb != null) {
                        cb.onMapLoaded();
                    }
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextMarkerId++), options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker and closes the info window. */
    public void clear() {
        markers.clear();
        infoWindowView = null;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** Applied at once (no animation). */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** There is no location layer here, so there is never a fix: always null. */
    public Location getMyLocation() {
        return null;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mapLoadedCallback == callback) {
                        callback.onMapLoaded();
                    }
                }
            });
        }
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // ---- Stand-in extras, for tests: state getters and the user actions the listeners react to.

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** The bounds of the last bounds-based camera update, or null if the last update was not one. */
    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    /** Whether the map's view has been laid out (the loaded callback has been due). */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Opens the info window of a marker: the adapter's getInfoWindow view, else its
     * getInfoContents view; null without an adapter (the default window has no view here).
     */
    public View showInfoWindow(Marker marker) {
        View v = null;
        if (infoWindowAdapter != null) {
            v = infoWindowAdapter.getInfoWindow(marker);
            if (v == null) {
                v = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowView = v;
        return v;
    }

    /** The view of the info window opened last by showInfoWindow, or null after clear(). */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** A tap on the info window of a marker: calls the OnInfoWindowClickListener, if set. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    // ---- camera math: the world is 256 * 2^zoom pixels wide (Web Mercator).

    private void apply(CameraUpdate u) {
        if (u.bounds != null) {
            cameraBounds = u.bounds;
            camera = new CameraPosition(u.bounds.getCenter(), fitZoom(u.bounds, u.padding), 0, 0);
        } else {
            cameraBounds = null;
            LatLng target = u.target != null ? u.target : camera.target;
            float zoom = u.zoom != null ? clampZoom(u.zoom) : camera.zoom;
            camera = new CameraPosition(target, zoom, 0, 0);
        }
    }

    private float fitZoom(LatLngBounds b, int padding) {
        int w = view != null ? view.getWidth() : 0;
        int h = view != null ? view.getHeight() : 0;
        if (w <= 0) w = 256;
        if (h <= 0) h = 256;
        if (w - 2 * padding > 0) w -= 2 * padding;
        if (h - 2 * padding > 0) h -= 2 * padding;
        double lngFraction = (b.northeast.longitude - b.southwest.longitude) / 360.0;
        double latFraction = mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude);
        double zoom = MAX_ZOOM;
        if (lngFraction > 0) zoom = Math.min(zoom, log2(w / (256.0 * lngFraction)));
        if (latFraction > 0) zoom = Math.min(zoom, log2(h / (256.0 * latFraction)));
        return clampZoom((float) zoom);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.0511, Math.min(85.0511, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) / (2 * Math.PI);
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
