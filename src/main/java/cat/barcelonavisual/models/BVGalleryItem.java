/*
 * Mutable holder for one gallery photo. It stores two image file references (list and mosaic) and
 * their loaded bitmaps, text fields, family and id, map coordinates, a colour string and three
 * flags. Every member is a plain getter or setter with no validation, so null strings and bitmaps
 * pass through unchanged. Fields start at Java defaults (null, 0, false, 0.0) until set.
 */
package cat.barcelonavisual.models;

import android.graphics.Bitmap;

public class BVGalleryItem {

	private String foto_mosaico;
	private String foto_list;	
	private String descripcion;
	private String autor;
	private String titulo;
	private int    familia;
	private int    id;
	private boolean favorito;
	private boolean nueva;
	private boolean visitado;
	private double  latitud;
	private double  longitud;
	/**
	 * Bitmaps are held apart from the foto_* strings; setting a file name neither loads nor clears
	 * its bitmap, so the two can disagree until both are updated.
	 */
	private Bitmap  bitmap_list;
	private Bitmap  bitmap_mosaico;
	private String  color;
	private String  nombre;
	
	public double getLatitud() {
		return latitud;
	}
	public double getLongitud() {
		return longitud;
	}
	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}
	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}
	/**
	 * Boolean accessors use the get prefix rather than is, so bean-style tools looking for
	 * isFavorito will not find them.
	 */
	public void setFavorito(boolean bol) {
		favorito = bol;
	}
	public boolean getFavorito() {
		return favorito;
	}
	
	public void setVisitado(boolean bol) {
		visitado = bol;
	}
	public boolean getVisitado() {
		return visitado;
	}
	
	public void setNueva(boolean bol) {
		nueva = bol;
	}
	public boolean getNueva() {
		return nueva;
	}
	
	public Bitmap getBitmapList() {
		return bitmap_list;
	}
	public void setBitmapList(Bitmap b) {
		bitmap_list = b;
	}
	public Bitmap getBitmapMosaico() {
		return bitmap_mosaico;
	}
	public void setBitmapMosaico(Bitmap b) {
		bitmap_mosaico = b;
	}
	public String getFotoMosaico() {
		return foto_mosaico;
	}
	public String getFotoList() {
		return foto_list;
	}
	
	public void setDescripcion(String str) {
		descripcion = str;
	}
	public String getDescripcion() {
		return descripcion;
	}
	
	public void setAutor(String str) {
		autor = str;
	}
	public String getAutor() {
		return autor;
	}	
	
	public void setFotoMosaico(String foto) {
		foto_mosaico = foto;
	}
	public void setFotoList(String foto) {
		foto_list = foto;
	}
	

	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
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
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
