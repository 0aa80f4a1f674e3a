/*
 * Holds a map point: an id and a Location built only from latitude and longitude under the
 * provider name "GeoNode", plus a height and a radius that only the constructor sets.
 */
package cat.barcelonavisual.RA.Types;

import android.location.Location;

/**
 * Punto situado en el mapa: su id y su posicion.
 */
public class GeoNode {

	private Integer id;
	private Location location;
	private Double altura;
	private Double radio;

	public GeoNode(Integer id, Double lat, Double lon, Double altura, Double radio) {
		this.id = id;
		// The height is not put into the Location, so bearings and distances taken from it use
		// only the horizontal position.
		this.location = new Location("GeoNode");
		this.location.setLatitude(lat);
		this.location.setLongitude(lon);
		this.altura = altura;
		this.radio = radio;
	}

	public Integer getId() {
		return id;
	}

	public Location getLocation() {
		return location;
	}
}
