/*
 * Turns a server response text into a list of BVFotoxzonagrModel objects, one per element of the
 * "fotos" array in its top-level JSON object. The static parse method trims characters ahead of
 * the first '{'. It then reads each element into a new model through setters and appends it to the
 * list it returns. The modification date is passed on as the raw string, quote and apostrophe
 * entities are decoded in the descriptive text fields, and the panorama flag and the coordinates
 * are converted from text. Nothing is stored between calls.
 */
package cat.barcelonavisual.parsers;

import cat.barcelonavisual.models.BVFotoxzonagrModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVFotosxzonagrParser {
	/**
	 * <p>Parsea en una lista todas las Fotos X Grupos de la zona de una BXV
	 * @param stringFotosxzonafam
	 * @return Lista con todas las Fotos X Grupo de una zona de una BXV
	 */
    public static List<BVFotoxzonagrModel> parse(String stringFotosxzonafam) {
    	// Limpia el JSON de basura
        while (stringFotosxzonafam != null  
        	   && !stringFotosxzonafam.equals("") 
        	   && stringFotosxzonafam.charAt(0) != '{') {
        	// Strips one leading character per pass; text with no '{' ends empty, which the check
        	// below turns into an empty list.
        	stringFotosxzonafam = stringFotosxzonafam.substring(1);
        }
        
        List<BVFotoxzonagrModel> fotosxzonafam = new ArrayList<BVFotoxzonagrModel>();
        if (stringFotosxzonafam != null && !stringFotosxzonafam.equals("")) {
	        // One handler covers the whole loop: a JSONException on any element stops parsing, and
	        // earlier elements stay in the list.
	        try {
	        	// Saca del JSON todas las Fotos X Grupos
	        	JSONArray jSONFotosxgr = new JSONObject(stringFotosxzonafam).getJSONArray("fotos");
	            if (jSONFotosxgr != null) {
	                for ( int i = 0; i < jSONFotosxgr.length(); i++ ) {
	                	// Saca del JSON una Foto X Zona
	                    JSONObject jsonFotoxgr = (JSONObject) jSONFotosxgr.get(i);
	                    // Parsea a nuestro modelo de Foto X Zona
	                    BVFotoxzonagrModel fotoxzonagrModel = new BVFotoxzonagrModel();
	                    
	                    // Integer.parseInt on the string id throws NumberFormatException for
	                    // non-numeric text; that exception is not caught here.
	                    fotoxzonagrModel.setId(Integer.parseInt(jsonFotoxgr.getString("id")));
	                    
	                    // Stored as text, with no date parsing.
	                    fotoxzonagrModel.setFechamod(jsonFotoxgr.getString("fechamod"));
	                    
	                    fotoxzonagrModel.setNombre(jsonFotoxgr.getString("nombre"));
	                    
	                    fotoxzonagrModel.setMini_list(jsonFotoxgr.getString("mini_list"));
	                    
	                    fotoxzonagrModel.setMini_mosaico(jsonFotoxgr.getString("mini_mosaico"));
	        
	                    fotoxzonagrModel.setGrupo(jsonFotoxgr.getInt("grupo"));
	                    
	                    fotoxzonagrModel.setSubgrupo(jsonFotoxgr.getInt("subgrupo"));
	                    
	                    // Entity decoding turns "&#34;" into a double quote and "&#39;" into an
	                    // apostrophe, e.g. "l&#39;arc" becomes "l'arc".
	                    fotoxzonagrModel.setAutor(jsonFotoxgr.getString("autor").replace("&#34;", "\"").replace("&#39;", "'"));
	                    
	                    fotoxzonagrModel.setProcedencia(jsonFotoxgr.getString("procedencia").replace("&#34;", "\"").replace("&#39;", "'"));
	                    
	                    fotoxzonagrModel.setFecha(jsonFotoxgr.getString("fecha"));
	                    
	                    fotoxzonagrModel.setTitulo(jsonFotoxgr.getString("titulo").replace("&#34;", "\"").replace("&#39;", "'"));
	                 
	                    fotoxzonagrModel.setDescrip(jsonFotoxgr.getString("descrip").replace("&#34;", "\"").replace("&#39;", "'"));
	                    
	                    fotoxzonagrModel.setNombreGrupo(jsonFotoxgr.getString("nomgrupo").replace("&#34;", "\"").replace("&#39;", "'"));
	                    
	                    fotoxzonagrModel.setColorGrupo(jsonFotoxgr.getString("color"));
	                    
	                    // Only the string "0" means no panorama; every other value sets it to
	                    // true.
	                    if ( jsonFotoxgr.getString("pano").equals("0") ) {
	                    	fotoxzonagrModel.setPano(false);
	                    }
	                    else {
	                    	fotoxzonagrModel.setPano(true);
	                    }
	                    
	                    // Coordinates come as strings such as "2.17" and become floats; bad text
	                    // raises NumberFormatException to the caller.
	                    fotoxzonagrModel.setLat_obj(Float.parseFloat(jsonFotoxgr.getString("lat_obj")));
	                    
	                    fotoxzonagrModel.setLon_obj(Float.parseFloat(jsonFotoxgr.getString("lon_obj")));
	                    
	                    fotoxzonagrModel.setLat_vista(Float.parseFloat(jsonFotoxgr.getString("lat_vista")));
	                    
	                    fotoxzonagrModel.setLon_vista(Float.parseFloat(jsonFotoxgr.getString("lon_vista")));
	                    
	                    fotoxzonagrModel.setOrientation(jsonFotoxgr.getString("orientacion"));
	                    
	                    fotoxzonagrModel.setUrl1(jsonFotoxgr.getString("url1"));
	                    
	                    fotoxzonagrModel.setTxturl1(jsonFotoxgr.getString("txturl1"));
	                    
	                    fotoxzonagrModel.setUrl2(jsonFotoxgr.getString("url2"));
	                    
	                    fotoxzonagrModel.setTxturl2(jsonFotoxgr.getString("txturl2"));
	                    
	                    fotoxzonagrModel.setGen1(jsonFotoxgr.getString("gen1"));
	                    
	                    fotoxzonagrModel.setGen2(jsonFotoxgr.getString("gen2"));
	                    
	                    fotoxzonagrModel.setGen3(jsonFotoxgr.getString("gen3"));
	                    // Añade la Foto X Grupo a la lista
	                    fotosxzonafam.add(fotoxzonagrModel);
	                }
	            }
	        } catch (JSONException e) {
	            // TODO Escribe en el LogCat el error
	            e.printStackTrace();
	        }
        }
        // Empty for null, blank or unparsable input; otherwise one model per successfully read
        // element, in array order.
        return fotosxzonafam;
    }
}
