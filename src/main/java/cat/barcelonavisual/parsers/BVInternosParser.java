package cat.barcelonavisual.parsers;

import cat.barcelonavisual.models.BVInternoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the "crslInterno" array. Each entry only contributes its "foto" string.
 */
public class BVInternosParser {
	/**
     * <p>Parsea en una lista todos los internos
     * @param stringInternos
     * @return Lista con todos los internos
     */
    public static List<BVInternoModel> parse(String stringInternos) {
    	// limpia el JSON de basura
        while (stringInternos != null && !stringInternos.equals("") && stringInternos.charAt(0) != '{') {
            // Drops leading characters until the first '{'. With no '{' the string becomes empty
            // and nothing is parsed.
            stringInternos = stringInternos.substring(1);
        }
        // parsear los internos
        List<BVInternoModel> internos = new ArrayList<BVInternoModel>();
        if (stringInternos != null && !stringInternos.equals("")) {
	        // A missing "crslInterno" key or an entry without "foto" throws JSONException. Entries
	        // read before that stay in the list.
	        try {
	        	// saca del JSON los internos
	        	JSONArray jSONInternos = new JSONObject(stringInternos).getJSONArray("crslInterno");
	            if (jSONInternos != null) {
	                for (int i = 0; i < jSONInternos.length(); i++ ) {
	                	// saca del JSON un interno
	                    JSONObject jsonInterno = (JSONObject) jSONInternos.get(i);
	                    // parsearlo a un interno
	                    BVInternoModel internoModel = new BVInternoModel();
	                    
	                    internoModel.setFoto(jsonInterno.getString("foto"));
	                    // añade el interno a la lista
	                    internos.add(internoModel);
	                }
	            }
	        } catch (JSONException e) {
	        	// TODO poner un msj(dialog) con el error
	            e.printStackTrace();
	        }
        }
        // Never null. It is empty when the input is null or cannot be parsed at all.
        return internos;
    }
}
