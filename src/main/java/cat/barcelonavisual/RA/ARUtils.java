package cat.barcelonavisual.RA;

import android.content.Context;

public class ARUtils {

	/**
	 * Pasa una medida dada en dip a pixels de la pantalla, segun su densidad.
	 */
	public static float transformPixInDip(Context context, float dip) {
		return dip * context.getResources().getDisplayMetrics().density;
	}
}
