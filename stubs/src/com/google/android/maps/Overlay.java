// Stand-in for the Maps v1 add-on class Overlay in this project (no host serves that add-on here).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/** Something drawn over a MapView that may react to taps; the defaults do nothing. */
public abstract class Overlay {

    public Overlay() {
    }

    /** Drawn by the MapView twice per pass: first with shadow true, then false. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** A tap at a map point; true consumes it. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    /** Every touch event of the MapView; true consumes it. */
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }

    /** Draws a drawable with its bounds offset to (x, y); shadows are not drawn. */
    protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
        if (shadow) {
            return;
        }
        canvas.save();
        canvas.translate(x, y);
        drawable.draw(canvas);
        canvas.restore();
    }
}
