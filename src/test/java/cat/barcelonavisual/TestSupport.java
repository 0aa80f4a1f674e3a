package cat.barcelonavisual;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;

import cat.barcelonavisual.activities.BVGalleryPreviewActivity;
import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.utils.BVDataBaseUtil;
import es.selmeria.libraries.utils.AtlActivityUtil;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** What the screens need around them in a test: the server, the family, waiting. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * The state the home screen leaves: the stand-in server up, the family chosen, Spanish, GPS on
	 * and the Maps app present (the map screens check for it).
	 */
	public static void family(int familia) {
		StandInServer.start(null);
		BVConstants.IDIOMA = "es";
		Context app = RuntimeEnvironment.getApplication();
		new AtlActivityUtil(app).setIntConfigValue("FAMILIA", familia, 0);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(app.getPackageManager()).installPackage(maps);
	}

	/** Runs the main looper, letting background tasks work, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException notYet) {
				// views or lists not there yet
			}
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void favourite(int... ids) {
		BVDataBaseUtil db = new BVDataBaseUtil(RuntimeEnvironment.getApplication()).open();
		for (int id : ids) {
			db.addFavorito(id);
		}
		db.close();
	}

	public static void visited(int... ids) {
		BVDataBaseUtil db = new BVDataBaseUtil(RuntimeEnvironment.getApplication()).open();
		for (int id : ids) {
			db.addVisitado(id);
		}
		db.close();
	}

	/** The intent the home screen sends for a group. */
	public static Intent group(int id, String name, String color) {
		return new Intent(RuntimeEnvironment.getApplication(), BVGalleryPreviewActivity.class)
				.putExtra("GROUP_ID", id).putExtra("GROUP_NAME", name).putExtra("GROUP_COLOR", color);
	}

	/** Opens the gallery and waits until it holds the given number of photos. */
	public static ActivityController<BVGalleryPreviewActivity> openGallery(Intent intent, final int items) throws Exception {
		ActivityController<BVGalleryPreviewActivity> c = Robolectric.buildActivity(BVGalleryPreviewActivity.class, intent).setup();
		final GridView grid = (GridView) c.get().findViewById(R.id.gridViewGallery);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == items);
		return c;
	}
}
