package cat.barcelonavisual.models;

/**
 * One family of the "listFamilias" list: its id and its name in the current language.
 */
public class BVFamiliaModel {

	private int    id;
	private String nombre;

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
