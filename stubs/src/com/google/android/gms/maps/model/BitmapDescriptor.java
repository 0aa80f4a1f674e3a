// Stand-in for the Maps v2 SDK class BitmapDescriptor in this project (no host serves that SDK here).
package com.google.android.gms.maps.model;

/** Describes a marker image; this stand-in only records the default-marker hue it was made with. */
public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Stand-in getter: the hue given to BitmapDescriptorFactory.defaultMarker. */
    public float getHue() {
        return hue;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{hue=" + hue + "}";
    }
}
