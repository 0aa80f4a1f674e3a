// Stand-in for the Maps v2 SDK class CameraPosition in this project (no host serves that SDK here).
package com.google.android.gms.maps.model;

/** Camera target and zoom (tilt and bearing are always kept as given). */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
