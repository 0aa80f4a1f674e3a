/*
 * Checks that AtlActivityUtil keeps values in two stores chosen by mode. Mode 1 persists to the
 * "cat.barcelonavisual_config" shared preferences. Any other mode uses a temp store that the
 * AtlApplication holds. The file also checks that the connectivity test follows the active
 * network.
 */
package es.selmeria.libraries.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import es.selmeria.libraries.application.AtlApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AtlActivityUtilTest {

	/**
	 * The cast to AtlApplication further down relies on the Robolectric application being that
	 * class.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void tempValuesAreSharedThroughTheApplicationAndNotPersisted() {
		// Writer and reader are separate instances, so a value can reach the reader only through
		// state held by the application or the preferences.
		AtlActivityUtil writer = new AtlActivityUtil(app);
		Object location = new Object();
		writer.setIntConfigValue("FAMILIA", 2, 0);
		writer.setLongConfigValue("HOME", 7L, 0);
		writer.setStringConfigValue("HOME", "inicio", 0);
		writer.setBooleanConfigValue("RESTART", true, 0);
		// Objects take no mode, unlike the other value types.
		writer.setObjectConfigValue("location", location);

		AtlActivityUtil reader = new AtlActivityUtil(app);
		assertEquals(2, reader.getIntConfigValue("FAMILIA", 0));
		assertEquals(7L, reader.getLongConfigValue("HOME", 0));
		assertEquals("inicio", reader.getStringConfigValue("HOME", 0));
		assertTrue(reader.getBooleanConfigValue("RESTART", 0));
		// assertSame expects the very instance stored, not an equal copy.
		assertSame(location, reader.getObjectConfigValue("location"));
		// The application itself answers for the temp value, which shows where that store lives.
		assertEquals(2, ((AtlApplication) app).getIntConfigValue("FAMILIA"));
		// any mode other than 1 is temp
		assertEquals(2, reader.getIntConfigValue("FAMILIA", 5));

		// Mode 1 reads the preferences, where "FAMILIA" was never written, so the int default of
		// -1 comes back.
		assertEquals(-1, reader.getIntConfigValue("FAMILIA", 1));
		assertFalse(reader.getBooleanConfigValue("RESTART", 1));
		// A temp write must not leak into the preferences file.
		assertFalse(app.getSharedPreferences("cat.barcelonavisual_config", Context.MODE_PRIVATE).contains("FAMILIA"));
	}

	@Test
	public void persistValuesSurviveANewUtilAndStayOutOfTemp() {
		AtlActivityUtil writer = new AtlActivityUtil(app);
		writer.setBooleanConfigValue("instalado", true, 1);
		writer.setIntConfigValue("n", 3, 1);
		writer.setLongConfigValue("t", 9L, 1);
		writer.setStringConfigValue("s", "x", 1);

		AtlActivityUtil reader = new AtlActivityUtil(app);
		assertTrue(reader.getBooleanConfigValue("instalado", 1));
		assertEquals(3, reader.getIntConfigValue("n", 1));
		assertEquals(9L, reader.getLongConfigValue("t", 1));
		assertEquals("x", reader.getStringConfigValue("s", 1));
		// Reads the file directly to check that mode 1 writes land there under the same key.
		assertTrue(app.getSharedPreferences("cat.barcelonavisual_config", Context.MODE_PRIVATE).getBoolean("instalado", false));
		// Mode 0 reads the temp store, which lacks the key, so it gives false even though the
		// persisted value is true.
		assertFalse(reader.getBooleanConfigValue("instalado", 0));
	}

	@Test
	public void missingValuesReadAsDefaults() {
		AtlActivityUtil util = new AtlActivityUtil(app);
		// Mode 0 covers the temp store and mode 1 the preferences. Both are expected to give -1,
		// -1L, "" and false for an absent key.
		for (int mode = 0; mode <= 1; mode++) {
			assertEquals(-1, util.getIntConfigValue("none", mode));
			assertEquals(-1L, util.getLongConfigValue("none", mode));
			assertEquals("", util.getStringConfigValue("none", mode));
			assertFalse(util.getBooleanConfigValue("none", mode));
		}
		// Objects have only the temp store, and an absent one is null.
		assertNull(util.getObjectConfigValue("none"));
	}

	@Test
	public void connectionFollowsTheActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		AtlActivityUtil util = new AtlActivityUtil(app);
		// Robolectric's shadow starts with a connected active network, so no setup is needed for
		// true.
		assertTrue(util.isConectadoInternet());

		util.onResume(cm);
		// With no active network at all the check is false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(util.isConectadoInternet());
		// A network that exists but is DISCONNECTED also counts as offline.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(util.isConectadoInternet());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Even with a null manager passed to onResume, the check is expected to see the newly
		// connected Wi-Fi.
		util.onResume(null);
		assertTrue(util.isConectadoInternet());
	}
}
