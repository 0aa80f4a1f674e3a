/*
 * Draws its own text in onDraw rather than through TextView: an optional drop-shadow pass, then a
 * pass filled with a vertical two-color gradient, both on the baseline HEIGHT. The constructor
 * parses the color strings with Color.parseColor and fixes HEIGHT and the view height from the
 * text size. The setters only store values that onDraw reads, so setTextSize changes glyph size
 * but moves neither the baseline nor the view height, and setTypeface affects only this custom
 * painting.
 */
package es.selmeria.libraries.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.widget.TextView;

public class AtlTextView extends TextView {
	
	private int shadow_color;
	private int shadow_length; 
	private float shadow_radius;
	private int textColorFrom;
	private int textColorTo;
	private boolean shadow;
	private float textSize;
	private float HEIGHT;
	private float TOTAL_HEIGHT;
	private Typeface typeface;
	
	public AtlTextView(Context context, int new_shadow_length, float new_shadow_radius, 
			int new_textSize, String newShadowColor, String newTextColorFrom, String newTextColorTo) {
		super(context);
		
		this.shadow = true;
		this.shadow_color = Color.parseColor(newShadowColor);
		this.textColorFrom = Color.parseColor(newTextColorFrom);
		this.textColorTo = Color.parseColor(newTextColorTo);
		this.shadow_length = new_shadow_length;
		this.shadow_radius = new_shadow_radius;
				
		this.textSize = new_textSize;
		this.HEIGHT = this.textSize;
		// Example: text size 40 puts the baseline at 40 and makes the view 60 pixels tall, leaving
		// half a text size below for descenders and the shadow.
		this.TOTAL_HEIGHT = this.textSize + this.textSize/2;
		this.setHeight((int) TOTAL_HEIGHT);
	}
	
	@Override
	public float getTextSize() {
		return textSize;
	}

	@Override
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	
	public int getTextColorFrom() {
		return textColorFrom;
	}

	public void setTextColorFrom(int textColorFrom) {
		this.textColorFrom = textColorFrom;
	}
	
	public int getTextColorTo() {
		return textColorTo;
	}

	public void setTextColorTo(int textColorTo) {
		this.textColorTo = textColorTo;
	}

	public boolean isShadow() {
		return shadow;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	@Override
	public int getShadowColor() {
		return shadow_color;
	}

	public void setShadowColor(int shadowColor) {
		this.shadow_color = shadowColor;
	}
	public int getShadowLength() {
		return shadow_length;
	}

	public void setShadowLength(int shadowLength) {
		this.shadow_length = shadowLength;
	}
	
	@Override
	public float getShadowRadius() {
		return shadow_radius;
	}

	public void setShadowRadius(float shadowRadius) {
		this.shadow_radius = shadowRadius;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	protected void onDraw(Canvas canvas) {
	
		if (shadow) {
			Paint paint_shadow =  new Paint(Paint.FILTER_BITMAP_FLAG);
			paint_shadow.setAntiAlias(true);
			paint_shadow.setTextSize(this.textSize);
			// The same length is used for x and y, so the shadow falls diagonally down and to the
			// right.
			paint_shadow.setShadowLayer(shadow_radius, shadow_length, shadow_length, shadow_color);
			paint_shadow.setTypeface(this.typeface);

			canvas.drawText((String)this.getText(), 0, HEIGHT, paint_shadow);
		}
	
		Paint paint_text =  new Paint(Paint.FILTER_BITMAP_FLAG);
		paint_text.setAntiAlias(true);
		paint_text.setTextSize(this.textSize);
		// The gradient runs from textColorFrom at the top to textColorTo at HEIGHT + textSize/2,
		// the constructor's view height, and mirrors beyond that.
		paint_text.setShader(new LinearGradient(0, 0, 0, HEIGHT+this.textSize/2, textColorFrom, textColorTo, Shader.TileMode.MIRROR));
		paint_text.setTypeface(this.typeface);
	
		canvas.drawText((String)this.getText(), 0, HEIGHT, paint_text);

	}

}
