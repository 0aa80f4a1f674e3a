/*
 * Drives the AR viewer under Robolectric: the gallery's RA button starts it, shadow sensors and a
 * simulated GPS fix place and turn the device, and a recording Canvas reads back what the overlay
 * drew. device() gives each test fresh sensors and a fresh location singleton, and moveTo and look
 * idle the main looper so listeners run before the assertions. Loads run in the background, so
 * tests poll with waitFor and waitForLoad. Started intents, results and finishing are checked
 * through the activities' shadows.
 */
package cat.barcelonavisual.RA;

import static cat.barcelonavisual.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cat.barcelonavisual.R;
import cat.barcelonavisual.TestSupport;
import cat.barcelonavisual.RA.Types.GenericLayer;
import cat.barcelonavisual.RA.Utils.AsyncTasks.AsyncLGSNodes;
import cat.barcelonavisual.activities.BVGalleryPreviewActivity;
import cat.barcelonavisual.activities.BVZoomActivity;
import cat.barcelonavisual.views.Preview;
import es.selmeria.libraries.maps.AtlLocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ARviewerTest {

	private SensorManager sensors;
	private Sensor accelerometer;
	private Sensor compass;
	private LocationManager locations;

	@Before
	public void device() throws Exception {
		// The library keeps one location manager for the process; each test has a new device.
		Field shared = AtlLocationManager.class.getDeclaredField("_sharedInstance");
		// setAccessible lets reflection write the field whatever its access, and the null target
		// in set marks it as a static field.
		shared.setAccessible(true);
		shared.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// Both kinds are registered because look() sends one accelerometer and one magnetic
		// reading to their listeners.
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(compass);
		locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The gallery's RA button: the intent it starts the AR view with, for a result. */
	static ShadowActivity.IntentForResult raButton(BVGalleryPreviewActivity gallery) {
		gallery.findViewById(R.id.buttonRA).performClick();
		// Robolectric records a startActivityForResult in the plain started list as well, so
		// popping that one too keeps a later getNextStartedActivity on the gallery from returning
		// this intent.
		ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
		shadowOf(gallery).getNextStartedActivity();
		return started;
	}

	void moveTo(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Accuracy and both time stamps make a complete, current fix; idle runs what the listeners
		// post to the main looper.
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device held upright, its camera looking towards the given bearing. */
	void look(float bearing) {
		double b = Math.toRadians(bearing);
		// Gravity along the device's y axis means it stands upright, with the camera along -z. The
		// field's horizontal part, 20, points north and its vertical part, -40, points down:
		// bearing 0 gives (0, -40, -20), along the camera, and bearing 90 gives (-20, -40, 0), to
		// the left, where north lies when facing east.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 9.81f, 0}).setTimestamp(1).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(compass).setValues(new float[] {(float) (-20 * Math.sin(b)), -40, (float) (-20 * Math.cos(b))}).setTimestamp(2).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Location at(double lat, double lon) {
		Location l = new Location("test");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	static View overlay(ARviewer ar) {
		// the camera preview, and over it the view the photos are drawn on
		ViewGroup screen = (ViewGroup) ((ViewGroup) ar.findViewById(android.R.id.content)).getChildAt(0);
		// Index 1 holds because the first test asserts that child 0 of the same parent is the
		// Preview.
		return screen.getChildAt(1);
	}

	static Intent tap(ARviewer ar, float x, float y) {
		View v = overlay(ar);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Null when the tap started no activity, which the check that the middle of the screen is
		// empty relies on.
		return shadowOf(ar).getNextStartedActivity();
	}

	/** What the view draws: a frame in the group colour, the thumbnail in it, the title below. */
	static class Drawn extends Canvas {
		final List<String> titles = new ArrayList<String>();
		final List<RectF> frames = new ArrayList<RectF>();
		final List<Integer> colours = new ArrayList<Integer>();
		int thumbnails;

		Drawn(View v) {
			// The bitmap takes the view's size, so the view must be laid out; a zero size makes
			// createBitmap throw, which waitFor swallows and retries. The lists exist here because
			// field initialisers run before v.draw.
			super(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
			v.draw(this);
		}

		@Override
		public void drawRect(RectF r, Paint p) {
			// Copied because the drawing code may reuse one RectF. frames, colours and titles line
			// up by index only while each photo draws one rect and one text, which the tests
			// assume when they find a frame by its title.
			frames.add(new RectF(r));
			colours.add(p.getColor());
		}

		@Override
		public void drawBitmap(Bitmap b, Rect src, RectF dst, Paint p) {
			// Only this overload is counted; bitmaps drawn through another signature are not seen.
			thumbnails++;
		}

		@Override
		public void drawText(String text, float x, float y, Paint p) {
			titles.add(text);
		}
	}

	/** The "no photos nearby" dialog, once the loading one (also an AlertDialog) is gone. */
	static AlertDialog noPhotosDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	static void waitForLoad() throws Exception {
		// Holds only once the latest dialog is a dismissed ProgressDialog; if another dialog
		// follows it, waitFor runs to its limit.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void drawsTheNearbyPhotosInViewAndATapOpensTheViewerInRaMode() throws Exception {
		TestSupport.family(1);
		ActivityController<BVGalleryPreviewActivity> gallery = TestSupport.openGallery(
				new Intent(RuntimeEnvironment.getApplication(), BVGalleryPreviewActivity.class).putExtra("GROUP_ID", -1), 6);
		ShadowActivity.IntentForResult started = raButton(gallery.get());
		assertEquals(ARviewer.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(-1, started.intent.getIntExtra("GROUP_ID", 0));
		ARviewer ar = Robolectric.buildActivity(ARviewer.class, started.intent).setup().get();
		View overlay = overlay(ar);
		assertTrue(((ViewGroup) overlay.getParent()).getChildAt(0) instanceof Preview);
		float cx = overlay.getWidth() / 2f, cy = overlay.getHeight() / 2f;

		Location here = at(41.3870, 2.1700);
		moveTo(41.3870, 2.1700);
		waitForLoad();

		// looking at 101 (group 11): drawn alone in the middle, in its colour, its thumbnail
		// (loaded after) in its frame
		look(here.bearingTo(at(41.3912, 2.1655)));
		// The thumbnail is drawn after the title and frame, so the test polls until one bitmap is
		// recorded.
		waitFor(() -> new Drawn(overlay).thumbnails == 1);
		Drawn drawn = new Drawn(overlay);
		assertEquals(List.of("Paseo de Gràcia"), drawn.titles);
		assertEquals(cx, drawn.frames.get(0).centerX(), 1);
		assertEquals(cy, drawn.frames.get(0).centerY(), 1);
		assertEquals(Color.parseColor("#C0392B"), (int) drawn.colours.get(0));
		assertEquals(1, drawn.thumbnails);
		// Ten pixels off centre still falls inside the frame, so the tap opens the viewer with 101
		// under RA_PHOTO_ID.
		Intent viewer = tap(ar, cx + 10, cy - 10);
		assertEquals(BVZoomActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(101, viewer.getIntExtra("RA_PHOTO_ID", 0));

		// looking south at 103 (group 12): 102 and 104 drawn beside it to the left, 101 behind
		look(here.bearingTo(at(41.3809, 2.1733)));
		drawn = new Drawn(overlay);
		assertEquals(3, drawn.titles.size());
		assertFalse(drawn.titles.contains("Paseo de Gràcia"));
		int rambla = drawn.titles.indexOf("La Rambla y el Liceo");
		// The photo straight ahead is centred in its own group's colour, and the one titled Plaza
		// de Cataluña lies left of centre.
		assertEquals(cx, drawn.frames.get(rambla).centerX(), 1);
		assertEquals(Color.parseColor("#2980B9"), (int) drawn.colours.get(rambla));
		assertTrue(drawn.frames.get(drawn.titles.indexOf("Plaza de Cataluña")).centerX() < cx);
		assertEquals(103, tap(ar, cx, cy).getIntExtra("RA_PHOTO_ID", 0));

		// 90 degrees right of 101: it is at the left edge, 102 and 104 near the right one,
		// nothing in the middle
		look(here.bearingTo(at(41.3912, 2.1655)) + 90);
		drawn = new Drawn(overlay);
		assertEquals(3, drawn.titles.size());
		// With 101 now 90 degrees to the left and drawn at x = 0, the overlay spreads 90 degrees
		// each side of the bearing over its half-widths; a tap in the middle starts nothing and
		// one at the left edge opens 101.
		assertEquals(0, drawn.frames.get(drawn.titles.indexOf("Paseo de Gràcia")).centerX(), 1);
		assertTrue(drawn.frames.get(drawn.titles.indexOf("Fachada de la Catedral")).centerX() > cx + 100);
		assertNull(tap(ar, cx, cy));
		assertEquals(101, tap(ar, 0, cy).getIntExtra("RA_PHOTO_ID", 0));
	}

	@Test
	public void movingFarReloadsAndWithNoPhotosNearbyTheDialogLeadsToTheGroupsMap() throws Exception {
		TestSupport.family(1);
		ActivityController<BVGalleryPreviewActivity> gallery = TestSupport.openGallery(
				TestSupport.group(11, "Modernisme", "#C0392B"), 2);
		ShadowActivity.IntentForResult started = raButton(gallery.get());
		// Pausing and stopping the gallery puts it where a covered screen is, so the result can be
		// delivered later as on a real return.
		gallery.pause().stop();
		ActivityController<ARviewer> c = Robolectric.buildActivity(ARviewer.class, started.intent).setup();
		ARviewer ar = c.get();

		moveTo(41.3870, 2.1700);
		// The first fix starts a load at once with a ProgressDialog; after it the same dialog is
		// still the latest, so no no-photos dialog appeared.
		Dialog firstLoad = ShadowDialog.getLatestDialog();
		assertTrue(firstLoad instanceof ProgressDialog);
		waitForLoad();
		assertEquals(firstLoad, ShadowDialog.getLatestDialog());

		// 50 m further: no new load
		moveTo(41.3874, 2.1700);
		// 0.0004 degrees of latitude is about 44 m, under the reload distance, so the latest
		// dialog is unchanged.
		assertEquals(firstLoad, ShadowDialog.getLatestDialog());

		// in Madrid, more than METROS_RECARGA_PUNTOS_SERVIDOR away: a new load, with nothing near
		moveTo(40.4168, -3.7038);
		assertTrue(ShadowDialog.getLatestDialog() != firstLoad);
		waitFor(() -> noPhotosDialog() != null);
		AlertDialog none = noPhotosDialog();
		assertEquals(ar.getString(R.string.ra_dialog_sinPuntos_mensage), shadowOf(none).getMessage().toString());

		// The positive button finishes with result code 1, VISTA 2 and the group's id and name;
		// delivering that to the gallery and resuming it shows the map instead of the list.
		none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ar.isFinishing());
		assertEquals(1, shadowOf(ar).getResultCode());
		Intent result = shadowOf(ar).getResultIntent();
		assertEquals(2, result.getIntExtra("VISTA", 0));
		assertEquals(11, result.getIntExtra("GROUP_ID", 0));
		assertEquals("Modernisme", result.getStringExtra("GROUP_NAME"));

		shadowOf(gallery.get()).receiveResult(started.intent, 1, result);
		gallery.restart().start().resume();
		assertTrue(gallery.get().findViewById(R.id.mapView).isShown());
		assertFalse(gallery.get().findViewById(R.id.listViewGallery).isShown());
	}

	@Test
	public void withNoPhotosNearbyTheAllPhotosViewOpensTheGalleryMapItself() throws Exception {
		TestSupport.family(1);
		// With GROUP_ID -1 the dialog's button does not hand back a result but starts the gallery
		// itself on its map (VISTA 2), then finishes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARviewer.class)
				.putExtra("GROUP_ID", -1).putExtra("GROUP_NAME", "Todas").putExtra("GROUP_COLOR", "#CC0d8ed1");
		ARviewer ar = Robolectric.buildActivity(ARviewer.class, intent).setup().get();
		moveTo(40.4168, -3.7038);
		waitFor(() -> noPhotosDialog() != null);
		noPhotosDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent gallery = shadowOf(ar).getNextStartedActivity();
		assertEquals(BVGalleryPreviewActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(-1, gallery.getIntExtra("GROUP_ID", 0));
		assertEquals(2, gallery.getIntExtra("VISTA", 0));
		assertTrue(ar.isFinishing());
	}

	@Test
	public void aTaskBuiltWithoutAPositionMeasuresFromTheViewersLastLoad() throws Exception {
		TestSupport.family(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARviewer.class).putExtra("GROUP_ID", -1);
		ARviewer ar = Robolectric.buildActivity(ARviewer.class, intent).setup().get();
		// No fix is sent, so posicionAnterior is the only position near the photos; the null third
		// argument makes the task use it, and four nodes with no no-photos dialog show that it
		// did.
		ar.posicionAnterior = at(41.3870, 2.1700);
		ar.locationLoad = true;
		GenericLayer capa = new GenericLayer();
		new AsyncLGSNodes(ar, capa, null).execute();
		waitForLoad();
		assertEquals(4, capa.getNodes().size());
		assertNull(noPhotosDialog());
	}
}
