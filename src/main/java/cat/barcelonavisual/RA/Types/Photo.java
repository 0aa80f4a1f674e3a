/*
 * Adds to a map point the text, links, group colour and thumbnail of one photo. Only the title,
 * preview URL, thumbnail and group colour have getters, and the thumbnail is the only field that
 * can change after construction.
 */
package cat.barcelonavisual.RA.Types;

import android.graphics.Bitmap;

/**
 * Foto de la vista RA. La miniatura (imagen) llega a null y se carga despues desde urlImgPreview.
 */
public class Photo extends GeoNode {

	private String titulo;
	private String autor;
	private String urlImgInfo;
	private String urlImgPreview;
	private String lugar;
	private Double salto_direccion;
	private Double salto_inclinacion;
	private Bitmap imagen;
	private Double lat_obj;
	private Double lon_obj;
	private String colorGrupo;
	private String nombreGrupo;

	public Photo(Integer id, Double lat, Double lon, Double altura, Double radio, String titulo, String autor,
			String urlImgInfo, String urlImgPreview, String lugar, Double salto_direccion, Double salto_inclinacion,
			Bitmap imagen, Double lat_obj, Double lon_obj, String colorGrupo, String nombreGrupo) {
		super(id, lat, lon, altura, radio);
		this.titulo = titulo;
		this.autor = autor;
		this.urlImgInfo = urlImgInfo;
		this.urlImgPreview = urlImgPreview;
		this.lugar = lugar;
		this.salto_direccion = salto_direccion;
		this.salto_inclinacion = salto_inclinacion;
		this.imagen = imagen;
		this.lat_obj = lat_obj;
		this.lon_obj = lon_obj;
		this.colorGrupo = colorGrupo;
		this.nombreGrupo = nombreGrupo;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getUrlImgPreview() {
		return urlImgPreview;
	}

	public Bitmap getImagen() {
		return imagen;
	}

	/**
	 * The AR view calls this from a background task while its drawing code reads the field on the
	 * UI thread; null leaves the photo drawn without a thumbnail.
	 */
	public void setImagen(Bitmap imagen) {
		this.imagen = imagen;
	}

	/**
	 * The AR view passes this to Color.parseColor on every draw, so it must be a colour string
	 * that method accepts, such as "#CC0d8ed1".
	 */
	public String getColorGrupo() {
		return colorGrupo;
	}
}
