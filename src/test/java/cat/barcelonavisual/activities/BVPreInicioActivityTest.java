/*
 * Tests of the screen shown before home, which fills two carousels behind one loading dialog.
 * Tapping either carousel stores its family in FAMILIA, starts home and finishes itself. Both taps
 * are checked, each on a freshly built activity against the default data of StandInServer.
 */
package cat.barcelonavisual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ViewFlipper;

import cat.barcelonavisual.R;
import cat.barcelonavisual.constants.BVConstants;
import es.selmeria.libraries.utils.AtlActivityUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BVPreInicioActivityTest {

	@Test
	public void bothCarouselsFillAndATapOnEitherOpensHomeWithItsFamily() throws Exception {
		StandInServer.start(null);
		BVConstants.IDIOMA = "es";
		// Each pair holds the view to tap and the FAMILIA it must store: the "today" item stores 2
		// and the main carousel stores 1.
		int[][] taps = {{R.id.layoutItemTodasHoy, 2}, {R.id.viewFlipperCarrousellInicio, 1}};
		for (int[] tap : taps) {
			BVPreInicioActivity activity = Robolectric.buildActivity(BVPreInicioActivity.class, new Intent()).setup().get();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading instanceof ProgressDialog);
			final ViewFlipper ayer = (ViewFlipper) activity.findViewById(R.id.viewFlipperCarrousellInicio);
			final ViewFlipper hoy = (ViewFlipper) activity.findViewById(R.id.viewFlipperCarrousellInicioHoy);
			// The wait ends only when both carousels flip, since they may fill at different times.
			BVSplashActivityTest.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ayer.isFlipping() && hoy.isFlipping();
				}
			});
			assertEquals(2, ayer.getChildCount());
			assertEquals(2, hoy.getChildCount());
			// The loading dialog closes once both carousels have filled.
			assertFalse(loading.isShowing());

			activity.findViewById(tap[0]).performClick();
			assertEquals(tap[1], new AtlActivityUtil(RuntimeEnvironment.getApplication()).getIntConfigValue("FAMILIA", 0));
			Intent home = shadowOf(activity).getNextStartedActivity();
			assertEquals(BVInicioActivity.class.getName(), home.getComponent().getClassName());
			assertTrue(activity.isFinishing());
		}
	}
}
