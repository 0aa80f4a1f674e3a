package cat.barcelonavisual.models;

import android.graphics.Bitmap;

/**
 * One group tile of the home screen: the group name, its colour for the band behind the name, the
 * loaded photo and whether the group is new.
 */
public class BVInicioGruposItem {

	private String nombre;
	/**
	 * Must be a string Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB".
	 */
	private String color;
	/**
	 * Stays null until setBitmap is called.
	 */
	private Bitmap bitmap;
	/**
	 * Defaults to false, so no "new" badge is shown until setNuevo(true).
	 */
	private boolean nuevo;

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public boolean getNuevo() {
		return nuevo;
	}
	public void setNuevo(boolean nuevo) {
		this.nuevo = nuevo;
	}
}
