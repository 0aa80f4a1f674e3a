// Stand-in for the Maps v2 SDK class CameraUpdate in this project (no host serves that SDK here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move made by CameraUpdateFactory; GoogleMap applies it in moveCamera/animateCamera. */
public final class CameraUpdate {
    final LatLng target;        // new target, or null to keep the current one
    final Float zoom;           // new zoom, or null to keep the current one
    final LatLngBounds bounds;  // when set, target and zoom are fitted to these bounds
    final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
