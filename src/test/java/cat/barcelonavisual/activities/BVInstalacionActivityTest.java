/*
 * Tests of the install activity as the launcher starts it. On a first start it copies each photo
 * folder from assets to external storage behind a progress dialog. It then stores the "instalado"
 * flag and starts the splash. When the flag is already set, it skips the copy and the dialog and
 * goes straight to the splash.
 */
package cat.barcelonavisual.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cat.barcelonavisual.constants.BVConstants;
import es.selmeria.libraries.utils.AtlActivityUtil;
import es.selmeria.libraries.utils.AtlFileUtil;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BVInstalacionActivityTest {

	/**
	 * Each folder is looked up under BVConstants.PATH_FOTOS, both in assets and in external
	 * storage.
	 */
	private static final String[] CARPETAS = {"grupo", "minimosaico", "minilist", "carrusel/portada", "carrusel/familia", "carrusel/interior"};

	/** The launcher's intent, as the host sends it. */
	private static BVInstalacionActivity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(BVInstalacionActivity.class, main).setup().get();
	}

	@Test
	public void firstStartCopiesThePhotosStoresTheFlagAndOpensTheSplash() throws Exception {
		BVInstalacionActivity activity = launch();
		// The copy may end while setup() idles the main looper, so the dialog is checked after it.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			// This allows up to 200 rounds of 25 ms, about five seconds, for the copy thread to
			// finish.
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dialog has to reach 100 and be dismissed before the splash opens.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		for (String carpeta : CARPETAS) {
			String[] enAssets = activity.getAssets().list(BVConstants.PATH_FOTOS + carpeta);
			String[] copiadas = new File(Environment.getExternalStorageDirectory(), BVConstants.PATH_FOTOS + carpeta).list();
			// Neither listing has a fixed order, so both are sorted before comparing. The
			// non-empty check keeps two empty folders from passing.
			Arrays.sort(enAssets);
			Arrays.sort(copiadas);
			assertTrue(enAssets.length > 0);
			assertArrayEquals(carpeta, enAssets, copiadas);
		}
		// The copies are where the photo cache looks for them.
		assertTrue(new AtlFileUtil(BVConstants.PATH_FOTOS, BVConstants.URL_FOTO).isInCache(BVConstants.URL_FOTOGRUPO + "grupo_11.jpg"));
		assertTrue(new AtlActivityUtil(RuntimeEnvironment.getApplication()).getBooleanConfigValue("instalado", 1));
		assertEquals(BVSplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLaterStartSkipsTheCopy() {
		// The flag is preset before launch so the activity takes the skip path.
		new AtlActivityUtil(RuntimeEnvironment.getApplication()).setBooleanConfigValue("instalado", true, 1);
		BVInstalacionActivity activity = launch();

		assertTrue(activity.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
		// No copy runs, so the photo root is never created.
		assertFalse(new File(Environment.getExternalStorageDirectory(), BVConstants.PATH_FOTOS).exists());
		assertEquals(BVSplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
