// Stand-in for the Maps v1 add-on class ItemizedOverlay in this project (no host serves that add-on here).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items: populate() reads size() items through createItem(i); draw() draws each
 * item's marker at its point; a tap whose pixel falls in an item's marker bounds calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();
    private int lastFocusedIndex = -1;
    private Item focus;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Rebuilds the items from size() and createItem(i). */
    protected final void populate() {
        items.clear();
        int n = size();
        for (int i = 0; i < n; i++) {
            items.add(createItem(i));
        }
        lastFocusedIndex = -1;
        focus = null;
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    /** Called for a tap on the item at index; the default focuses it and returns true. */
    protected boolean onTap(int index) {
        setFocus(items.get(index));
        return true;
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(p, null);
        Point at = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            projection.toPixels(item.getPoint(), at);
            Rect r = markerFor(item).copyBounds();
            if (r.isEmpty()) {
                r.set(-16, -16, 16, 16);
            }
            r.offset(at.x, at.y);
            if (r.contains(tap.x, tap.y)) {
                lastFocusedIndex = i;
                return onTap(i);
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Projection projection = mapView.getProjection();
        Point at = new Point();
        for (Item item : items) {
            projection.toPixels(item.getPoint(), at);
            drawAt(canvas, markerFor(item), at.x, at.y, shadow);
        }
    }

    public Item getFocus() {
        return focus;
    }

    public void setFocus(Item item) {
        focus = item;
        if (item != null) {
            lastFocusedIndex = items.indexOf(item);
        }
    }

    public int getLastFocusedIndex() {
        return lastFocusedIndex;
    }

    protected void setLastFocusedIndex(int index) {
        lastFocusedIndex = index;
    }

    /** Sets bounds so the drawable's bottom centre lies on the item's point. */
    protected static Drawable boundCenterBottom(Drawable d) {
        int w = Math.max(0, d.getIntrinsicWidth());
        int h = Math.max(0, d.getIntrinsicHeight());
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    /** Sets bounds so the drawable's centre lies on the item's point. */
    protected static Drawable boundCenter(Drawable d) {
        int w = Math.max(0, d.getIntrinsicWidth());
        int h = Math.max(0, d.getIntrinsicHeight());
        d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return d;
    }

    private Drawable markerFor(Item item) {
        Drawable own = item.getMarker(0);
        return own != null ? own : defaultMarker;
    }
}
