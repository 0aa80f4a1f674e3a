/*
 * Turns a server response text into a list of BVFotoxzonafamModel objects, one per element of the
 * "fotos" array in its top-level JSON object. The single static parse method first drops any
 * characters before the first '{'. It then reads each array element field by field through the
 * model's setters and appends it to a new list. Text fields that may carry numeric entities for
 * double quote and apostrophe are decoded, and the "pano" flag and the coordinates are converted
 * from strings. The list is returned even when parsing stops early, and no state is kept between
 * calls.
 */
package cat.barcelonavisual.parsers;

import cat.barcelonavisual.models.BVFotoxzonafamModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVFotosporzonafamParser {
	/**
	 * <p>Parsea en una lista todas las Fotos X Zona
	 * @param stringFotosxzonafam
	 * @return Lista con todas las Fotos X Zona
	 */
    public static List<BVFotoxzonafamModel> parse(String stringFotosxzonafam) {
    	// Limpia el JSON de basura
        while (stringFotosxzonafam != null  
        	   && !stringFotosxzonafam.equals("") 
        	   && stringFotosxzonafam.charAt(0) != '{') {
        	// Drops one leading character per pass until the text starts with '{'; for example
        	// "ab{...}" becomes "{...}" after two passes, and text with no '{' at all ends as the
        	// empty string.
        	stringFotosxzonafam = stringFotosxzonafam.substring(1);
        }
        
        List<BVFotoxzonafamModel> fotosxzonafam = new ArrayList<BVFotoxzonafamModel>();
        // Null input, or input left empty by the loop above, skips parsing, so the caller gets an
        // empty list rather than an exception.
        if (stringFotosxzonafam != null && !stringFotosxzonafam.equals("")) {
	        try {
	        	// A body that is not a JSON object, or one without a "fotos" array, raises
	        	// JSONException and ends in the catch below with the list still empty.
	        	JSONArray jSONFotosxgr = new JSONObject(stringFotosxzonafam).getJSONArray("fotos");
	            if (jSONFotosxgr != null) {
	                for ( int i = 0; i < jSONFotosxgr.length(); i++ ) {
	                	// Saca del JSON una Foto X Zona
	                    JSONObject jsonFotoxgr = (JSONObject) jSONFotosxgr.get(i);
	                    // Parsea a nuestro modelo de Foto X Zona
	                    BVFotoxzonafamModel fotoxzonafamModel = new BVFotoxzonafamModel();
	                    
	                    // The id arrives as a string and goes through Integer.parseInt; a
	                    // non-numeric value throws NumberFormatException, which the JSONException
	                    // handler does not catch, so it reaches the caller.
	                    fotoxzonafamModel.setId(Integer.parseInt(jsonFotoxgr.getString("id")));
	                    
	                    fotoxzonafamModel.setNombre(jsonFotoxgr.getString("nombre"));
	                   
	                    fotoxzonafamModel.setMini_list(jsonFotoxgr.getString("mini_list"));
	                    
	                    fotoxzonafamModel.setMini_mosaico(jsonFotoxgr.getString("mini_mosaico"));
	        
	                    fotoxzonafamModel.setGrupo(jsonFotoxgr.getInt("grupo"));
	                    
	                    fotoxzonafamModel.setSubgrupo(jsonFotoxgr.getInt("subgrupo"));
	                    
	                    // Decodes only these two numeric entities, so "d&#39;or" becomes "d'or";
	                    // other entities such as &amp; stay as they are.
	                    fotoxzonafamModel.setAutor(jsonFotoxgr.getString("autor").replace("&#34;", "\"").replace("&#39;", "'"));
	                    
	                    fotoxzonafamModel.setProcedencia(jsonFotoxgr.getString("procedencia").replace("&#34;", "\"").replace("&#39;", "'"));
	                    
	                    fotoxzonafamModel.setFecha(jsonFotoxgr.getString("fecha"));
	                    
	                    fotoxzonafamModel.setFechamod(jsonFotoxgr.getString("fechamod"));
	                    
	                    fotoxzonafamModel.setTitulo(jsonFotoxgr.getString("titulo").replace("&#34;", "\"").replace("&#39;", "'"));
	                 
	                    fotoxzonafamModel.setDescrip(jsonFotoxgr.getString("descrip").replace("&#34;", "\"").replace("&#39;", "'"));
	                    
	                    fotoxzonafamModel.setNombreGrupo(jsonFotoxgr.getString("nomgrupo").replace("&#34;", "\"").replace("&#39;", "'"));
	                    
	                    fotoxzonafamModel.setColorGrupo(jsonFotoxgr.getString("color"));
	                    
	                    // Only the exact string "0" yields false; "1", an empty string or any
	                    // other value yields true.
	                    if ( jsonFotoxgr.getString("pano").equals("0") ) {
	                    	fotoxzonafamModel.setPano(false);
	                    }
	                    else {
	                    	fotoxzonafamModel.setPano(true);
	                    }
	                    
	                    // Coordinates are read as text and parsed to float, e.g. "41.38" gives
	                    // 41.38f; an unparsable value throws NumberFormatException out of this
	                    // method.
	                    fotoxzonafamModel.setLat_obj(Float.parseFloat(jsonFotoxgr.getString("lat_obj")));
	                    
	                    fotoxzonafamModel.setLon_obj(Float.parseFloat(jsonFotoxgr.getString("lon_obj")));
	                    
	                    fotoxzonafamModel.setLat_vista(Float.parseFloat(jsonFotoxgr.getString("lat_vista")));
	                    
	                    fotoxzonafamModel.setLon_vista(Float.parseFloat(jsonFotoxgr.getString("lon_vista")));
	                    
	                    fotoxzonafamModel.setOrientation(jsonFotoxgr.getString("orientacion"));
	                    
	                    fotoxzonafamModel.setUrl1(jsonFotoxgr.getString("url1"));
	                    
	                    fotoxzonafamModel.setTxturl1(jsonFotoxgr.getString("txturl1"));
	                    
	                    fotoxzonafamModel.setUrl2(jsonFotoxgr.getString("url2"));
	                    
	                    fotoxzonafamModel.setTxturl2(jsonFotoxgr.getString("txturl2"));
	                    
	                    fotoxzonafamModel.setGen1(jsonFotoxgr.getString("gen1"));
	                    
	                    fotoxzonafamModel.setGen2(jsonFotoxgr.getString("gen2"));
	                    
	                    fotoxzonafamModel.setGen3(jsonFotoxgr.getString("gen3"));
	                    
	                    // Añade la Foto X Zona a la lista
	                    fotosxzonafam.add(fotoxzonafamModel);
	                }
	            }
	        } catch (JSONException e) {
	            // TODO Escribe en el LogCat el error
	            e.printStackTrace();
	        }
        }
        // If a JSONException stopped the loop partway, the items added before it are still
        // returned, in array order.
        return fotosxzonafam;
    }
}
