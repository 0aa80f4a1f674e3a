/*
 * Robolectric tests of MapaActivity under host setups made by host(): the Maps app package
 * installed or not, and the GPS provider on or off. They check the single marker and fitted camera
 * once the map loads, and the install dialog that opens the store and finishes the activity. They
 * also check the GPS prompt, whose OK opens location settings and whose neutral button stores a
 * choice that stops later prompts. A last test checks that obtenerPosicionPropia, called off the
 * main thread, returns the map's location. The mapa, alert and progressDialog fields are read
 * straight from the activity.
 */
package cat.barcelonavisual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import cat.barcelonavisual.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MapaActivityTest {

	/**
	 * The package name that is checked for installation and used in the store link.
	 */
	private static final String MAPS_APP = "com.google.android.apps.maps";

	@Test
	public void loadedMapShowsOneMarkerWithTheCameraFittedToIt() throws Exception {
		host(true, true);
		MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
		GoogleMap map = activity.mapa;
		// Markers appear asynchronously, so this polls up to 40 rounds of 50 ms, about two
		// seconds, idling the main looper each round.
		for (int i = 0; i < 40 && map.getMarkers().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertEquals("Titulo", marker.getTitle());
		assertEquals(new LatLng(0, 0), marker.getPosition());
		// Both corners are the one marker's point, and the camera target is that point too.
		assertEquals(new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0)), map.getCameraBounds());
		assertEquals(new LatLng(0, 0), map.getCameraPosition().target);
		assertTrue(map.isMyLocationEnabled());
		assertFalse(activity.progressDialog.isShowing());
	}

	@Test
	public void withoutTheMapsAppTheInstallDialogOpensTheStoreAndCloses() {
		host(false, true);
		MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.mapa_gps_install_title), shadowOf(dialog).getMessage().toString());
		// The dialog is not cancelable; its positive button both starts the store intent and
		// finishes the activity.
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(activity.mapa.getMarkers().isEmpty());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + MAPS_APP, store.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gpsOffPromptsAndItsOkOpensTheLocationSettings() {
		host(true, false);
		MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
		assertTrue(activity.alert.isShowing());

		activity.alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void gpsPromptNeverIsStoredAndStopsLaterPrompts() {
		host(true, false);
		MapaActivity first = Robolectric.buildActivity(MapaActivity.class).setup().get();
		// The neutral button stores NO_PEDIR_GPS under its own key and starts nothing. An activity
		// created later reads it and keeps its alert hidden.
		first.alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(first.alert.isShowing());
		assertEquals("NO_PEDIR_GPS", first.getSharedPreferences("GpsPreferences", 0).getString("NO_PEDIR_GPS", null));
		assertNull(shadowOf(first).getNextStartedActivity());

		MapaActivity later = Robolectric.buildActivity(MapaActivity.class).setup().get();
		assertFalse(later.alert.isShowing());
	}

	/**
	 * The fixed location the shadow returns, compared by identity with assertSame.
	 */
	static final Location FIX = new Location("map");

	@Implements(GoogleMap.class)
	public static class MapWithFix {
		@Implementation
		protected Location getMyLocation() {
			return FIX;
		}
	}

	@Test
	@Config(shadows = MapWithFix.class, instrumentedPackages = "com.google.android.gms.maps")
	public void ownPositionAskedOffTheUiThreadIsTheMapsFix() throws Exception {
		host(true, true);
		MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
		// The call runs on a new thread while this thread keeps idling the main looper until it is
		// done. Any work the call posts to the main thread and waits for can therefore run.
		FutureTask<Location> off = new FutureTask<Location>(activity::obtenerPosicionPropia);
		new Thread(off).start();
		while (!off.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertSame(FIX, off.get());
	}

	/** The host as the screen finds it: the Maps app installed or not, the GPS provider on or off. */
	private static void host(boolean mapsInstalled, boolean gpsOn) {
		// installPackage registers the Maps package so lookups by name find it; with mapsInstalled
		// false nothing is registered. The GPS provider state is set in both cases.
		Application app = RuntimeEnvironment.getApplication();
		if (mapsInstalled) {
			PackageInfo maps = new PackageInfo();
			maps.packageName = MAPS_APP;
			maps.applicationInfo = new ApplicationInfo();
			maps.applicationInfo.packageName = MAPS_APP;
			shadowOf(app.getPackageManager()).installPackage(maps);
		}
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
	}
}
