package cat.barcelonavisual.models;

/**
 * One photo of an inner carousel of a family. Only the file name is kept; the URL is built by
 * the caller from BVConstants.URL_FOTOCARRUSELINTERIOR.
 */
public class BVInternoModel {

	private String foto;

	public String getFoto() {
		return foto;
	}
	public void setFoto(String foto) {
		this.foto = foto;
	}
}
