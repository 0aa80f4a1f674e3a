package cat.barcelonavisual.parsers;

import cat.barcelonavisual.models.BVPortadaModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the "crslPortada" array of the Inicio section. Each entry only contributes its "foto"
 * string.
 */
public class BVPortadasParser {
	/**
     * <p>Parsea en una lista todas las Portadas del apartado de Inicio
     * @param stringPortadas
     * @return Lista con todas las Portadas del apartado de Inicio
     */
    public static List<BVPortadaModel> parse(String stringPortadas) {
    	// limpia el JSON de basuras
        while (stringPortadas != null && !stringPortadas.equals("") && stringPortadas.charAt(0) != '{') {
            // Drops leading characters until the first '{'. With no '{' the string becomes empty
            // and an empty list is returned.
            stringPortadas = stringPortadas.substring(1);
        }
        // preparar la lista de portadas
        List<BVPortadaModel> portadas = new ArrayList<BVPortadaModel>();
        if (stringPortadas != null && !stringPortadas.equals("")) {
	        // A missing "crslPortada" key or an entry without "foto" throws JSONException.
	        // Portadas read before that stay in the list.
	        try {
	        	// sacar del JSON un array de portadas
	        	JSONArray jSONPortadas = new JSONObject(stringPortadas).getJSONArray("crslPortada");
	            if (jSONPortadas != null) {
	                for (int i = 0; i < jSONPortadas.length(); i++) {
	                	// parsear portada por portada
	                    JSONObject jsonPortada = (JSONObject) jSONPortadas.get(i);
	                    // parsear la portada
	                    BVPortadaModel portadaModel = new BVPortadaModel();
	                    
	                    portadaModel.setFoto(jsonPortada.getString("foto"));
	                    // añadir las portada a la lista
	                    portadas.add(portadaModel);
	                }
	            }
	        } catch (JSONException e) {
	            // TODO Escribe en el LogCat el error
	            e.printStackTrace();
	        }
        }
        // Never null, even when nothing could be parsed.
        return portadas;
    }
}
