// Stand-in for the Maps v1 add-on interface Projection in this project (no host serves that add-on here).
package com.google.android.maps;

import android.graphics.Point;

/** Converts between points on the map and pixels of the MapView. */
public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);

    float metersToEquatorPixels(float meters);
}
