package cat.barcelonavisual.adapters;

/**
 * One row of a single-choice list: the text shown and whether it is the checked row.
 */
public class BVItemSingleChoize {

	private String  texto;
	private boolean seleccionado;

	public BVItemSingleChoize(String texto, boolean seleccionado) {
		this.texto = texto;
		this.seleccionado = seleccionado;
	}

	public String getTexto() {
		return texto;
	}
	public boolean isSeleccionado() {
		return seleccionado;
	}
}
