// Stand-in for the Maps v2 SDK class BitmapDescriptorFactory in this project (no host serves that SDK here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** A default pin tinted with the given hue (degrees); the value is kept as given. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
