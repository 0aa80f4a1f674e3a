// Stand-in for the Maps v1 add-on class OverlayItem in this project (no host serves that add-on here).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** A point with a title, a snippet and an optional own marker. */
public class OverlayItem {
    protected final GeoPoint mPoint;
    protected final String mTitle;
    protected final String mSnippet;
    protected Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** The item's own marker, or null to use the overlay's default one. */
    public Drawable getMarker(int stateBitset) {
        return mMarker;
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
    }
}
