/*
 * Checks how AtlActivityLocation uses the shared AtlLocationManager. The first activity listens on
 * both the GPS and network providers. A reported location is stored in the AtlActivityUtil
 * configuration under "estaLocalizado" and "location", and listening ends when the activity stops.
 * Once a position is stored, later activities register no listeners, while a search interrupted
 * before any position starts again when the activity comes back.
 */
package es.selmeria.libraries.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import es.selmeria.libraries.constants.AtlConstants;
import es.selmeria.libraries.maps.AtlLocationManager;
import es.selmeria.libraries.utils.AtlActivityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AtlActivityLocationTest {

	@Before
	public void freshSingleton() {
		// AtlLocationManager keeps a static singleton, so clearing it before each test stops
		// listeners and state from leaking out of the previous test.
		ReflectionHelpers.setStaticField(AtlLocationManager.class, "_sharedInstance", null);
	}

	private static ShadowLocationManager locations(Context c) {
		return shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void aFixIsSharedAndLaterActivitiesDoNotSearchAgain() {
		ActivityController<AtlActivityLocation> first = Robolectric.buildActivity(AtlActivityLocation.class).setup();
		ShadowLocationManager shadow = locations(first.get());
		assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.3870);
		fix.setLongitude(2.1700);
		// Delivers the location to the registered listeners. Idling the main looper then runs any
		// work posted to it before the configuration is read.
		shadow.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// A new AtlActivityUtil on the application reads the stored values, showing they can be
		// reached from outside the activity.
		AtlActivityUtil config = new AtlActivityUtil(RuntimeEnvironment.getApplication());
		assertTrue(config.getBooleanConfigValue("estaLocalizado", 0));
		assertEquals(41.3870, ((Location) config.getObjectConfigValue("location")).getLatitude(), 1e-9);

		// Stopping must remove every listener. The next activity finds a position already stored
		// and must not add any.
		first.pause().stop();
		assertTrue(shadow.getLocationUpdateListeners().isEmpty());
		ActivityController<AtlActivityLocation> later = Robolectric.buildActivity(AtlActivityLocation.class).setup();
		assertTrue(shadow.getLocationUpdateListeners().isEmpty());
		assertTrue(locations(later.get()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void aSearchStoppedBeforeAFixStartsAgainOnReturn() {
		ActivityController<AtlActivityLocation> c = Robolectric.buildActivity(AtlActivityLocation.class).setup();
		// Stopped before any location arrived, the activity is expected to register a GPS listener
		// again on resume.
		c.pause().stop().restart().resume();
		assertEquals(1, locations(c.get()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void aLaterActivityStopsCleanly() {
		// Marking the application as already located sends the activity down the later-activity
		// path. With no address known, the test expects the last argument, "?", back, and stopping
		// must not throw.
		new AtlActivityUtil(RuntimeEnvironment.getApplication()).setBooleanConfigValue("estaLocalizado", true, 0);
		ActivityController<AtlActivityLocation> c = Robolectric.buildActivity(AtlActivityLocation.class).setup();
		assertEquals("?", c.get().getDireccion(AtlConstants.DIRECCION_CORTA, "-", "?"));
		c.pause().stop();
	}
}
