package cat.barcelonavisual.parsers;

import cat.barcelonavisual.models.BVGrupoModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the "grupos" response into BVGrupoModel objects, one per array entry.
 */
public class BVGruposParser {
	/**
	 * <p>Parsea en una lista todos los Grupos de Apartados
	 * @param stringGrupo
	 * @return Lista con todos los Grupos de Apartados
	 */
    public static List<BVGrupoModel> parse(String stringGrupo) {
    	// Limpia el JSON de basura
        while (stringGrupo != null  
        	   && !stringGrupo.equals("") 
        	   && stringGrupo.charAt(0) != '{') {
            stringGrupo = stringGrupo.substring(1);
        }
        
        // Kept local to each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // preparar el Array de Grupos de Apartados
        List<BVGrupoModel> grupos = new ArrayList<BVGrupoModel>();
        if (stringGrupo != null && !stringGrupo.equals("")) {
	        try {
	        	// parsear el JSON de Grupos de Apartados
	        	JSONArray jSONGrupos = new JSONObject(stringGrupo).getJSONArray("grupos");
	            if (jSONGrupos != null) {
	                for (int i = 0; i < jSONGrupos.length(); i++ ) {
	                	// Saca del JSON un Grupo de Apartado
	                    JSONObject jsonGrupo = (JSONObject) jSONGrupos.get(i);
	                    // Parsea el grupo a nuestro modelo de Grupos de Apartados
	                    BVGrupoModel grupo = new BVGrupoModel();
	                    
	                    // The id is read with getInt here, while the photo parsers read it as text
	                    // and call Integer.parseInt.
	                    grupo.setId(jsonGrupo.getInt("id"));
	                    
	                    grupo.setNombre(jsonGrupo.getString("nomgrupo"));
	                    
	                    grupo.setColor(jsonGrupo.getString("color"));
	                    
	                    grupo.setFoto(jsonGrupo.getString("foto"));
	                    
	                    try {
	                    	// The "fecha" value is stored through setFechaMod. A value that
	                    	// doesn't match the pattern leaves it unset, but the group is still
	                    	// added.
	                    	grupo.setFechaMod(sdf.parse(jsonGrupo.getString("fecha")));
						} catch (ParseException e) {
							// TODO Escribe en el LogCat el error
							e.printStackTrace();
						}
	                    // Pone el Grupo de Apartado en la lista
	                    grupos.add(grupo);
	                }
	            }
	        } catch (JSONException e) {
	            // TODO Escribe en el LogCat el error
	            e.printStackTrace();
	        }
        }
        // Never null. It is empty for null input, input with no '{', or a missing "grupos" key.
        return grupos;
    }
}
