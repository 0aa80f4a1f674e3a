package es.selmeria.libraries.maps;

import android.location.Location;

/**
 * One point to draw on a map: its position in degrees and the optional title and text of its
 * balloon. A point without a title shows no balloon.
 */
public class AtlMapPoint {

	private double latitude;
	private double longitude;
	private String titulo;
	private String info;

	public AtlMapPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}

	/**
	 * A new Location on every call, holding only the latitude and longitude of the point.
	 */
	public Location getLocation() {
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
}
