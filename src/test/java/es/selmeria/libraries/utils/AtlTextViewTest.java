/*
 * Renders an AtlTextView into a bitmap and checks that its text is coloured by a vertical
 * gradient. The top half is expected to be redder than blue, and the bottom half the reverse.
 */
package es.selmeria.libraries.utils;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AtlTextViewTest {

	@Test
	public void drawsTheTextWithAVerticalGradient() {
		// The test expects "#FF0000" at the top and "#0000FF" at the bottom of the text.
		AtlTextView view = new AtlTextView(RuntimeEnvironment.getApplication(), 2, 2f, 40, "#000000", "#FF0000", "#0000FF");
		view.setText("HOLA");
		// Exact specs fix the view at 200 × 60, the same size as the bitmap it is drawn into.
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 60);
		Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		// the gradient runs red to blue over the 60 px the view is given for text size 40
		long redTop = 0, blueTop = 0, redLow = 0, blueLow = 0;
		// Sums the channels over every pixel. Only drawn pixels add colour, so the sums measure
		// the text.
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < 200; x++) {
				int p = bitmap.getPixel(x, y);
				// Row 30 splits the 60-pixel height into a top and a bottom half.
				if (y < 30) { redTop += Color.red(p); blueTop += Color.blue(p); }
				else { redLow += Color.red(p); blueLow += Color.blue(p); }
			}
		}
		// The messages carry both sums, so a failure shows how far apart they were.
		assertTrue("top " + redTop + "/" + blueTop, redTop > blueTop);
		assertTrue("low " + redLow + "/" + blueLow, blueLow > redLow);
	}
}
