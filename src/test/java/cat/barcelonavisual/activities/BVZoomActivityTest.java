/*
 * Robolectric tests that open the photo viewer with intents like those the gallery and the AR
 * screen send, then check what it shows, stores and starts. The helpers build the intent, open the
 * activity and wait until the pager has the expected page count and the on-screen photo is loaded.
 * Other helpers send raw MotionEvents to views to make swipes, drags, double taps and two-finger
 * pinches, and run the paused main looper so animations and delayed gesture messages take effect.
 * Each test first calls TestSupport.family; the gallery tests pause and stop the gallery so it
 * lies below the viewer. Zoom is read back from the TouchImageView's image matrix.
 */
package cat.barcelonavisual.activities;

import static cat.barcelonavisual.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cat.barcelonavisual.R;
import cat.barcelonavisual.TestSupport;
import cat.barcelonavisual.utils.BVDataBaseUtil;
import cat.barcelonavisual.views.Preview;
import cat.barcelonavisual.views.TouchImageView;
import es.selmeria.libraries.utils.AtlActivityUtil;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class BVZoomActivityTest {

	/** The intent a gallery item sends (GRUPO is left out for "all"). */
	static Intent fromGallery(int zoomId, Integer grupo, String groupName) {
		// PLAY false keeps the slideshow off. The slideshow test puts PLAY again on the returned
		// intent, and the later value replaces this one.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BVZoomActivity.class)
				.putExtra("PLAY", false).putExtra("ZOOM_ID", zoomId).putExtra("GROUP_NAME", groupName);
		if (grupo != null) {
			i.putExtra("GRUPO", grupo.intValue());
		}
		return i;
	}

	/**
	 * Casts the found view to TextView, so an id of another view type throws ClassCastException
	 * and an unknown id gives a NullPointerException.
	 */
	static String text(BVZoomActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the viewer and waits until its pages are there and the shown photo is loaded. */
	static ActivityController<BVZoomActivity> open(Intent intent, final int pages) throws Exception {
		// setup() runs create, start, postCreate, resume and visible, so the views are attached
		// before the wait begins.
		ActivityController<BVZoomActivity> c = Robolectric.buildActivity(BVZoomActivity.class, intent).setup();
		final ViewPager pager = (ViewPager) c.get().findViewById(R.id.viewPager);
		// The pages fill asynchronously, so TestSupport.waitFor polls all three conditions: an
		// adapter, exactly pages items, and a drawable in the page at the current scroll offset.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == pages && shown(pager).getDrawable() != null);
		return c;
	}

	/**
	 * Chooses the page by position rather than by child index. Example: with a width of 480 at
	 * item 1, scrollX is 480, so the child laid out at left 480 is returned. Returns null when no
	 * child lines up with the scroll offset.
	 */
	static TouchImageView shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() - pager.getScrollX() == 0) {
				return (TouchImageView) page.findViewById(R.id.imgDisplay);
			}
		}
		return null;
	}

	static void swipeLeft(View v) {
		// The finger goes down at 80% of the width, then makes ten moves of 7% each, 10 ms apart,
		// ending at 0.8 - 10 × 0.07 = 10%. This is a 70% leftward swipe in 110 ms, which the tests
		// expect to turn the pager to the next item.
		long t = SystemClock.uptimeMillis();
		int w = v.getWidth(), y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * 0.8f - i * w * 0.07f, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// Settles afterwards so the scroll animation ends before the caller reads the current
		// item.
		settle(v);
	}

	/** The frames of the pager's scroll animation (the host draws none here). */
	static void settle(View pager) {
		// Sixty 16 ms frames cover about one second. Each step idles the looper and then calls
		// computeScroll, which advances the pager's scroller the way a draw pass would.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
	}

	@Test
	public void swipesThroughTheGroupWithCounterInfoLinksAndShare() throws Exception {
		TestSupport.family(1);
		BVZoomActivity a = open(fromGallery(104, 12, "Ciutat Vella"), 3).get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);

		// Photo 104 is the second of group 12's three photos, so the pager opens at item 1 and the
		// counter reads "2 de 3".
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2 de 3", text(a, R.id.txtNumTotalElementos));
		assertEquals("Fachada de la Catedral", text(a, R.id.txtTitulo));
		assertEquals("Ciutat Vella", text(a, R.id.txtGrupo));

		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3 de 3", text(a, R.id.txtNumTotalElementos));
		assertEquals("Monumento a Colón", text(a, R.id.txtTitulo));
		((SeekBar) a.findViewById(R.id.opacityBar)).setProgress(128);
		// The bar's progress reaches the shown image as its alpha. The bar is set back to 255 next
		// so that later checks see an opaque photo.
		assertEquals(128, shown(pager).getImageAlpha());
		((SeekBar) a.findViewById(R.id.opacityBar)).setProgress(255);

		// The information button toggles the description panel: this click shows it and the second
		// click further down hides it.
		a.findViewById(R.id.imgInformacion).performClick();
		assertTrue(a.findViewById(R.id.layoutDescripcion).isShown());
		assertEquals("M. Vidal (sample)", text(a, R.id.txtAutor));
		assertEquals("1930", text(a, R.id.txtFecha));
		assertEquals("El puerto visto desde el final de la Rambla.", text(a, R.id.txtDescripcion));
		// This photo has only its first link; the second link stays INVISIBLE rather than GONE.
		assertEquals(View.VISIBLE, a.findViewById(R.id.txtUrl1).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.txtUrl2).getVisibility());
		a.findViewById(R.id.txtUrl1).performClick();
		// getNextStartedActivity removes the intent it returns, so the share check below receives
		// only the intent started after its own click.
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://bcnvisual.bcn.cat/fitxa/?ref=AF-0106", link.getDataString());
		a.findViewById(R.id.imgInformacion).performClick();
		assertFalse(a.findViewById(R.id.layoutDescripcion).isShown());

		a.findViewById(R.id.imgCompartir).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The body is passed as the assertion message, so a failure prints the whole shared text.
		String body = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Monumento a Colón"));
		assertTrue(body, body.contains("http://bcnvisual.bcn.cat/foto/106.jpg"));
	}

	@Test
	public void favouriteAndVisitedTogglesAreStoredAndShownBackInTheGallery() throws Exception {
		TestSupport.family(1);
		ActivityController<BVGalleryPreviewActivity> gallery = TestSupport.openGallery(
				TestSupport.group(12, "Ciutat Vella", "#2980B9"), 3);
		ListView list = (ListView) gallery.get().findViewById(R.id.listViewGallery);
		// Clicking the gallery's first row yields the viewer intent with the gallery's own extras,
		// instead of one built by fromGallery.
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(gallery.get()).getNextStartedActivity();
		// The gallery is paused and stopped as it would be once covered by the viewer, and it is
		// restarted at the end to check that its rows are refreshed.
		gallery.pause().stop();

		ActivityController<BVZoomActivity> viewer = open(intent, 3);
		BVZoomActivity a = viewer.get();
		// The star marks a favourite and the flag marks a visit; the on-screen photo of the first
		// row is 103, which the database checks use.
		a.findViewById(R.id.imgEstrella).performClick();
		a.findViewById(R.id.imgBandera).performClick();
		assertEquals(R.drawable.estrella_on, shadowOf(((ImageView) a.findViewById(R.id.imgEstrella)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.bandera_on, shadowOf(((ImageView) a.findViewById(R.id.imgBandera)).getDrawable()).getCreatedFromResId());
		// A new BVDataBaseUtil is opened on the activity for each check and closed right after.
		BVDataBaseUtil db = new BVDataBaseUtil(a).open();
		assertTrue(db.isFavorito(103));
		assertTrue(db.isVisitado(103));
		db.close();
		// a second tap takes the favourite back
		a.findViewById(R.id.imgEstrella).performClick();
		db = new BVDataBaseUtil(a).open();
		assertFalse(db.isFavorito(103));
		db.close();
		// and a third gives it again
		a.findViewById(R.id.imgEstrella).performClick();
		viewer.pause().stop().destroy();

		// The resumed gallery must show row 0 with both badges, while row 1 stays unvisited.
		gallery.restart().start().resume();
		assertTrue(BVGalleryPreviewActivityTest.badge(list, 0, R.id.ivListaFavorito));
		assertTrue(BVGalleryPreviewActivityTest.badge(list, 0, R.id.ivListaVisitado));
		assertFalse(BVGalleryPreviewActivityTest.badge(list, 1, R.id.ivListaVisitado));
	}

	@Test
	public void homeClosesTheViewerAndTheGalleryBelowIt() throws Exception {
		TestSupport.family(1);
		ActivityController<BVGalleryPreviewActivity> gallery = TestSupport.openGallery(
				TestSupport.group(11, "Modernisme", "#C0392B"), 2);
		// The gallery is stopped beneath the viewer as if the viewer had been started from it.
		gallery.pause().stop();
		ActivityController<BVZoomActivity> viewer = open(fromGallery(101, 11, "Modernisme"), 2);
		// Home finishes the viewer, and the gallery resumed after it is expected to finish too.
		viewer.get().findViewById(R.id.imgHome).performClick();
		assertTrue(viewer.get().isFinishing());
		viewer.pause().stop().destroy();
		gallery.restart().start().resume();
		assertTrue(gallery.get().isFinishing());
		// the flag is spent: the next gallery stays open
		assertFalse(TestSupport.openGallery(TestSupport.group(11, "Modernisme", "#C0392B"), 2).get().isFinishing());
	}

	@Test
	public void mapShowsWhereThePhotoOnScreenWasTaken() throws Exception {
		TestSupport.family(1);
		BVZoomActivity a = open(fromGallery(101, 11, "Modernisme"), 2).get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		// Photo 101 is the first of group 11, so after the swipe the second photo is on screen.
		// The map must follow the pager's current item, not the opening ZOOM_ID.
		swipeLeft(pager);
		assertEquals("Plaza de Cataluña", text(a, R.id.txtTitulo));

		a.findViewById(R.id.imgMapa).performClick();
		assertTrue(a.findViewById(R.id.miLayoutMapa).isShown());
		// supportMapFragment is read straight from the activity. Its markers appear
		// asynchronously, hence the wait for exactly one.
		final GoogleMap map = a.supportMapFragment.getMap();
		waitFor(() -> map.getMarkers().size() == 1);
		Marker marker = map.getMarkers().get(0);
		assertEquals("Plaza de Cataluña", marker.getTitle());
		// Coordinates are compared with a tolerance of 1e-4 degrees.
		assertEquals(41.3870, marker.getPosition().latitude, 1e-4);
		assertEquals(2.1700, marker.getPosition().longitude, 1e-4);
		// The camera must frame the marker.
		assertTrue(map.getCameraBounds().contains(marker.getPosition()));

		a.findViewById(R.id.imgMapa).performClick();
		assertFalse(a.findViewById(R.id.miLayoutMapa).isShown());
	}

	@Test
	public void doubleTapAndPinchZoomThePhotoWithinTheScreen() throws Exception {
		TestSupport.family(1);
		BVZoomActivity a = open(fromGallery(101, 11, "Modernisme"), 2).get();
		TouchImageView image = shown((ViewPager) a.findViewById(R.id.viewPager));
		int w = image.getWidth(), h = image.getHeight();
		Bitmap photo = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// fit is the scale at which the whole bitmap fits the view, the smaller of the two ratios.
		// Example: a 480×800 view and a 960×640 bitmap give min(0.5, 1.25) = 0.5.
		float fit = Math.min((float) w / photo.getWidth(), (float) h / photo.getHeight());

		// fitted and centred
		assertEquals(fit, scale(image), 1e-3);
		// Centred vertically: in the example, (800 - 640 × 0.5) / 2 = 240. When height limits the
		// fit, the expression is 0. The check allows a one-pixel tolerance.
		assertEquals((h - photo.getHeight() * fit) / 2, values(image)[Matrix.MTRANS_Y], 1);

		// A double tap at the centre doubles the fitted scale, and a second double tap returns to
		// fit.
		doubleTap(image, w / 2f, h / 2f);
		assertEquals(fit * 2, scale(image), 1e-3);
		doubleTap(image, w / 2f, h / 2f);
		assertEquals(fit, scale(image), 1e-3);

		// spreading two fingers far apart (six times) stops at ZOOM_MAX_ZOOM
		pinch(image, 200, 1200);
		// The limit is checked as an absolute scale of 4, not as a multiple of fit.
		assertEquals(4f, scale(image), 1e-3);
		// zoomed in, a drag to the left moves the photo, not the pager, and its right edge does
		// not pass the screen's
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		// This is the photo's x translation before the drag. The drag goes to the pager, which
		// must hand it to the zoomed image instead of turning the page.
		float left = values(image)[Matrix.MTRANS_X];
		// The finger moves 2000 px to the left, in 100 steps of 20 px.
		drag(pager, -2000, 0);
		settle(pager);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(values(image)[Matrix.MTRANS_X] < left);
		// The right edge is the translation plus the bitmap width times 4, and it must stay at or
		// beyond the view's right edge, with one pixel of tolerance.
		assertTrue(values(image)[Matrix.MTRANS_X] + photo.getWidth() * 4 >= w - 1);
		// and pinching in below the fitted size is refused
		pinch(image, 1200, 200);
		assertTrue(scale(image) >= fit - 1e-3);
	}

	@Test
	public void slideshowAdvancesEveryFiveSecondsUntilPaused() throws Exception {
		TestSupport.family(1);
		// PLAY true replaces the false value set by fromGallery.
		Intent play = fromGallery(101, 11, "Modernisme").putExtra("PLAY", true);
		// Wall-clock time is taken because the advance below must come more than 4.5 s after
		// opening.
		long start = System.currentTimeMillis();
		ActivityController<BVZoomActivity> c = open(play, 2);
		final BVZoomActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgPause).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.imgPlay).getVisibility());

		// opened at the group's first photo, it moves on by itself after five seconds
		waitFor(() -> "2 de 2".equals(text(a, R.id.txtNumTotalElementos)));
		assertEquals("2 de 2", text(a, R.id.txtNumTotalElementos));
		assertTrue(System.currentTimeMillis() - start > 4500);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());

		// it waits while the screen is left, and goes on on return
		c.pause().stop();
		// The activity sleeps past the five-second period while stopped, and then due main-looper
		// tasks run. The counter must not move.
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2 de 2", text(a, R.id.txtNumTotalElementos));
		c.restart().start().resume();
		// After resuming, the next advance goes from the last photo back to the first.
		waitFor(() -> "1 de 2".equals(text(a, R.id.txtNumTotalElementos)));
		assertEquals("1 de 2", text(a, R.id.txtNumTotalElementos));

		// The play/pause area swaps the icons to show play, and 5.5 s then passes with no advance.
		a.findViewById(R.id.layoutPlayPause).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgPlay).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.imgPause).getVisibility());
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 de 2", text(a, R.id.txtNumTotalElementos));
	}

	@Test
	public void raModeShowsTheOnePhotoAndItsOpacityBarBlendsItOverTheCamera() throws Exception {
		TestSupport.family(1);
		// RA_PHOTO_ID alone, with no group extras, opens a viewer holding just that photo.
		Intent fromAr = new Intent(RuntimeEnvironment.getApplication(), BVZoomActivity.class).putExtra("RA_PHOTO_ID", 102);
		BVZoomActivity a = open(fromAr, 1).get();
		assertEquals("1 de 1", text(a, R.id.txtNumTotalElementos));
		assertEquals("Plaza de Cataluña", text(a, R.id.txtTitulo));
		// The slideshow control is hidden in this mode, while the opacity button shows.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layoutPlayPause).getVisibility());
		assertTrue(a.findViewById(R.id.imgOpacidad).isShown());

		// The opacity button shows the bar and adds a Preview to zoomView.
		a.findViewById(R.id.imgOpacidad).performClick();
		assertTrue(a.findViewById(R.id.layoutOpacicyBar).isShown());
		ViewGroup zoomView = (ViewGroup) a.findViewById(R.id.zoomView);
		Preview preview = preview(zoomView);
		assertNotNull(preview);
		assertTrue(preview.isShown());
		// the host creates the preview's surface, then sizes it
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
		// Every registered callback is invoked by hand with the preview's size; afterwards the
		// camera is expected to be previewing on this holder.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, 0, preview.getWidth(), preview.getHeight());
		}
		// The camera is read by reflection from the preview.
		Camera camera = camera(preview);
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(holder, shadowOf(camera).getPreviewDisplay());
		// the pager, with the photo, lies above the camera
		assertTrue(zoomView.indexOfChild(a.findViewById(R.id.viewPager)) > zoomView.indexOfChild(preview));

		((SeekBar) a.findViewById(R.id.opacityBar)).setProgress(128);
		assertEquals("50", text(a, R.id.txtOpacidad));
		// The same progress sets the shown photo's alpha, blending it over the camera preview
		// below.
		assertEquals(128, shown((ViewPager) a.findViewById(R.id.viewPager)).getImageAlpha());

		// Closing the bar removes the Preview and restores full opacity. The surface is then
		// destroyed by hand, and that must release the camera.
		a.findViewById(R.id.imgOpacidad).performClick();
		assertFalse(a.findViewById(R.id.layoutOpacicyBar).isShown());
		assertNull(preview(zoomView));
		assertEquals(255, shown((ViewPager) a.findViewById(R.id.viewPager)).getImageAlpha());
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceDestroyed(holder);
		}
		assertTrue(shadowOf(camera).isReleased());
	}

	/**
	 * Returns the first Preview child of g, or null. This shows whether the camera view is
	 * attached.
	 */
	static Preview preview(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i) instanceof Preview) {
				return (Preview) g.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Reads the private mCamera field. getDeclaredField throws NoSuchFieldException if no field of
	 * that name exists.
	 */
	static Camera camera(Preview p) throws Exception {
		Field f = Preview.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		return (Camera) f.get(p);
	}

	@Test
	public void aGroupOfTheOtherFamilyIsShownWhole() throws Exception {
		TestSupport.family(2);
		BVZoomActivity a = open(fromGallery(109, 21, "Plazas"), 2).get();
		assertEquals("2 de 2", text(a, R.id.txtNumTotalElementos));
		assertEquals("Portal del Ángel", text(a, R.id.txtTitulo));
		// After opening, the config store holds FAMILIA as 2; 0 is only the default for a missing
		// key.
		assertEquals(2, new AtlActivityUtil(a).getIntConfigValue("FAMILIA", 0));
	}

	@Test
	public void favouritesSwipeToPhotosWithTheirWholeRecord() throws Exception {
		TestSupport.family(1);
		// Marks 101 and 104 as favourites. Group -2 then pages through these two, and the
		// swiped-to photo must also show its author and date.
		TestSupport.favourite(101, 104);
		BVZoomActivity a = open(fromGallery(101, -2, "Favoritos"), 2).get();
		assertEquals("1 de 2", text(a, R.id.txtNumTotalElementos));
		swipeLeft((ViewPager) a.findViewById(R.id.viewPager));
		assertEquals("2 de 2", text(a, R.id.txtNumTotalElementos));
		assertEquals("Fachada de la Catedral", text(a, R.id.txtTitulo));
		assertEquals("A. Roca (sample)", text(a, R.id.txtAutor));
		assertEquals("c. 1915", text(a, R.id.txtFecha));

		a.findViewById(R.id.imgMapa).performClick();
		final GoogleMap map = a.supportMapFragment.getMap();
		waitFor(() -> map.getMarkers().size() == 1);
		// The marker follows photo 104, now on screen.
		assertEquals(41.3840, map.getMarkers().get(0).getPosition().latitude, 1e-4);
	}

	/**
	 * Copies the 3×3 image matrix into nine floats indexed by the Matrix constants.
	 */
	static float[] values(TouchImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m;
	}

	/**
	 * MSCALE_X alone is taken as the zoom level.
	 */
	static float scale(TouchImageView v) {
		return values(v)[Matrix.MSCALE_X];
	}

	/**
	 * Two taps at one point, each held 50 ms, with the second starting 150 ms after the first. The
	 * one-second idle lets the gesture detector's delayed messages run.
	 */
	static void doubleTap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void drag(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// The finger starts at the view's centre and moves by (dx, dy) in 100 equal steps 10 ms
		// apart; the final idle runs any scroll that follows.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 100; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 100, y + dy * i / 100, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Two fingers on a horizontal line through the centre, from one span to another. */
	static void pinch(View v, float fromSpan, float toSpan) {
		// Pointer 0 goes down at the left end, then pointer 1 joins at the right end. Both move
		// symmetrically in ten steps, so the span changes linearly while the focus stays at the
		// centre. Example: from 200 to 1200, the span grows by 100 per step.
		long t = SystemClock.uptimeMillis();
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords(cx - fromSpan / 2, cy), 0, 0, 1, 1, 0, 0, 0, 0));
		// ACTION_POINTER_DOWN carries the index of the new pointer, 1, shifted into the action as
		// MotionEvent expects.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props,
				coords2(cx, cy, fromSpan), 0, 0, 1, 1, 0, 0, 0, 0));
		for (int i = 1; i <= 10; i++) {
			float span = fromSpan + (toSpan - fromSpan) * i / 10;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, 2, props, coords2(cx, cy, span), 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// Pointer 1 lifts first, then pointer 0 lifts at the left end of the final span.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props,
				coords2(cx, cy, toSpan), 0, 0, 1, 1, 0, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 1, props, coords(cx - toSpan / 2, cy), 0, 0, 1, 1, 0, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static MotionEvent.PointerCoords[] coords(float x, float y) {
		// One pointer coordinate with pressure and size 1.
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x;
		c.y = y;
		c.pressure = 1;
		c.size = 1;
		return new MotionEvent.PointerCoords[] {c};
	}

	static MotionEvent.PointerCoords[] coords2(float cx, float cy, float span) {
		// Two points span apart on a horizontal line centred at (cx, cy), matching pointer 0 on
		// the left and pointer 1 on the right.
		MotionEvent.PointerCoords a = coords(cx - span / 2, cy)[0];
		MotionEvent.PointerCoords b = coords(cx + span / 2, cy)[0];
		return new MotionEvent.PointerCoords[] {a, b};
	}
}
