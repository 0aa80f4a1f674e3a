/*
 * Item overlay backed by a list of AtlMapPoint. populate asks size and createItem for one
 * OverlayItem per point, scaling degrees to the microdegrees GeoPoint takes. Tapping a balloon
 * starts the stored Intent when balloons are on. The list is kept by reference, so points added
 * through addPonint also show up in the caller's list.
 */
package es.selmeria.libraries.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class AtlMapOverlay extends AtlBalloonItemizedOverlay<OverlayItem>{

	public static final int DIALOG_NONE = 0;
	public static final int DIALOG_INFO = 1;
	public static final int DIALOG_INFO_GOTO = 2;
	
	private boolean shadow;
	private boolean ballons;
	
	List<AtlMapPoint> mapPoints;
	Intent intentAccion;	
	private Context c;
	int dialog = DIALOG_NONE;	
	
	
	public AtlMapOverlay(Drawable defaultMarker, List<AtlMapPoint> mapPoints, AtlMapView mapView, Intent intentOnTap, boolean balloon, boolean shadow){		
		super(defaultMarker, mapView, intentOnTap, balloon);
		this.mapPoints = mapPoints;
		this.shadow = shadow;
		this.ballons = balloon;
		this.intentAccion = intentOnTap;
		this.c = mapView.getContext();		
		// populate has to run after mapPoints is set, since it calls size and createItem.
		populate();
	}
		
	@Override
	protected OverlayItem createItem(int i) {
		AtlMapPoint mp = mapPoints.get(i);
		// For example, latitude 2.5 becomes 2500000; intValue truncates toward zero.
		Double lat = mp.getLatitude()*1E6;
		Double lon = mp.getLongitude()*1E6;
		GeoPoint point0 = new GeoPoint(lat.intValue(), lon.intValue());
		return new OverlayItem(point0, mapPoints.get(i).getTitulo(), mapPoints.get(i).getInfo());
	}

	@Override
	public int size() {		
		return mapPoints.size();
	}
	
	/**
	 * Appends and calls populate again, since ItemizedOverlay builds its items only in populate.
	 */
	public void addPonint(AtlMapPoint p){
		this.mapPoints.add(p);
		populate();
	}
	
	public void setIntentOnTap(Intent i){
		this.intentAccion = i;
	}
	
	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		if (this.ballons){			
			if (this.intentAccion != null){
				c.startActivity(this.intentAccion);
			}			
		}
		
		// Returns true in every case, so the tap counts as handled even when no Intent starts.
		return true;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass is drawn only when the overlay was built with shadow.
		if (!shadow || this.shadow)
			super.draw(canvas, mapView, shadow);  
}
	
}
