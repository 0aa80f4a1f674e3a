package es.selmeria.libraries.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cat.barcelonavisual.RA.ARUtils;

import com.google.android.maps.GeoPoint;

import es.selmeria.libraries.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Clase gestora de un mapa
 */
public class AtlMapManager {
	
	/**
	 * Accumulates the points of every overlay added; ajustarZoomMapa fits the map to all of them.
	 */
	List<AtlMapPoint> allMapPoints;
	AtlMapView mapView;
	boolean useBallons;
	boolean useShadow;
	/**
	 * The map's zoom level, kept by the zoom listener below after each change; 0 until the first.
	 */
	int zoom = 0;
	
	/**
	 * Constructor de la clase
	 * @param map Selmeria MapView
	 * @param zoomControl Paremetro para mostrar los controles de zoom integrados
	 * @param useBallons Paremetro opcional para mostrar cudros emergentes al pulsar sobre los puntos
	 */
	public AtlMapManager(AtlMapView map, boolean zoomControl, boolean useBallons, boolean useShadow) {
		this.useBallons = useBallons;
		this.useShadow = useShadow;
		allMapPoints = new ArrayList<AtlMapPoint>(); 
		this.mapView = map;
		this.mapView.setClickable(true);
	
		
		// The zoom listener keeps the new level; both listeners log changes.
		this.mapView.setOnZoomChangeListener(new AtlMapView.OnZoomChangeListener() {
			
			@Override
			public void onZoomChange(com.google.android.maps.MapView view, int newZoom, int oldZoom) {					
				zoom = newZoom;
				Log.d("AtlMapManager", "zoom changed from " + oldZoom + " to " + newZoom);
			}
			
		});
		
		this.mapView.setOnPanChangeListener(new AtlMapView.OnPanChangeListener() {
			
			@Override
			public void onPanChange(com.google.android.maps.MapView view, GeoPoint newCenter,GeoPoint oldCenter) {
				
				Log.d(
						"AtlMapManager", 
						"center changed from "
								+ (oldCenter.getLatitudeE6()) + ","
								+ (oldCenter.getLongitudeE6()) + " to "
								+ (newCenter.getLatitudeE6()) + ","
								+ newCenter.getLongitudeE6()
					);
										
			}
			
		});
		
		this.mapView.setBuiltInZoomControls(zoomControl);
		
		
	}
	
	/**
	 * Metodo para agregar un overlay con marcas al mapa
	 * @param icon Drawable para utilizar como icono
	 * @param mapPoints Lista de puntos de mapa que se mostraran
	 * @param intentAccion Intent si queremos hacer algo (Abrir otra vista) al tocar sobre el marcador
	 */
	public void addOverlay(Drawable icon, List<AtlMapPoint> mapPoints, Intent intentAccion){
		
		boolean tieneTexto = false;
		
		// Points are also collected for ajustarZoomMapa. Balloons are enabled only if some point
		// has a non-empty title.
		for(AtlMapPoint points: mapPoints)
		{
			allMapPoints.add(points);
			if (points.getTitulo() != null && points.getTitulo().length() > 0)
				tieneTexto = true;
		}	
		
		// Only an exact BitmapDrawable, not a subclass, is wrapped in the offset drawable; other
		// drawables are used as given. icon must not be null.
		icon = (icon.getClass().equals(BitmapDrawable.class)) ? getIcon(mapView.getContext(), icon) : icon;
		
		AtlMapOverlay mapOver = new AtlMapOverlay(icon, mapPoints, mapView, intentAccion, (useBallons && tieneTexto), useShadow);
		mapView.getOverlays().add(mapOver);
	}
	
	/**
	 * Metodo para limpiar todos lo elementos del mapa
	 */
	public void limpiarMapa(){
		// Clears every overlay on the map view, including ones not added through this manager.
		if(allMapPoints.size()>0)
			allMapPoints.clear();
		if(mapView.getOverlays().size()>0)
			mapView.getOverlays().clear();
	}
	
	/**
	 * Metodo para centrar el mapa sobre una posicion determinada
	 * @param mapPoint Punto de mapa sobre el que se quiere centrar
	 */
	public void centrarEn(AtlMapPoint mapPoint){
		// Degrees to microdegrees, truncated toward zero. For example, 41.5 becomes 41500000.
		Double lat = mapPoint.getLocation().getLatitude()*1E6;
		Double lon = mapPoint.getLocation().getLongitude()*1E6;
		GeoPoint point = new GeoPoint(lat.intValue(), lon.intValue());
		mapView.getController().setCenter(point);
	}
	
	/**
	 * Metodo para establecer el nivel de zoom del mapa
	 * @param nivelZoom Nivel de zoom que se quiere aplicar
	 */
	public void zoomMapa(int nivelZoom){
		mapView.getController().setZoom(nivelZoom);
	}
	
	/**
	 * Metodo que ajusta el nivel de zoom dinamicamente para ajustar todos los puntos en el mapa
	 */
	public void ajustarZoomMapa(){
		List<GeoPoint> pointList = new ArrayList<GeoPoint>();
		for (AtlMapPoint points: allMapPoints){
			Double lat = points.getLocation().getLatitude()*1E6;
			Double lon = points.getLocation().getLongitude()*1E6;
			pointList.add(new GeoPoint(lat.intValue(), lon.intValue()));
		}
		// Adds 20% of the span on each side; see setMapBoundsToPois.
		AtlMapsUtils.setMapBoundsToPois(mapView.getController(), pointList, 0.2, 0.2);			
	}
		
	/**
	 * Metodo para obtener el nivel de zoom almacenado
	 */
	public int getZoomMapa(){
		return zoom;
	}
	
	
	/**
	 * Draws the bitmap shifted up and left by three quarters of a radius. The radius is half the
	 * icon height converted by ARUtils.transformPixInDip, so radius 20 gives an offset of 20/4 -
	 * 20 = -15.
	 */
	private Drawable getIcon(final Context context, final Drawable pos) {
		Drawable myPositionIcon = new Drawable() {

			@Override
			public void setColorFilter(ColorFilter colorFilter) {
			}

			@Override
			public void setAlpha(int alpha) {
			}

			@Override
			public int getOpacity() {
				return PixelFormat.UNKNOWN;
			}

			@Override
			public void draw(Canvas canvas) {
				Paint paintBlack = new Paint();
				float fradius = ARUtils.transformPixInDip(context,
						pos.getIntrinsicHeight()) / 2.0f;
				try {
					canvas.drawBitmap(
							((BitmapDrawable) pos).getBitmap(),
							(fradius / 4) - (fradius),
							(fradius / 4) - (fradius), paintBlack);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		return myPositionIcon;
	}

}
