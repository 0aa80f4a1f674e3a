/*
 * Robolectric tests of the home activity. Each test stores a FAMILIA config value, builds the
 * activity, and waits until the groups grid has an adapter and the loading dialog has closed. It
 * then checks tile texts, photos and the intents that taps start. The @Before method restarts
 * StandInServer with its default data and sets BVConstants.IDIOMA to "es", so expected texts are
 * Spanish unless a test switches language. The helpers render adapter views through getView
 * instead of reading laid-out children. Waiting uses BVSplashActivityTest.waitFor, which idles the
 * main looper between checks so results from background threads get delivered.
 */
package cat.barcelonavisual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cat.barcelonavisual.R;
import cat.barcelonavisual.constants.BVConstants;
import es.selmeria.libraries.utils.AtlActivityUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BVInicioActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Built on the application context, so the FAMILIA and RESTART values this test writes and
	 * reads are the same ones the activity changes when a family tile is tapped.
	 */
	private final AtlActivityUtil config = new AtlActivityUtil(RuntimeEnvironment.getApplication());

	@Before
	public void spanishAndTheServer() {
		// Passing null selects the default data; the custom-data test calls it again in its
		// finally block to restore that data for later tests.
		StandInServer.start(null);
		BVConstants.IDIOMA = "es";
	}

	/** Home as the splash or the chooser opens it: FAMILIA set, then a plain intent. */
	private BVInicioActivity home(int familia) throws Exception {
		return home(familia, Robolectric.buildActivity(BVInicioActivity.class, new Intent()));
	}

	private BVInicioActivity home(int familia, ActivityController<BVInicioActivity> controller) throws Exception {
		// FAMILIA must be stored before setup(), because the groups that load depend on it: family
		// 1 yields five tiles and family 2 yields four.
		config.setIntConfigValue("FAMILIA", familia, 0);
		waitForGroups(controller.setup().get());
		return controller.get();
	}

	private static void waitForGroups(BVInicioActivity activity) throws Exception {
		final GridView grupos = (GridView) activity.findViewById(R.id.gridViewGrupos);
		BVSplashActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed, since the adapter can be set while the loading
				// dialog still shows. This relies on a dialog having been shown already;
				// getLatestDialog() returning null would throw out of waitFor.
				return grupos.getAdapter() != null && !(ShadowDialog.getLatestDialog().isShowing());
			}
		});
	}

	/** Each tile's name, with "*" when its "new" badge shows. */
	private static List<String> tiles(BVInicioActivity activity, int grid, int texto) {
		GridView view = (GridView) activity.findViewById(grid);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View tile = view.getAdapter().getView(i, null, view);
			View nuevo = tile.findViewById(R.id.ivItemGruposNuevo);
			// The null check covers tile layouts that have no badge view. For example, a visible
			// badge on the 1929 group yields "Exposición de 1929*".
			out.add(((TextView) tile.findViewById(texto)).getText() + (nuevo != null && nuevo.getVisibility() == View.VISIBLE ? "*" : ""));
		}
		return out;
	}

	/** The width of a tile's photo, 0 without one. */
	private static int photoWidth(BVInicioActivity activity, int grid, int position, int image) {
		GridView view = (GridView) activity.findViewById(grid);
		ImageView photo = (ImageView) view.getAdapter().getView(position, null, view).findViewById(image);
		// The cast assumes the tile shows a BitmapDrawable. A missing drawable or bitmap both
		// count as width 0, so the "> 1" checks reject them.
		Bitmap bitmap = photo.getDrawable() == null ? null : ((BitmapDrawable) photo.getDrawable()).getBitmap();
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	private static Intent tapGroup(BVInicioActivity activity, int position) {
		GridView grupos = (GridView) activity.findViewById(R.id.gridViewGrupos);
		shadowOf(grupos).performItemClick(position);
		// getNextStartedActivity removes the intent from the shadow's queue, so each tap is paired
		// with the intent it started, or null if it started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void showsCarouselFamiliesAndGroupsAndAGroupOpensTheGallery() throws Exception {
		// The activity is built here instead of through home() so that the loading dialog can be
		// caught and its message read before the wait hides it.
		config.setIntConfigValue("FAMILIA", 1, 0);
		BVInicioActivity activity = Robolectric.buildActivity(BVInicioActivity.class, new Intent()).setup().get();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Cargando fotos…", shadowOf(loading).getMessage().toString());
		waitForGroups(activity);
		assertFalse(loading.isShowing());

		ViewFlipper carrusel = (ViewFlipper) activity.findViewById(R.id.viewFlipperCarrousellInicio);
		assertEquals(2, carrusel.getChildCount());
		assertTrue(carrusel.isFlipping());
		// ViewFlipper offers no getter for its interval, so the private field is read by
		// reflection to check it against BVConstants.INTERVALO_CARROUSELL.
		assertEquals(BVConstants.INTERVALO_CARROUSELL, (int) ReflectionHelpers.getField(carrusel, "mFlipInterval"));
		// Family 2 ("today") stays out while ACTIVADO_BARCELONA_HOY is false.
		assertEquals(Arrays.asList("Barcelona ayer"), tiles(activity, R.id.gridViewFamilias, R.id.tvItemFamilia));
		assertEquals(Arrays.asList("Todas", "Favoritos", "Modernismo", "Ciutat Vella", "Exposición de 1929*"),
				tiles(activity, R.id.gridViewGrupos, R.id.tvItemGrupos));
		// The family shows its first carousel photo, each group its own photo.
		assertTrue(photoWidth(activity, R.id.gridViewFamilias, 0, R.id.ivItemFamilia) > 1);
		// Only positions 2 to 4, the real groups, are checked for a photo; "Todas" and "Favoritos"
		// at 0 and 1 are not.
		for (int i = 2; i < 5; i++) {
			assertTrue(photoWidth(activity, R.id.gridViewGrupos, i, R.id.ivItemGrupos) > 1);
		}

		// Each row holds the grid position, the expected GROUP_ID, GROUP_NAME and GROUP_COLOR. The
		// two fixed tiles carry the negative ids -1 and -2, while the group at position 4 carries
		// its data id 13.
		Object[][] abre = {{4, 13, "Exposición de 1929", "#27AE60"}, {0, -1, "Todas", "#CC0d8ed1"}, {1, -2, "Favoritos", "#CC2e2602"}};
		for (Object[] caso : abre) {
			Intent gallery = tapGroup(activity, (Integer) caso[0]);
			assertEquals(BVGalleryPreviewActivity.class.getName(), gallery.getComponent().getClassName());
			assertEquals(caso[1], gallery.getIntExtra("GROUP_ID", 0));
			assertEquals(caso[2], gallery.getStringExtra("GROUP_NAME"));
			assertEquals(caso[3], gallery.getStringExtra("GROUP_COLOR"));
		}
	}

	@Test
	public void aGroupIsNewWhileItsDateIsWithinFifteenDays() throws Exception {
		// The default data is read relative to the working directory and changed in memory, so the
		// shared file stays untouched.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/standin.json").toPath()), StandardCharsets.UTF_8));
		JSONArray grupos = data.getJSONArray("groups");
		// The dates sit either side of the fifteen-day window: 14 days old expects a badge on the
		// first group, 16 days none on the third, and an unreadable date none on the second.
		grupos.getJSONObject(0).put("fecha", "now-14d");
		grupos.getJSONObject(1).put("fecha", "sin fecha");
		grupos.getJSONObject(2).put("fecha", "now-16d");
		File file = tmp.newFile("standin.json");
		// A link to the default photo folder is placed beside the new JSON, so photo requests
		// still resolve when the server uses this file. The filesystem must support symbolic
		// links.
		Files.createSymbolicLink(new File(tmp.getRoot(), "foto").toPath(), new File("stubs/data/foto").getAbsoluteFile().toPath());
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		StandInServer.start(file);
		try {
			assertEquals(Arrays.asList("Todas", "Favoritos", "Modernismo*", "Ciutat Vella", "Exposición de 1929"),
					tiles(home(1), R.id.gridViewGrupos, R.id.tvItemGrupos));
		} finally {
			StandInServer.start(null);
		}
	}

	@Test
	public void aFamilyTileStoresItsFamilyAndReloads() throws Exception {
		// Family 2 has only two real groups, so the grid shows four tiles.
		BVInicioActivity activity = home(2);
		assertEquals(Arrays.asList("Todas", "Favoritos", "Plazas", "Miradores"),
				tiles(activity, R.id.gridViewGrupos, R.id.tvItemGrupos));

		// Tapping the family tile both rewrites FAMILIA and shows the loading dialog again before
		// the grid reloads.
		shadowOf((GridView) activity.findViewById(R.id.gridViewFamilias)).performItemClick(0);
		assertEquals(1, config.getIntConfigValue("FAMILIA", 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		final GridView grupos = (GridView) activity.findViewById(R.id.gridViewGrupos);
		BVSplashActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A count of 5 is family 1's group count, which signals that the reload has
				// finished.
				return grupos.getAdapter().getCount() == 5;
			}
		});
		assertEquals("Modernismo", tiles(activity, R.id.gridViewGrupos, R.id.tvItemGrupos).get(2));
		// Position 4 opening id 13 shows that the taps now use family 1's groups and no longer
		// family 2's.
		assertEquals(13, tapGroup(activity, 4).getIntExtra("GROUP_ID", 0));
	}

	@Test
	public void newsAndSettingsOpenAndALanguageChangeReloadsHome() throws Exception {
		// The controller is kept so that this same activity can be paused and resumed around the
		// settings screen.
		ActivityController<BVInicioActivity> controller = Robolectric.buildActivity(BVInicioActivity.class, new Intent());
		BVInicioActivity activity = home(1, controller);

		activity.findViewById(R.id.buttonNoticias).performClick();
		assertEquals(BVRSSActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.buttonAjustes).performClick();
		Intent ajustes = shadowOf(activity).getNextStartedActivity();
		assertEquals(BVAjustesActivity.class.getName(), ajustes.getComponent().getClassName());

		// The settings screen, as home opened it: English chosen from its language list.
		controller.pause();
		// The settings screen is built from the exact intent that home started.
		BVAjustesActivity settings = Robolectric.buildActivity(BVAjustesActivity.class, ajustes).setup().get();
		settings.findViewById(R.id.idioma).performClick();
		ListView idiomas = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(idiomas).performItemClick(2);
		// Picking a language finishes settings at once, with no confirm step.
		assertTrue(settings.isFinishing());

		// Resuming is what makes home reload. RESTART must read false by this point, and the
		// reload is awaited before the English texts are checked.
		controller.resume();
		assertFalse(config.getBooleanConfigValue("RESTART", 0));
		waitForGroups(activity);
		assertEquals("Settings", ((TextView) activity.findViewById(R.id.buttonAjustes)).getText().toString());
		assertEquals(Arrays.asList("All", "Favourites", "Modernisme", "Old Town", "1929 Exhibition*"),
				tiles(activity, R.id.gridViewGrupos, R.id.tvItemGrupos));
		assertEquals(Arrays.asList("Barcelona yesterday"), tiles(activity, R.id.gridViewFamilias, R.id.tvItemFamilia));
	}

	@Test
	public void withoutANetworkOrAServerItSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so that it can be restored for the second half of the
		// test.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		config.setIntConfigValue("FAMILIA", 1, 0);
		BVInicioActivity offline = Robolectric.buildActivity(BVInicioActivity.class, new Intent()).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(dialog instanceof ProgressDialog);
		assertEquals(offline.getString(R.string.BVInternetRequired_info), shadowOf(dialog).getMessage().toString());
		// With no network, the alert replaces the loading dialog and no adapter is ever set.
		assertNull(((GridView) offline.findViewById(R.id.gridViewGrupos)).getAdapter());

		shadowOf(cm).setActiveNetworkInfo(online);
		// start returns the running server, and stopping it makes every request fail while the
		// network still looks connected.
		StandInServer.start(null).stop();
		final BVInicioActivity failed = Robolectric.buildActivity(BVInicioActivity.class, new Intent()).setup().get();
		BVSplashActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the failure alert has replaced the progress dialog as the
				// latest dialog.
				return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			}
		});
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(failed.getString(R.string.splash_intente), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the click, after which the activity is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(failed.isFinishing());
	}
}
