/*
 * Drives AtlMapManager, AtlMapOverlay and AtlMapView on a real activity under Robolectric. Points
 * become overlay items, and a tap at a point's projected pixel opens a balloon with its title and
 * snippet. A tap on that balloon starts the overlay's intent, and centring, zooming and fitting
 * move the map. Touches are sent as raw MotionEvents at pixels from the map's projection, and the
 * main looper is idled after each step so that layout and listener calls have run before the
 * asserts. A counting drawable and zoom and pan listeners record what the view does.
 */
package es.selmeria.libraries.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cat.barcelonavisual.R;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import es.selmeria.libraries.activities.AtlMapActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtlMapManagerTest {

	/** A map screen as the library means it: an AtlMapActivity showing an AtlMapView. */
	public static class MapaActivity extends AtlMapActivity {
		/**
		 * Kept so the tests can reach the view that was set as content.
		 */
		AtlMapView mapView;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mapView = new AtlMapView(this, null);
			setContentView(mapView);
		}
	}

	private MapaActivity activity;
	private AtlMapView mapView;
	private AtlMapManager manager;
	private Drawable icon;
	private Intent intent;
	private AtlMapPoint sagrada, catedral, guell;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
		mapView = activity.mapView;
		// Built on the activity's view, so the overlays, centre and zoom it changes can be read
		// straight from mapView.
		manager = new AtlMapManager(mapView, true, true, false);
		icon = activity.getResources().getDrawable(R.drawable.punto_mapa);
		// Compared later with filterEquals, so the started intent need only match this one's
		// action and data.
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/foto/12"));
		sagrada = punto(41.403629, 2.174356, "Sagrada Familia", "1882");
		catedral = punto(41.383937, 2.176239, "Catedral", "1298");
		guell = punto(41.414495, 2.152695, "Park Guell", "1900");
		// Lets layout finish so mapView has a size before any projection or touch.
		idle();
	}

	@Test
	public void addOverlayPutsThePointsOnTheMap() {
		// Two points given in one call form one overlay, with the items in list order.
		manager.addOverlay(icon, Arrays.asList(sagrada, catedral), intent);

		assertEquals(1, mapView.getOverlays().size());
		AtlMapOverlay overlay = (AtlMapOverlay) mapView.getOverlays().get(0);
		assertEquals(2, overlay.size());
		// Degrees become microdegrees: 41.403629 × 1E6 gives 41403629.
		assertEquals(new GeoPoint(41403629, 2174356), overlay.getItem(0).getPoint());
		assertEquals("Sagrada Familia", overlay.getItem(0).getTitle());
		assertEquals("1882", overlay.getItem(0).getSnippet());
		assertEquals(new GeoPoint(41383937, 2176239), overlay.getItem(1).getPoint());
		assertEquals("Catedral", overlay.getItem(1).getTitle());
		assertEquals("1298", overlay.getItem(1).getSnippet());
	}

	@Test
	public void tapOnAPointShowsItsTitleAndSnippetInABalloon() {
		manager.addOverlay(icon, Arrays.asList(sagrada, catedral, guell), intent);
		manager.zoomMapa(15);
		manager.centrarEn(catedral);
		idle();
		// Before any tap, no balloon view exists in the map.
		assertEquals(null, mapView.findViewById(R.id.balloon_item_title));

		// Taps the pixel where catedral is drawn once it is centred at zoom 15.
		tocarPunto(catedral);
		assertBalloon("Catedral", "1298");

		manager.centrarEn(guell);
		idle();
		tocarPunto(guell);
		assertBalloon("Park Guell", "1900");
		// Taps on points only open balloons; no activity is started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tapOnTheBalloonStartsTheGivenIntent() {
		manager.addOverlay(icon, Arrays.asList(sagrada, catedral), intent);
		manager.zoomMapa(15);
		manager.centrarEn(sagrada);
		idle();
		tocarPunto(sagrada);

		// The balloon is taken as the parent of its title view, and it must have been laid out
		// with a size before its centre is tapped.
		View balloon = (View) mapView.findViewById(R.id.balloon_item_title).getParent();
		assertTrue(balloon.getWidth() > 0 && balloon.getHeight() > 0);
		tocar(balloon.getLeft() + balloon.getWidth() / 2, balloon.getTop() + balloon.getHeight() / 2);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertTrue(intent.filterEquals(started));
	}

	@Test
	public void centrarEnAndZoomMapaMoveTheMap() {
		// Centring on its own sets the exact microdegree centre.
		manager.centrarEn(sagrada);
		assertEquals(new GeoPoint(41403629, 2174356), mapView.getMapCenter());

		// Zooming keeps the centre where it was.
		manager.zoomMapa(16);
		assertEquals(16, mapView.getZoomLevel());
		assertEquals(new GeoPoint(41403629, 2174356), mapView.getMapCenter());

		// Negative coordinates keep their sign: -33.8688 becomes -33868800, and the zoom stays at
		// 16.
		manager.centrarEn(punto(-33.8688, -151.2093, null, null));
		assertEquals(new GeoPoint(-33868800, -151209300), mapView.getMapCenter());
		assertEquals(16, mapView.getZoomLevel());
	}

	@Test
	public void ajustarZoomMapaFitsThePointsOfEveryOverlay() {
		manager.addOverlay(icon, Arrays.asList(sagrada, catedral), intent);
		// This second overlay has a null intent, and its point must still count in the fit.
		manager.addOverlay(icon, Arrays.asList(guell), null);

		manager.ajustarZoomMapa();
		idle();

		// Centre: about the middle of the box of the three points.
		GeoPoint centro = mapView.getMapCenter();
		// The expected latitude is (41383937 + 41414495) / 2 = 41399216, within 5% of the 30558
		// span (about 1528). For longitude it is 2164467, within about 1177.
		assertEquals((41383937 + 41414495) / 2.0, centro.getLatitudeE6(), (41414495 - 41383937) * 0.05);
		assertEquals((2152695 + 2176239) / 2.0, centro.getLongitudeE6(), (2176239 - 2152695) * 0.05);
		int zoom = mapView.getZoomLevel();
		assertTrue(zoom > 1);
		assertTrue(todosDentro(sagrada, catedral, guell));
		// The manager keeps the map's level, after the fit and after zoomMapa.
		assertEquals(zoom, manager.getZoomMapa());
		// The largest zoom that fits them: one level closer, some point is outside.
		manager.zoomMapa(zoom + 1);
		idle();
		// getZoomMapa follows the level set by zoomMapa.
		assertEquals(zoom + 1, manager.getZoomMapa());
		assertFalse(todosDentro(sagrada, catedral, guell));

		// A single point: only centred on it.
		manager.limpiarMapa();
		// The zoom is set before the single point is added, so the check below shows that fitting
		// one point leaves the level at 10.
		manager.zoomMapa(10);
		manager.addOverlay(icon, Arrays.asList(guell), intent);
		manager.ajustarZoomMapa();
		assertEquals(new GeoPoint(41414495, 2152695), mapView.getMapCenter());
		assertEquals(10, mapView.getZoomLevel());
	}

	@Test
	public void anOverlayDrawsEachMarkerOnceAndShowsAnAddedPoint() {
		// A one-element array lets the anonymous drawable raise a count held outside it.
		final int[] dibujos = { 0 };
		Drawable marca = new ColorDrawable() {
			@Override
			public void draw(Canvas canvas) {
				dibujos[0]++;
			}
		};
		// The overlay is built directly, not through the manager, starting from a mutable list
		// with one point.
		AtlMapOverlay overlay = new AtlMapOverlay(marca, new ArrayList<AtlMapPoint>(Arrays.asList(sagrada)), mapView, intent, false, true);
		// The added point becomes item 1, after sagrada.
		overlay.addPonint(catedral);
		assertEquals("Catedral", overlay.getItem(1).getTitle());
		overlay.draw(new Canvas(), mapView, true);
		overlay.draw(new Canvas(), mapView, false);
		// Two items and two passes (shadow true, then false) give two draw calls in all.
		assertEquals(2, dibujos[0]);
	}

	@Test
	public void zoomAndPanListenersAreCalledOnChange() {
		final List<int[]> zooms = new ArrayList<int[]>();
		final List<GeoPoint[]> pans = new ArrayList<GeoPoint[]>();
		mapView.setOnZoomChangeListener(new AtlMapView.OnZoomChangeListener() {
			@Override
			public void onZoomChange(MapView view, int newZoom, int oldZoom) {
				// Each listener also checks that it is called with this same view.
				assertTrue(view == mapView);
				zooms.add(new int[] { newZoom, oldZoom });
			}
		});
		mapView.setOnPanChangeListener(new AtlMapView.OnPanChangeListener() {
			@Override
			public void onPanChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter) {
				assertTrue(view == mapView);
				pans.add(new GeoPoint[] { newCenter, oldCenter });
			}
		});

		manager.zoomMapa(12);
		idle();
		assertEquals(1, zooms.size());
		assertEquals(12, zooms.get(0)[0]);
		// The map starts at zoom 1, so the first change is reported as 12 from 1.
		assertEquals(1, zooms.get(0)[1]);
		assertEquals(0, pans.size());

		manager.centrarEn(catedral);
		idle();
		assertEquals(1, pans.size());
		assertEquals(new GeoPoint(41383937, 2176239), pans.get(0)[0]);
		// The first pan starts from GeoPoint(0, 0), the centre before any centring.
		assertEquals(new GeoPoint(0, 0), pans.get(0)[1]);
		assertEquals(1, zooms.size());

		// Dragging the map moves its centre.
		int x = mapView.getWidth() / 2, y = mapView.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 80, y - 60, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 80, y - 60, 0));
		idle();
		assertEquals(2, pans.size());
		assertEquals(new GeoPoint(41383937, 2176239), pans.get(1)[1]);
		assertEquals(mapView.getMapCenter(), pans.get(1)[0]);
		assertTrue(pans.get(1)[0].getLongitudeE6() > 2176239);
		assertTrue(pans.get(1)[0].getLatitudeE6() < 41383937);

		// Level 12 again with no movement fires neither listener, so both report only real
		// changes.
		manager.zoomMapa(12);
		idle();
		assertEquals(1, zooms.size());
		assertEquals(2, pans.size());
	}

	private static AtlMapPoint punto(double lat, double lon, String titulo, String info) {
		AtlMapPoint p = new AtlMapPoint(lat, lon);
		p.setTitulo(titulo);
		p.setInfo(info);
		return p;
	}

	private void assertBalloon(String titulo, String info) {
		TextView title = (TextView) mapView.findViewById(R.id.balloon_item_title);
		TextView snippet = (TextView) mapView.findViewById(R.id.balloon_item_snippet);
		assertNotNull(title);
		assertTrue(title.isShown());
		assertEquals(titulo, title.getText().toString());
		assertEquals(info, snippet.getText().toString());
	}

	/**
	 * Projects each point to pixels and returns false if any lies outside 0..width or 0..height; a
	 * point exactly on the edge counts as inside.
	 */
	private boolean todosDentro(AtlMapPoint... puntos) {
		for (AtlMapPoint p : puntos) {
			Point px = mapView.getProjection().toPixels(geo(p), null);
			if (px.x < 0 || px.y < 0 || px.x > mapView.getWidth() || px.y > mapView.getHeight())
				return false;
		}
		return true;
	}

	private static GeoPoint geo(AtlMapPoint p) {
		// Degrees × 1E6 truncated to int, the same conversion the expected GeoPoints use.
		return new GeoPoint((int) (p.getLatitude() * 1E6), (int) (p.getLongitude() * 1E6));
	}

	private void tocarPunto(AtlMapPoint p) {
		Point px = mapView.getProjection().toPixels(geo(p), null);
		tocar(px.x, px.y);
	}

	/**
	 * A down and an up 50 ms apart at the same pixel form a tap; idling afterwards lets the
	 * balloon or intent appear.
	 */
	private void tocar(int x, int y) {
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static void idle() {
		// Runs everything queued on the main looper, such as layout passes and posted map updates.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
