package cat.barcelonavisual.models;

/**
 * One photo of the family carousel ("crslFamilias"): the photo file name and the family id.
 */
public class BVFamilyModel {

	private String foto;
	private int    familia;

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
}
