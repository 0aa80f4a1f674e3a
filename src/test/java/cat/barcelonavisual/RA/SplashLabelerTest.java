/*
 * Checks that the labeling splash starts nothing at first, then after its delay opens the AR
 * labeling screen and finishes, and that this screen shows the camera preview.
 */
package cat.barcelonavisual.RA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import cat.barcelonavisual.views.Preview;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashLabelerTest {

	@Test
	public void theSplashShowsAMomentThenOpensTheArView() {
		SplashLabeler splash = Robolectric.buildActivity(SplashLabeler.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// idleFor moves the main looper's clock on by Splash.TIEMPO_SPLASH ms and runs what falls
		// due, with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Splash.TIEMPO_SPLASH));
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(ARlabeling.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ARlabeling ar = Robolectric.buildActivity(ARlabeling.class, started).setup().get();
		ViewGroup content = (ViewGroup) ar.findViewById(android.R.id.content);
		// The preview is the first child of the screen's root layout.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Preview);
	}
}
