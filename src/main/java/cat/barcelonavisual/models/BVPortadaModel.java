package cat.barcelonavisual.models;

/**
 * One cover photo of the splash carousel. Only the file name is kept; the URL is built by the
 * caller from BVConstants.URL_FOTOCARRUSELPORTADA.
 */
public class BVPortadaModel {

	private String foto;

	public String getFoto() {
		return foto;
	}
	public void setFoto(String foto) {
		this.foto = foto;
	}
}
