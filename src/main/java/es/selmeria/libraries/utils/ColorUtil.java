/*
 * Converts a "#rrggbb" string to a hue in degrees using six sector formulas; input that cannot be
 * parsed yields 0. Example: "#ff8000" gives r=1, g≈0.502, b=0, the first branch, and hue ≈30.1.
 */
package es.selmeria.libraries.utils;

import android.annotation.SuppressLint;

public class ColorUtil {
	
	@SuppressLint("DefaultLocale")
	public static float colorToHue(final String color) {
		float h = 0;
		
		try {
			String myColor = color.toLowerCase();
			final float r = (Integer.parseInt(myColor.substring(1, 3),16)) / 255f;
			final float g = (Integer.parseInt(myColor.substring(3, 5),16)) / 255f;
			final float b = (Integer.parseInt(myColor.substring(5, 7),16)) / 255f;
			// A grey (r == g == b) takes no branch and keeps hue 0.
			if (r >= g && g >= b && r > b) {
				h=60*(g-b)/(r-b);
			} else if (g > r && r >= b) {
				h=60*(2-(r-b)/(g-b));
			} else if (g >= b && b > r) {
				h=60*(2+(b-r)/(g-r));
			} else if (b > g && g > r) {
				h=60*(4-(g-r)/(b-r));
			} else if (b > r && r >= g)  {
				h=60*(4+(r-g)/(b-g));
			} else if (r >= b && b > g)  {
				h=60*(6-(b-g)/(r-g));
			}
		} catch (final Exception e) {
			
		}
		return h;
	}

}
