package es.selmeria.libraries.maps;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.barcelonavisual.R;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * ItemizedOverlay que, al tocar un elemento, muestra su titulo y su texto en un globo
 * (layout balloon_overlay) sobre el mapa. Al tocar el globo se llama a onBalloonTap.
 */
public abstract class AtlBalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private AtlMapView mapView;
	private Drawable marker;
	private boolean balloon;
	private View balloonView;
	private int balloonIndex;

	/**
	 * @param defaultMarker Icono de los puntos, con su base centrada sobre el punto
	 * @param mapView Mapa donde se muestra el globo
	 * @param intentOnTap Intent de la subclase para onBalloonTap; aqui no se usa
	 * @param balloon Si es false, tocar un elemento no muestra ningun globo
	 */
	public AtlBalloonItemizedOverlay(Drawable defaultMarker, AtlMapView mapView, Intent intentOnTap, boolean balloon) {
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
		this.marker = defaultMarker;
		this.balloon = balloon;
	}

	/**
	 * Se llama al tocar el globo del elemento index.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected boolean onTap(int index) {
		if (!balloon)
			return super.onTap(index);

		Item item = getItem(index);
		balloonIndex = index;

		if (balloonView == null) {
			balloonView = LayoutInflater.from(mapView.getContext()).inflate(R.layout.balloon_overlay, mapView, false);
			balloonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBalloonTap(balloonIndex, getItem(balloonIndex));
				}
			});
			mapView.addView(balloonView);
		}

		((TextView) balloonView.findViewById(R.id.balloon_item_title)).setText(item.getTitle());
		((TextView) balloonView.findViewById(R.id.balloon_item_snippet)).setText(item.getSnippet());

		// El globo se apoya encima del icono del punto.
		balloonView.setLayoutParams(new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				item.getPoint(), 0, -marker.getBounds().height(), MapView.LayoutParams.BOTTOM_CENTER));

		return super.onTap(index);
	}
}
