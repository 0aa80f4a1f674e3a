package cat.barcelonavisual.models;

import java.util.Date;

/**
 * One group of photos of a family: id, name, colour ("#RRGGBB"), photo file name and the date of
 * its last change, which stays null when the server date could not be parsed.
 */
public class BVGrupoModel {

	private int    id;
	private String nombre;
	private String color;
	private String foto;
	private Date   fechaMod;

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
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getFoto() {
		return foto;
	}
	public void setFoto(String foto) {
		this.foto = foto;
	}
	public Date getFechaMod() {
		return fechaMod;
	}
	public void setFechaMod(Date fechaMod) {
		this.fechaMod = fechaMod;
	}
}
