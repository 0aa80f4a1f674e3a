package es.selmeria.libraries.maps;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * MapView que avisa cuando cambian su nivel de zoom o su centro.
 */
public class AtlMapView extends MapView {

	/**
	 * Se llama cuando cambia el nivel de zoom del mapa.
	 */
	public interface OnZoomChangeListener {
		void onZoomChange(MapView view, int newZoom, int oldZoom);
	}

	/**
	 * Se llama cuando cambia el centro del mapa.
	 */
	public interface OnPanChangeListener {
		void onPanChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter);
	}

	private OnZoomChangeListener zoomListener;
	private OnPanChangeListener panListener;
	private int ultimoZoom;
	private GeoPoint ultimoCentro;

	public AtlMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ultimoZoom = getZoomLevel();
		ultimoCentro = getMapCenter();
	}

	public void setOnZoomChangeListener(OnZoomChangeListener listener) {
		this.zoomListener = listener;
	}

	public void setOnPanChangeListener(OnPanChangeListener listener) {
		this.panListener = listener;
	}

	/**
	 * Cada cambio de centro o de zoom pide un nuevo layout del mapa; aqui se compara con los
	 * ultimos valores vistos y se avisa a los listeners.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int zoom = getZoomLevel();
		if (zoom != ultimoZoom) {
			int anterior = ultimoZoom;
			ultimoZoom = zoom;
			if (zoomListener != null)
				zoomListener.onZoomChange(this, zoom, anterior);
		}

		GeoPoint centro = getMapCenter();
		if (!centro.equals(ultimoCentro)) {
			GeoPoint anterior = ultimoCentro;
			ultimoCentro = centro;
			if (panListener != null)
				panListener.onPanChange(this, centro, anterior);
		}
	}
}
