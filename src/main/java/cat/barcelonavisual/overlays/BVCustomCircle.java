/*
 * Drawable that paints a filled disc in a given colour and then the punto_mapa bitmap over it,
 * both centred on the canvas origin (0,0).
 */
package cat.barcelonavisual.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cat.barcelonavisual.R;

public class BVCustomCircle extends Drawable {
	/**
	 * Static, so all instances share it and each constructor overwrites it; integer division drops
	 * odd halves, e.g. height 25 gives 12.
	 */
	private static float fRADIUS;
	private Drawable circle;
	private int color;

	public BVCustomCircle(Context context, String c) {
		circle = context.getResources().getDrawable(R.drawable.punto_mapa);
		// c must be a colour string Color.parseColor accepts, such as #RRGGBB; otherwise it throws
		// IllegalArgumentException.
		color = Color.parseColor(c);
		fRADIUS = circle.getIntrinsicHeight()/2;
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setShader(null);
		// Disc radius is 10/12 of the half-height, e.g. 12 gives 10, so the disc stays inside the
		// bitmap's square.
		canvas.drawCircle(0, 0, 10*fRADIUS/12, paint);
		paint.setShadowLayer(0, 0, 0, 0);
		
		Paint paintBlack = new Paint();
		paintBlack.setColor(Color.BLACK);
		paintBlack.setShader(null);
		paint.setShadowLayer(0, 0, 0, 0);
		// Drawn after the disc so it sits on top, offset by -fRADIUS so its centre lands on the
		// origin; the cast throws if punto_mapa is not a bitmap drawable.
		canvas.drawBitmap(((BitmapDrawable)circle).getBitmap(), -fRADIUS,-fRADIUS, paintBlack);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
