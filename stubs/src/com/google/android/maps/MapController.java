// Stand-in for the Maps v1 add-on class MapController in this project (no host serves that add-on here).
package com.google.android.maps;

/** Moves its MapView: centre and zoom changes take effect at once (no animation). */
public final class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.setState(point, mapView.getZoomLevel());
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    /** Sets the zoom, clamped to [1, max]; returns the new zoom level. */
    public int setZoom(int zoomLevel) {
        mapView.setState(mapView.getMapCenter(), zoomLevel);
        return mapView.getZoomLevel();
    }

    public boolean zoomIn() {
        int before = mapView.getZoomLevel();
        return setZoom(before + 1) != before;
    }

    public boolean zoomOut() {
        int before = mapView.getZoomLevel();
        return setZoom(before - 1) != before;
    }

    /**
     * Chooses the largest zoom at which the spans (microdegrees) fit in the view; the centre does
     * not move.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int zoom = mapView.getMaxZoomLevel();
        while (zoom > 1 && (mapView.latitudeSpanAt(zoom) < Math.abs(latSpanE6)
                || mapView.longitudeSpanAt(zoom) < Math.abs(lonSpanE6))) {
            zoom--;
        }
        setZoom(zoom);
    }
}
