package es.selmeria.libraries.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cat.barcelonavisual.constants.BVConstants;
import es.selmeria.libraries.activities.AtlActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

// Default graphics mode on purpose: a class with another Robolectric config (e.g. NATIVE graphics)
// gets its own sandbox, loads StandInServer again and cannot bind port 80 a second time.
@RunWith(RobolectricTestRunner.class)
public class AtlFileUtilTest {

	/**
	 * Prefix of the group photos, below the photo base URL that each AtlFileUtil here is given.
	 */
	private static final String GRUPO = BVConstants.URL_FOTO + "grupo/";

	@BeforeClass
	public static void server() {
		// A null data file makes the server use its default data.
		StandInServer.start(null);
	}

	private static File storage(String path) {
		return new File(Environment.getExternalStorageDirectory(), "bcnvisual/" + path);
	}

	/**
	 * The expected bytes of a served photo, read straight from the file next to the server's data
	 * file.
	 */
	private static byte[] served(String path) throws Exception {
		return Files.readAllBytes(new File(StandInServer.start(null).dataFile().getParentFile(), "foto/" + path).toPath());
	}

	@Test
	public void downloadsWriteTheServedBytes() throws Exception {
		AtlFileUtil files = new AtlFileUtil("bcnvisual/", BVConstants.URL_FOTO);
		File dir = storage("");
		assertTrue(dir.mkdirs());
		// The target directory is passed with a trailing slash and the file name separately.
		files.downloadFile(BVConstants.URL_FOTO + "101.jpg", dir.getPath() + "/", "foto.jpg");
		assertArrayEquals(served("101.jpg"), Files.readAllBytes(new File(dir, "foto.jpg").toPath()));
		// Name "logo" and extension "jpg" are expected to become "logo_icon.jpg" in the storage
		// root.
		files.DownloadFromUrl(GRUPO + "grupo_11.jpg", "logo", "jpg");
		assertArrayEquals(served("grupo/grupo_11.jpg"), Files.readAllBytes(new File(dir, "logo_icon.jpg").toPath()));
	}

	@Test
	public void aDownloadedImageIsSavedAndLaterServedFromStorage() throws Exception {
		AtlFileUtil files = new AtlFileUtil("bcnvisual/", BVConstants.URL_FOTO);
		// served, but its file would land outside bcnvisual/
		String outside = BVConstants.URL_FOTO + "../foto/grupo/grupo_13.jpg";
		// A URL that climbs out of the folder with "../" still yields a bitmap.
		assertNotNull(files.obtenerImagenCacheada(outside, 3));
		String url = GRUPO + "grupo_11.jpg";
		assertFalse(files.isImagenCacheada(url));
		Bitmap fetched = files.obtenerImagenCacheada(url, 3);
		// The served group photo is 240 px wide, which tells it apart from the 12 px replacement
		// below.
		assertEquals(240, fetched.getWidth());
		// The save to storage may finish after the bitmap is returned, so this polls for up to 100
		// × 50 ms = 5 s.
		for (int i = 0; i < 100 && !files.isInCache(url); i++) {
			Thread.sleep(50);
		}
		// The saved path mirrors the URL after the photo base: "grupo/grupo_11.jpg".
		assertTrue(storage("grupo/grupo_11.jpg").isFile());
		// The escaping URL must not be reported as cached.
		assertFalse(files.isImagenCacheada(outside));

		// replace the saved copy, so a hit can only come from storage
		try (FileOutputStream out = new FileOutputStream(storage("grupo/grupo_11.jpg"))) {
			Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A fresh instance holds no memory from the one above, so the width of 12 can come only
		// from the file on disk.
		AtlFileUtil later = new AtlFileUtil("bcnvisual/", BVConstants.URL_FOTO);
		assertTrue(later.isImagenCacheada(url));
		assertEquals(12, later.obtenerImagenCacheada(url, 3).getWidth());
	}

	@Test
	public void aMissingPhotoGivesNullAndIsNotCached() throws Exception {
		// Both the static fetch and the caching fetch are expected to give null for a photo the
		// server lacks.
		assertNull(AtlFileUtil.obtenerImagen(GRUPO + "none.jpg", 2, 1));
		AtlFileUtil files = new AtlFileUtil("bcnvisual/", BVConstants.URL_FOTO);
		assertNull(files.obtenerImagenCacheada(GRUPO + "none.jpg", 2));
		assertFalse(files.isImagenCacheada(GRUPO + "none.jpg"));
	}

	@Test
	public void bundledPhotosAreCopiedToStorageKeepingExistingOnes() throws Exception {
		// A fully set-up activity supplies the context whose assets are copied.
		AtlActivity activity = Robolectric.buildActivity(AtlActivity.class).setup().get();
		File kept = storage("grupo/grupo_11.jpg");
		assertTrue(kept.getParentFile().mkdirs());
		// Three marker bytes let the test tell the existing file from an asset copy.
		Files.write(kept.toPath(), new byte[] {1, 2, 3});

		assertTrue(AtlFileUtil.fromAssetsToSD(activity, "bcnvisual/", "bcnvisual/grupo"));
		// Five files are expected in "grupo" after the copy, and the pre-existing one is among
		// them.
		assertEquals(5, kept.getParentFile().list().length);
		// The existing file keeps its three bytes, so copying skips files that are already there.
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(kept.toPath()));
		try (FileInputStream in = new FileInputStream(storage("grupo/grupo_21.jpg"))) {
			assertEquals(240, BitmapFactory.decodeStream(in).getWidth());
		}
		// A file copied from the assets counts as cached for its URL.
		assertTrue(new AtlFileUtil("bcnvisual/", BVConstants.URL_FOTO).isInCache(GRUPO + "grupo_21.jpg"));
	}
}
