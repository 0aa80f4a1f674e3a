/*
 * Drives the gallery screen against the server's group data: a group's list, grid and map, the
 * all-photos and favourites modes, the slideshow button and a failed load. Favourites and visits
 * go into the database before the screen opens, openGallery waits for the expected item count, and
 * each opened photo is checked through the viewer intent the screen starts.
 */
package cat.barcelonavisual.activities;

import static cat.barcelonavisual.TestSupport.favourite;
import static cat.barcelonavisual.TestSupport.group;
import static cat.barcelonavisual.TestSupport.openGallery;
import static cat.barcelonavisual.TestSupport.visited;
import static cat.barcelonavisual.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cat.barcelonavisual.R;
import cat.barcelonavisual.TestSupport;
import cat.barcelonavisual.models.BVGalleryItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import es.selmeria.libraries.utils.ColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BVGalleryPreviewActivityTest {

	static List<Integer> ids(ListView list) {
		// Ids in adapter order, so assertions also check the order the screen shows.
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((BVGalleryItem) list.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	public static boolean badge(android.widget.AdapterView<?> view, int position, int badgeId) {
		// A null convertView makes the adapter build a new row, so the check does not depend on a
		// recycled view.
		View row = view.getAdapter().getView(position, null, view);
		return row.findViewById(badgeId).getVisibility() == View.VISIBLE;
	}

	@Test
	public void groupShowsItsPhotosInListGridAndMapWithBadgesAndOpensTheViewer() throws Exception {
		TestSupport.family(1);
		favourite(104);
		visited(106);
		BVGalleryPreviewActivity activity = openGallery(group(12, "Ciutat Vella", "#2980B9"), 3).get();

		assertEquals("Ciutat Vella", ((TextView) activity.findViewById(R.id.fondoTitulo)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.listViewGallery);
		GridView grid = (GridView) activity.findViewById(R.id.gridViewGallery);
		assertTrue(list.isShown());
		assertEquals(List.of(103, 104, 106), ids(list));
		// 103 was changed 5 days ago: new; 104 favourite; 106 visited
		assertTrue(badge(list, 0, R.id.ivListaNuevo));
		assertFalse(badge(list, 1, R.id.ivListaNuevo));
		assertTrue(badge(list, 1, R.id.ivListaFavorito));
		assertFalse(badge(list, 0, R.id.ivListaFavorito));
		assertTrue(badge(list, 2, R.id.ivListaVisitado));
		assertFalse(badge(list, 1, R.id.ivListaVisitado));
		assertNotNull(((BVGalleryItem) list.getAdapter().getItem(0)).getBitmapList());

		activity.findViewById(R.id.buttonMosaico).performClick();
		// The mosaic button swaps the list for the grid, whose cells show the same badges.
		assertTrue(grid.isShown());
		assertFalse(list.isShown());
		assertTrue(badge(grid, 0, R.id.ivListaNuevo));
		assertTrue(badge(grid, 1, R.id.ivListaFavorito));
		assertTrue(badge(grid, 2, R.id.ivListaVisitado));

		activity.findViewById(R.id.buttonMap).performClick();
		final GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		// Markers arrive after a background load, so the test polls for all three; marker 1 is
		// 104, the second list item, so markers follow list order.
		waitFor(() -> map.getMarkers().size() == 3);
		assertTrue(activity.findViewById(R.id.mapView).isShown());
		Marker catedral = map.getMarkers().get(1);
		assertEquals("Fachada de la Catedral", catedral.getTitle());
		assertEquals(41.3840, catedral.getPosition().latitude, 1e-4);
		assertEquals(2.1762, catedral.getPosition().longitude, 1e-4);
		assertTrue(map.getCameraBounds().contains(catedral.getPosition()));
		// a grey group's pins get a hue too
		assertEquals(0f, ColorUtil.colorToHue("#808080"), 0f);

		// an item opens the viewer at that photo, within its group
		activity.findViewById(R.id.buttonList).performClick();
		shadowOf(list).performItemClick(1);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(BVZoomActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(104, viewer.getIntExtra("ZOOM_ID", 0));
		assertEquals(12, viewer.getIntExtra("GRUPO", 0));
		// The default is true so only a present, false PLAY extra passes.
		assertFalse(viewer.getBooleanExtra("PLAY", true));

		// from the map, through the marker's balloon
		map.clickInfoWindow(catedral);
		assertEquals(104, shadowOf(activity).getNextStartedActivity().getIntExtra("ZOOM_ID", 0));
		// a photo left off the map before it does not shift the others' balloons
		((BVGalleryItem) list.getAdapter().getItem(0)).setLatitud(0);
		activity.findViewById(R.id.buttonMap).performClick();
		map.clickInfoWindow(map.getMarkers().get(0));
		assertEquals(104, shadowOf(activity).getNextStartedActivity().getIntExtra("ZOOM_ID", 0));
	}

	@Test
	public void allShowsTheFamilyInEachPhotosOwnColourAndOpensTheViewerWithoutGroup() throws Exception {
		TestSupport.family(2);
		BVGalleryPreviewActivity activity = openGallery(new Intent(RuntimeEnvironment.getApplication(), BVGalleryPreviewActivity.class).putExtra("GROUP_ID", -1), 3).get();

		ListView list = (ListView) activity.findViewById(R.id.listViewGallery);
		assertEquals(List.of(107, 108, 109), ids(list));
		// In all-photos mode each item carries its own group's colour, so the two checked colours
		// differ, and the viewer intent gets no GRUPO extra.
		assertEquals("#8E44AD", ((BVGalleryItem) list.getAdapter().getItem(0)).getColor());
		assertEquals("#D35400", ((BVGalleryItem) list.getAdapter().getItem(1)).getColor());
		assertEquals(activity.getString(R.string.BVInicioActivity_todas), ((TextView) activity.findViewById(R.id.fondoTitulo)).getText().toString());

		shadowOf(list).performItemClick(2);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(109, viewer.getIntExtra("ZOOM_ID", 0));
		assertFalse(viewer.hasExtra("GRUPO"));
	}

	@Test
	public void favouritesAreReadAgainOnEachReturnAndNoneIsToldToTheUser() throws Exception {
		TestSupport.family(1);
		ActivityController<BVGalleryPreviewActivity> c = openGallery(new Intent(RuntimeEnvironment.getApplication(), BVGalleryPreviewActivity.class).putExtra("GROUP_ID", -2), 0);
		// GROUP_ID -2 selects favourites; with none stored the gallery opens empty and shows a
		// toast.
		assertEquals(c.get().getString(R.string.BVPreviewActivity_noHayFavoritos), ShadowToast.getTextOfLatestToast());

		// favourites of either family, stored in the viewer meanwhile
		favourite(105, 108);
		// The stop and restart cycle makes the screen read favourites again on resume; the viewer
		// then gets GRUPO -2.
		c.pause().stop().restart().start().resume();
		ListView list = (ListView) c.get().findViewById(R.id.listViewGallery);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(List.of(105, 108), ids(list));
		assertTrue(badge(list, 0, R.id.ivListaFavorito));
		assertTrue(badge(list, 1, R.id.ivListaFavorito));
		shadowOf(list).performItemClick(1);
		Intent viewer = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(108, viewer.getIntExtra("ZOOM_ID", 0));
		assertEquals(-2, viewer.getIntExtra("GRUPO", 0));
	}

	@Test
	public void slideshowButtonPlaysTheGroupFromItsFirstPhoto() throws Exception {
		TestSupport.family(1);
		BVGalleryPreviewActivity activity = openGallery(group(11, "Modernisme", "#C0392B"), 2).get();
		activity.findViewById(R.id.buttonDiapositivas).performClick();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(BVZoomActivity.class.getName(), viewer.getComponent().getClassName());
		// The default is false so only a present, true PLAY extra passes; the viewer starts at
		// 101, the group's first photo, with its id and name.
		assertTrue(viewer.getBooleanExtra("PLAY", false));
		assertEquals(101, viewer.getIntExtra("ZOOM_ID", 0));
		assertEquals(11, viewer.getIntExtra("GRUPO", 0));
		assertEquals("Modernisme", viewer.getStringExtra("GROUP_NAME"));
	}

	@Test
	public void aFailedLoadSaysSoAndClosesTheGallery() throws Exception {
		TestSupport.family(1);
		// Stopping the server that family() started makes the load fail; the finally block starts
		// it again so later tests find it running.
		StandInServer.start(null).stop();
		try {
			// opened on the map, which loads with no photos to show
			BVGalleryPreviewActivity activity = Robolectric.buildActivity(BVGalleryPreviewActivity.class, group(12, "Ciutat Vella", "#2980B9").putExtra("VISTA", 2)).setup().get();
			// The message is part of the condition because another dialog may show first; a null
			// message throws, which waitFor treats as not yet.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
					&& activity.getString(R.string.splash_intente).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(R.string.splash_intente), shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
		} finally {
			StandInServer.start(null);
		}
	}
}
