/*
 * Mutable holder for one family entry: a photo reference, its loaded bitmap, family, id, name and
 * a first-item flag. All members are plain accessors with no checks.
 */
package cat.barcelonavisual.models;

import android.graphics.Bitmap;

public class BVInicioFamiliaItem {

	private String foto;
	private int    familia;
	private int    id;
	private String nombre;
	private Bitmap bitmap;
	private boolean first;
	
	public boolean isFirst() {
		return first;
	}
	/**
	 * Setter is named setIsFirst while the getter is isFirst; first stays false until set.
	 */
	public void setIsFirst(boolean bol) {
		first = bol;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public String getFoto() {
		return foto;
	}
	public void setFoto(String foto) {
		this.foto = foto;
	}
	public int getFamilia() {
		return familia;
	}
	public void setFamilia(int familia) {
		this.familia = familia;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
