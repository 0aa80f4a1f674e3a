/*
 * Turns a server response text into a list of BVFotoxgrModel objects, one per element of the
 * "fotos" array in its top-level JSON object. The static parse method strips anything before the
 * first '{' and builds one formatter for the modification date. It then fills each model through
 * its setters and appends it to a fresh list. The modification date is converted to a Date here,
 * and several text fields have their quote and apostrophe entities decoded, while "procedencia" is
 * stored as received. When JSON handling fails, whatever was parsed so far is what the returned
 * list holds.
 */
package cat.barcelonavisual.parsers;

import cat.barcelonavisual.models.BVFotoxgrModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVFotosxgrParser {
	/**
	 * <p>Parsea en una lista todas las Fotos X Grupo
	 * @param stringFotosxgr
	 * @return Lista con todas las Fotos X Grupo
	 */
    public static List<BVFotoxgrModel> parse(String stringFotosxgr) {
    	// Limpia el JSON de basura
        while (stringFotosxgr != null  
        	   && !stringFotosxgr.equals("") 
        	   && stringFotosxgr.charAt(0) != '{') {
            // Each pass removes one leading character, so "\n{...}" becomes "{...}"; with no '{'
            // the text shrinks to empty and an empty list is returned.
            stringFotosxgr = stringFotosxgr.substring(1);
        }
        
        // Created per call, so no formatter instance is shared between calls; the pattern expects
        // a four-digit year, two-digit month and day, then 24-hour time with seconds, separated as
        // shown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // preparar la lista de Fotos X Grupo
        List<BVFotoxgrModel> fotosxgr = new ArrayList<BVFotoxgrModel>();
        if (stringFotosxgr != null && !stringFotosxgr.equals("")) {
	        // A missing "fotos" array or malformed JSON throws JSONException, handled once for the
	        // whole loop below, so parsing stops at the first bad element.
	        try {
	        	// parsear el JSON de Fotos X Grupo
	        	JSONArray jSONFotosxgr = new JSONObject(stringFotosxgr).getJSONArray("fotos");
	            if (jSONFotosxgr != null) {
	                for ( int i = 0; i < jSONFotosxgr.length(); i++ ) {
	                	// Saca del JSON una foto X Grupo
	                    JSONObject jsonFotoxgr = (JSONObject) jSONFotosxgr.get(i);
	                    // Parsea a nuestro modelo de Foto X Grupo
	                    BVFotoxgrModel fotoxgrModel = new BVFotoxgrModel();
	                    
	                    // The id is read as text and parsed; a non-integer value throws
	                    // NumberFormatException, which no handler here catches.
	                    fotoxgrModel.setId((Integer.parseInt(jsonFotoxgr.getString("id"))));
	                    
	                    // A date not matching the pattern is only printed; the item is still
	                    // added, without setFechamod having been called.
	                    try {
	                    	fotoxgrModel.setFechamod(sdf.parse(jsonFotoxgr.getString("fechamod")));
	                    } catch (ParseException e) {
	                    	// TODO Escribe en el LogCat el error
	                    	e.printStackTrace();
	                    }
	                    
	                    fotoxgrModel.setNombre(jsonFotoxgr.getString("nombre"));
	                    
	                    fotoxgrModel.setNomgrupo(jsonFotoxgr.getString("nomgrupo").replace("&#34;", "\"").replace("&#39;", "'"));
	                    
	                    fotoxgrModel.setColor(jsonFotoxgr.getString("color"));
	                    
	                    fotoxgrModel.setMini_list(jsonFotoxgr.getString("mini_list"));
	                    
	                    fotoxgrModel.setMini_mosaico(jsonFotoxgr.getString("mini_mosaico"));
	        
	                    fotoxgrModel.setGrupo(jsonFotoxgr.getInt("grupo"));
	                    
	                    fotoxgrModel.setSubgrupo(jsonFotoxgr.getInt("subgrupo"));
	                    
	                    fotoxgrModel.setAutor(jsonFotoxgr.getString("autor").replace("&#34;", "\"").replace("&#39;", "'"));
	                    
	                    // Kept without the entity decoding applied to the neighbouring text
	                    // fields.
	                    fotoxgrModel.setProcedencia(jsonFotoxgr.getString("procedencia"));
	                    
	                    fotoxgrModel.setFecha(jsonFotoxgr.getString("fecha"));
	                    
	                    fotoxgrModel.setTitulo(jsonFotoxgr.getString("titulo").replace("&#34;", "\"").replace("&#39;", "'"));
	                 
	                    fotoxgrModel.setDescrip(jsonFotoxgr.getString("descrip").replace("&#34;", "\"").replace("&#39;", "'"));
	                    
	                    // Any value other than the exact string "0" sets pano to true.
	                    if ( jsonFotoxgr.getString("pano").equals("0") ) {
	                    	fotoxgrModel.setPano(false);
	                    }
	                    else {
	                    	fotoxgrModel.setPano(true);
	                    }
	                    
	                    fotoxgrModel.setLat_obj(Float.parseFloat(jsonFotoxgr.getString("lat_obj")));
	                    
	                    fotoxgrModel.setLon_obj(Float.parseFloat(jsonFotoxgr.getString("lon_obj")));
	                    
	                    fotoxgrModel.setLat_vista(Float.parseFloat(jsonFotoxgr.getString("lat_vista")));
	                    
	                    fotoxgrModel.setLon_vista(Float.parseFloat(jsonFotoxgr.getString("lon_vista")));
	                    
	                    fotoxgrModel.setOrientation(jsonFotoxgr.getString("orientacion"));
	                    
	                    fotoxgrModel.setUrl1(jsonFotoxgr.getString("url1"));
	                    
	                    // The "txturl1" key feeds setTxt1url1, whose name differs from the JSON
	                    // key.
	                    fotoxgrModel.setTxt1url1(jsonFotoxgr.getString("txturl1"));
	                    
	                    fotoxgrModel.setUrl2(jsonFotoxgr.getString("url2"));
	                    
	                    fotoxgrModel.setTxturl2(jsonFotoxgr.getString("txturl2"));
	                    
	                    fotoxgrModel.setGen1(jsonFotoxgr.getString("gen1"));
	                    
	                    fotoxgrModel.setGen2(jsonFotoxgr.getString("gen2"));
	                    
	                    fotoxgrModel.setGen3(jsonFotoxgr.getString("gen3"));
	                    
	                    // If this key is missing, getString throws JSONException before the add
	                    // below, so this element and all later ones are left out.
	                    fotoxgrModel.setReferencia(jsonFotoxgr.getString("referencia"));
	                    // añade la Foto X Grupo a la lista
	                    fotosxgr.add(fotoxgrModel);
	                }
	            }
	        } catch (JSONException e) {
	            // TODO Escribe en el LogCat el error
	            e.printStackTrace();
	        }
        }
        // The list follows the array's order and may be partial.
        return fotosxgr;
    }
}
