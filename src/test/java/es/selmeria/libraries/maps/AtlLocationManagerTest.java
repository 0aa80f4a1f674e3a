/*
 * Checks that AtlLocationManager.getLastKnownLocation returns null when no provider has a location
 * and the network location when only that one exists. Once a GPS location exists, that one is
 * returned instead. In each case it must be the very object set on Robolectric's location manager.
 */
package es.selmeria.libraries.maps;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class AtlLocationManagerTest {

	@Test
	public void lastKnownLocationPrefersGpsOverNetwork() {
		// The instance is a static singleton; clearing it makes getSharedInstance build a new one
		// on this test's application.
		AtlLocationManager._sharedInstance = null;
		Context app = RuntimeEnvironment.getApplication();
		AtlLocationManager manager = AtlLocationManager.getSharedInstance(app);
		ShadowLocationManager shadow = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		assertNull(manager.getLastKnownLocation());

		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		assertSame(network, manager.getLastKnownLocation());
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		// The network location stays set, so getting gps back shows that GPS wins when both exist.
		shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		assertSame(gps, manager.getLastKnownLocation());
	}
}
