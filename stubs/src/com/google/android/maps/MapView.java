// Stand-in for the Maps v1 add-on class MapView in this project (no host serves that add-on here).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: keeps a centre, a zoom level (1 to 21; at zoom 1 the equator is 256 px,
 * Web Mercator) and a list of overlays, which it draws and passes touches and taps to. A drag
 * moves the centre. Children with MapView.LayoutParams in MODE_MAP are placed at their point.
 */
public class MapView extends FrameLayout {
    private static final int MAX_ZOOM = 21;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new MercatorProjection();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = 1;
    private boolean builtInZoomControls;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /**
     * The API key is ignored here, while the add-on's map uses it to load tiles.
     */
    public MapView(Context context, String apiKey) {
        this(context, (AttributeSet) null, 0);
    }

    public MapController getController() {
        return controller;
    }

    /** The live list of overlays, drawn in order and asked about taps from the last one back. */
    public final List<Overlay> getOverlays() {
        return overlays;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public int getMaxZoomLevel() {
        // A fixed value in this stub; the add-on's map reports the maximum zoom for the current
        // centre, which can vary by place.
        return MAX_ZOOM;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public Projection getProjection() {
        return projection;
    }

    /** Microdegrees of latitude shown from top to bottom at the current zoom. */
    public int getLatitudeSpan() {
        return latitudeSpanAt(zoom);
    }

    /** Microdegrees of longitude shown from left to right at the current zoom. */
    public int getLongitudeSpan() {
        return longitudeSpanAt(zoom);
    }

    public void setBuiltInZoomControls(boolean on) {
        // Only records the flag; unlike the add-on, no on-screen zoom buttons appear.
        builtInZoomControls = on;
    }

    public boolean isBuiltInZoomControlsEnabled() { // stand-in getter
        return builtInZoomControls;
    }

    // ---- state, changed by MapController and by drags

    void setState(GeoPoint newCenter, int newZoom) {
        center = newCenter;
        zoom = Math.max(1, Math.min(MAX_ZOOM, newZoom));
        requestLayout();
        invalidate();
    }

    int latitudeSpanAt(int z) {
        int h = getHeight() > 0 ? getHeight() : 256;
        double cy = mercatorY(center.getLatitudeE6() / 1E6);
        double half = h / 2.0 / worldSize(z);
        double top = latitude(cy - half);
        double bottom = latitude(cy + half);
        return (int) Math.round((top - bottom) * 1E6);
    }

    int longitudeSpanAt(int z) {
        int w = getWidth() > 0 ? getWidth() : 256;
        return (int) Math.round(Math.min(360.0, w * 360.0 / worldSize(z)) * 1E6);
    }

    private static double worldSize(int z) {
        return 256.0 * Math.pow(2, z - 1);
    }

    /** 0 at the top of the world, 1 at the bottom. */
    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.0511, Math.min(85.0511, latitude));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) / (2 * Math.PI);
    }

    private static double latitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }

    private final class MercatorProjection implements Projection {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) out = new Point();
            double world = worldSize(zoom);
            double dx = (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 / 360.0 * world;
            double dy = (mercatorY(in.getLatitudeE6() / 1E6) - mercatorY(center.getLatitudeE6() / 1E6)) * world;
            out.set((int) Math.round(getWidth() / 2.0 + dx), (int) Math.round(getHeight() / 2.0 + dy));
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double world = worldSize(zoom);
            double lon = center.getLongitudeE6() / 1E6 + (x - getWidth() / 2.0) / world * 360.0;
            double lat = latitude(mercatorY(center.getLatitudeE6() / 1E6) + (y - getHeight() / 2.0) / world);
            return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
        }

        @Override
        public float metersToEquatorPixels(float meters) {
            return (float) (meters / 40075016.686 * worldSize(zoom));
        }
    }

    // ---- drawing, touches, child placement

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            o.draw(canvas, this, true);
            o.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(ev, this)) {
                return true;
            }
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Only a single-finger drag and a tap are handled here; gestures the add-on's map zooms
        // with, such as pinch and double tap, are not.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
                    dragging = true;
                    Point c = projection.toPixels(center, null);
                    setState(projection.fromPixels(c.x - (int) (ev.getX() - lastX), c.y - (int) (ev.getY() - lastY)), zoom);
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    GeoPoint p = projection.fromPixels((int) ev.getX(), (int) ev.getY());
                    for (int i = overlays.size() - 1; i >= 0; i--) {
                        if (overlays.get(i).onTap(p, this)) {
                            break;
                        }
                    }
                    performClick();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Point at = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || !(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.mode == LayoutParams.MODE_MAP && lp.point != null) {
                projection.toPixels(lp.point, at);
                at.offset(lp.x, lp.y);
            } else {
                at.set(lp.x, lp.y);
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int l = at.x;
            int t = at.y;
            int hz = lp.alignment & 0x07;
            int vt = lp.alignment & 0x70;
            if (hz == LayoutParams.CENTER_HORIZONTAL) l -= w / 2;
            else if (hz == LayoutParams.RIGHT) l -= w;
            if (vt == LayoutParams.CENTER_VERTICAL) t -= h / 2;
            else if (vt == LayoutParams.BOTTOM) t -= h;
            child.layout(l, t, l + w, t + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TOP_LEFT);
    }

    @Override
    protected FrameLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, 0, 0, LayoutParams.TOP_LEFT);
    }

    /** Places a child at a map point (MODE_MAP) or at a pixel of the view (MODE_VIEW). */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int MODE_MAP = 0;
        public static final int MODE_VIEW = 1;
        public static final int LEFT = 0x03;
        public static final int RIGHT = 0x05;
        public static final int CENTER_HORIZONTAL = 0x01;
        public static final int TOP = 0x30;
        public static final int BOTTOM = 0x50;
        public static final int CENTER_VERTICAL = 0x10;
        public static final int CENTER = CENTER_HORIZONTAL | CENTER_VERTICAL;
        public static final int TOP_LEFT = TOP | LEFT;
        public static final int BOTTOM_CENTER = BOTTOM | CENTER_HORIZONTAL;

        public int mode;
        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        /** MODE_MAP: the child's alignment point sits at the given map point. */
        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            this(width, height, point, 0, 0, alignment);
        }

        /** MODE_MAP, with the child further offset by (x, y) pixels. */
        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.mode = MODE_MAP;
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }

        /** MODE_VIEW: the child's alignment point sits at pixel (x, y) of the view. */
        public LayoutParams(int width, int height, int x, int y, int alignment) {
            super(width, height);
            this.mode = MODE_VIEW;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}
