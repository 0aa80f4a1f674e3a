package cat.barcelonavisual.RA.Types;

import java.util.ArrayList;

/**
 * Capa de puntos de la vista RA; AsyncLGSNodes vacia y rellena su lista en cada carga.
 */
public class GenericLayer {

	private ArrayList<GeoNode> nodes = new ArrayList<GeoNode>();

	public ArrayList<GeoNode> getNodes() {
		return nodes;
	}
}
