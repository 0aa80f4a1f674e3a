package cat.barcelonavisual.models;

/**
 * One page of the full-screen viewer carousel. The id and the group id are boxed because the
 * viewer compares them with equals and unboxes them; the coordinates are boxed because it calls
 * floatValue on them. url is the full address of the photo (BVConstants.URL_FOTO + name), and
 * url1 and url2 are the links already built from their templates.
 */
public class BVZoomFlipperFotoModel {

	private Integer id;
	private Integer idGrupo;
	private String  nombreGrupo;
	private String  url;
	private String  color;
	private Float   lat_obj;
	private Float   lon_obj;
	private String  titulo;
	private String  descripcion;
	private String  autor;
	private String  fecha;
	private String  procedencia;
	private String  url1;
	private String  txtUrl1;
	private String  url2;
	private String  txtUrl2;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getIdGrupo() {
		return idGrupo;
	}
	public void setIdGrupo(Integer idGrupo) {
		this.idGrupo = idGrupo;
	}
	public String getNombreGrupo() {
		return nombreGrupo;
	}
	public void setNombreGrupo(String nombreGrupo) {
		this.nombreGrupo = nombreGrupo;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public Float getLat_obj() {
		return lat_obj;
	}
	public void setLat_obj(Float lat_obj) {
		this.lat_obj = lat_obj;
	}
	public Float getLon_obj() {
		return lon_obj;
	}
	public void setLon_obj(Float lon_obj) {
		this.lon_obj = lon_obj;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getAutor() {
		return autor;
	}
	public void setAutor(String autor) {
		this.autor = autor;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public String getProcedencia() {
		return procedencia;
	}
	public void setProcedencia(String procedencia) {
		this.procedencia = procedencia;
	}
	public String getUrl1() {
		return url1;
	}
	public void setUrl1(String url1) {
		this.url1 = url1;
	}
	public String getTxtUrl1() {
		return txtUrl1;
	}
	public void setTxtUrl1(String txtUrl1) {
		this.txtUrl1 = txtUrl1;
	}
	public String getUrl2() {
		return url2;
	}
	public void setUrl2(String url2) {
		this.url2 = url2;
	}
	public String getTxtUrl2() {
		return txtUrl2;
	}
	public void setTxtUrl2(String txtUrl2) {
		this.txtUrl2 = txtUrl2;
	}
}
