/*
 * Tests of the splash. It sets the language from the saved preference or from the device locale.
 * It shows a download notice until its box is ticked, then loads cover photos from StandInServer
 * into a flipper that shows once filled. A tap stores FAMILIA 1, starts home and finishes. A
 * failed fetch or a missing network offers only an alert that closes the screen. The @Before
 * method restarts the server with default data. waitFor here is shared with the other activity
 * tests.
 */
package cat.barcelonavisual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cat.barcelonavisual.R;
import cat.barcelonavisual.constants.BVConstants;
import es.selmeria.libraries.utils.AtlActivityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BVSplashActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void server() {
		StandInServer.start(null);
	}

	/** As the install screen opens it. */
	private static BVSplashActivity start() {
		return Robolectric.buildActivity(BVSplashActivity.class, new Intent()).setup().get();
	}

	private void noticeAlreadySeen() {
		// Storing "AVISO_5" under its own key is what the splash checks, and it then skips the
		// notice; ticking the notice's box writes the same value.
		app.getSharedPreferences("cat.barcelonavisual", Context.MODE_PRIVATE).edit().putString("AVISO_5", "AVISO_5").commit();
	}

	private static ViewFlipper waitForCovers(BVSplashActivity activity) throws Exception {
		final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.viewFlipperCarrousell);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The flipper becomes visible only after the covers have loaded, so visibility
				// works as the ready signal.
				return flipper.getVisibility() == View.VISIBLE;
			}
		});
		return flipper;
	}

	/**
	 * Checks up to 200 times, 25 ms apart, about five seconds in all, idling the main looper each
	 * round so posted results run. It returns silently on timeout, so callers must assert the
	 * state themselves.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void afterTheNoticeTheCoversFlipAndATapOpensHomeWithFamilyOne() throws Exception {
		BVSplashActivity activity = start();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.splash_descarga_cinco), shadowOf(notice).getMessage().toString());
		((CheckBox) notice.findViewById(R.id.checkbox)).setChecked(true);
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("AVISO_5", app.getSharedPreferences("cat.barcelonavisual", Context.MODE_PRIVATE).getString("AVISO_5", null));

		ViewFlipper flipper = waitForCovers(activity);
		// The default data has three covers.
		assertEquals(3, flipper.getChildCount());
		assertTrue(flipper.isFlipping());
		assertEquals(activity.getString(R.string.splash_toque), ((TextView) activity.findViewById(R.id.textToque)).getText().toString());

		flipper.performClick();
		assertEquals(1, new AtlActivityUtil(app).getIntConfigValue("FAMILIA", 0));
		assertEquals(BVInicioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void twoCoversAlsoShowTheCarousel() throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/standin.json").toPath()), StandardCharsets.UTF_8));
		// Dropping the third cover leaves two, to show that two covers still make the flipper
		// visible.
		data.getJSONArray("crslportada").remove(2);
		File file = tmp.newFile("standin.json");
		Files.createSymbolicLink(new File(tmp.getRoot(), "foto").toPath(), new File("stubs/data/foto").getAbsoluteFile().toPath());
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		StandInServer.start(file);
		noticeAlreadySeen();
		try {
			ViewFlipper flipper = waitForCovers(start());
			assertEquals(View.VISIBLE, flipper.getVisibility());
			assertEquals(2, flipper.getChildCount());
		} finally {
			StandInServer.start(null);
		}
	}

	@Test
	public void theNoticeComesBackUntilItsBoxIsTicked() throws Exception {
		BVSplashActivity activity = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing OK without the tick stores nothing, yet the covers still load.
		assertNull(app.getSharedPreferences("cat.barcelonavisual", Context.MODE_PRIVATE).getString("AVISO_5", null));
		assertEquals(3, waitForCovers(activity).getChildCount());

		// Resetting makes the next latest alert belong to the new activity.
		ShadowAlertDialog.reset();
		start();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.splash_descarga_cinco), shadowOf(again).getMessage().toString());

		noticeAlreadySeen();
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theLanguageIsTheSavedOneElseTheDevicesCatalanSpanishOrEnglish() {
		// Each row holds the saved language, the device language and the expected result. A saved
		// value wins; otherwise device "ca" or "es" is kept, and any other, such as "fr", gives
		// "en". A null saved value removes the key under SharedPreferences rules.
		String[][] casos = {{"ca", "es", "ca"}, {null, "es", "es"}, {null, "ca", "ca"}, {null, "fr", "en"}};
		for (String[] caso : casos) {
			app.getSharedPreferences("IdiomaPrefs", Context.MODE_PRIVATE).edit().putString("Idioma", caso[0]).commit();
			Locale.setDefault(new Locale(caso[1]));
			BVSplashActivity activity = start();
			assertEquals(caso[2], BVConstants.IDIOMA);
			assertEquals(caso[2], app.getSharedPreferences("IdiomaPrefs", Context.MODE_PRIVATE).getString("Idioma", null));
			// The chosen language is also saved back and applied to the activity's resources
			// configuration.
			assertEquals(caso[2], activity.getResources().getConfiguration().locale.getLanguage());
		}
	}

	@Test
	public void cachedCoversComeFirst() throws Exception {
		// A 7-by-5 file placed where the cache looks lets the first cover's width of 7 show that
		// the cached file came first and was not downloaded.
		File cached = new File(Environment.getExternalStorageDirectory(), BVConstants.PATH_FOTOS + "carrusel/portada/portada_3.jpg");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		noticeAlreadySeen();

		ViewFlipper flipper = waitForCovers(start());
		ImageView first = (ImageView) ((ViewGroup) flipper.getChildAt(0)).findViewById(R.id.imgTest);
		assertEquals(7, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void withoutAServerOrANetworkOnlyClosingIsOffered() throws Exception {
		noticeAlreadySeen();
		StandInServer.start(null).stop();
		final BVSplashActivity failed = start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(failed.getString(R.string.splash_intente), shadowOf(dialog).getMessage().toString());
		// The activity stays open until the alert's button is pressed.
		assertFalse(failed.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(failed.isFinishing());

		StandInServer.start(null);
		ShadowAlertDialog.reset();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		BVSplashActivity offline = start();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Offline, the message is the exit variant, unlike the alert for a failed fetch.
		assertEquals(offline.getString(R.string.BVInternetRequired_info_exit), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(offline.isFinishing());
	}

	@Test
	public void aFetchThatFailsAfterTheScreenClosedShowsNoDialog() throws Exception {
		// Both failures are set up at once: the server is stopped and no network is reported.
		StandInServer.start(null).stop();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		final AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != notice;
			}
		});
		// After up to five seconds no newer alert has appeared, so the late failure showed nothing
		// on the closed screen.
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
	}
}
