/*
 * Holds one photo record found near a position as plain fields, each with a getter and a setter.
 * There are no checks or conversions, so values read back exactly as they were set.
 * BVFotoxzonagrModel extends this class without adding anything, so a field added or renamed here
 * changes both models. Unset fields keep the Java defaults: null strings, zero ints and
 * coordinates, and pano false. Unlike BVFotoxgrModel, it has no referencia field.
 */
package cat.barcelonavisual.models;

/**
 * One photo of a family near a position ("fotoxzonafam"), as the augmented-reality view reads it.
 * nombreGrupo and colorGrupo are the group's name and colour; fechamod is kept as the raw text
 * the server sends.
 */
public class BVFotoxzonafamModel {

	private int     id;
	private String  nombre;
	private String  mini_list;
	private String  mini_mosaico;
	/**
	 * grupo holds the group number while nombreGrupo and colorGrupo repeat its name and colour.
	 * Each setter changes only its own field, so nothing here keeps the three in step.
	 */
	private int     grupo;
	private int     subgrupo;
	private String  autor;
	private String  procedencia;
	private String  fecha;
	/**
	 * Both fecha and fechamod are raw strings, and nothing here parses them. Any comparison by
	 * date has to parse them first or it compares text.
	 */
	private String  fechamod;
	private String  titulo;
	private String  descrip;
	private String  nombreGrupo;
	private String  colorGrupo;
	private boolean pano;
	/**
	 * Float coordinates keep about seven significant digits. For example, a longitude of 2.1734567
	 * is stored as the nearest float, within about 0.00000012 degrees.
	 */
	private float   lat_obj;
	private float   lon_obj;
	private float   lat_vista;
	private float   lon_vista;
	private String  orientation;
	private String  url1;
	/**
	 * This is spelled txturl1 here but txt1url1 in BVFotoxgrModel, while txturl2 is spelled the
	 * same in both.
	 */
	private String  txturl1;
	private String  url2;
	private String  txturl2;
	private String  gen1;
	private String  gen2;
	private String  gen3;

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
	public String getMini_list() {
		return mini_list;
	}
	public void setMini_list(String mini_list) {
		this.mini_list = mini_list;
	}
	public String getMini_mosaico() {
		return mini_mosaico;
	}
	public void setMini_mosaico(String mini_mosaico) {
		this.mini_mosaico = mini_mosaico;
	}
	public int getGrupo() {
		return grupo;
	}
	public void setGrupo(int grupo) {
		this.grupo = grupo;
	}
	public int getSubgrupo() {
		return subgrupo;
	}
	public void setSubgrupo(int subgrupo) {
		this.subgrupo = subgrupo;
	}
	public String getAutor() {
		return autor;
	}
	public void setAutor(String autor) {
		this.autor = autor;
	}
	public String getProcedencia() {
		return procedencia;
	}
	public void setProcedencia(String procedencia) {
		this.procedencia = procedencia;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public String getFechamod() {
		return fechamod;
	}
	public void setFechamod(String fechamod) {
		this.fechamod = fechamod;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getDescrip() {
		return descrip;
	}
	public void setDescrip(String descrip) {
		this.descrip = descrip;
	}
	public String getNombreGrupo() {
		return nombreGrupo;
	}
	public void setNombreGrupo(String nombreGrupo) {
		this.nombreGrupo = nombreGrupo;
	}
	public String getColorGrupo() {
		return colorGrupo;
	}
	public void setColorGrupo(String colorGrupo) {
		this.colorGrupo = colorGrupo;
	}
	public boolean getPano() {
		return pano;
	}
	public void setPano(boolean pano) {
		this.pano = pano;
	}
	public float getLat_obj() {
		return lat_obj;
	}
	public void setLat_obj(float lat_obj) {
		this.lat_obj = lat_obj;
	}
	public float getLon_obj() {
		return lon_obj;
	}
	public void setLon_obj(float lon_obj) {
		this.lon_obj = lon_obj;
	}
	public float getLat_vista() {
		return lat_vista;
	}
	public void setLat_vista(float lat_vista) {
		this.lat_vista = lat_vista;
	}
	public float getLon_vista() {
		return lon_vista;
	}
	public void setLon_vista(float lon_vista) {
		this.lon_vista = lon_vista;
	}
	public String getOrientation() {
		return orientation;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
	public String getUrl1() {
		return url1;
	}
	public void setUrl1(String url1) {
		this.url1 = url1;
	}
	public String getTxturl1() {
		return txturl1;
	}
	public void setTxturl1(String txturl1) {
		this.txturl1 = txturl1;
	}
	public String getUrl2() {
		return url2;
	}
	public void setUrl2(String url2) {
		this.url2 = url2;
	}
	public String getTxturl2() {
		return txturl2;
	}
	public void setTxturl2(String txturl2) {
		this.txturl2 = txturl2;
	}
	public String getGen1() {
		return gen1;
	}
	public void setGen1(String gen1) {
		this.gen1 = gen1;
	}
	public String getGen2() {
		return gen2;
	}
	public void setGen2(String gen2) {
		this.gen2 = gen2;
	}
	public String getGen3() {
		return gen3;
	}
	public void setGen3(String gen3) {
		this.gen3 = gen3;
	}
}
