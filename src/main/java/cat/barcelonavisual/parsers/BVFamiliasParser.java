/*
 * Turns a JSON response into BVFamiliaModel name/id pairs from its "listFamilias" array, after
 * skipping any text before the first '{'. It never returns null: null, empty or '{'-less input
 * gives an empty list. A JSONException keeps the families read so far.
 */
package cat.barcelonavisual.parsers;

import cat.barcelonavisual.models.BVFamiliaModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVFamiliasParser {
	public static List<BVFamiliaModel> parse(String stringFamilias) {
		while (stringFamilias != null && !stringFamilias.equals("") && stringFamilias.charAt(0)!='{') 
			stringFamilias = stringFamilias.substring(1);
		
		List<BVFamiliaModel> familias = new ArrayList<BVFamiliaModel>();
			
		if(stringFamilias != null && !stringFamilias.equals("")) {			
    		try
    		{
    			JSONObject familiasJSON = new JSONObject(stringFamilias);
               		
    			// A missing or non-array "listFamilias" throws JSONException, which yields an
    			// empty list.
    			JSONArray jSONFamilias = familiasJSON.getJSONArray("listFamilias");
    			
    			if (jSONFamilias != null){ 
	    	        int lenght = jSONFamilias.length();
	    	        	    	          	        
		    		 for (int i=0; i < lenght; i++) {  
		    			         
		    			JSONObject jsonFamilia = (JSONObject) jSONFamilias.get(i); 
		    			
		    			BVFamiliaModel familiaModel = new BVFamiliaModel();
		    			familiaModel.setNombre(jsonFamilia.getString("nomFamilia"));
		    			// The id is read as a string and parsed; a non-numeric id throws
		    			// NumberFormatException, which the JSONException catch does not cover, so
		    			// it reaches the caller.
		    			familiaModel.setId(Integer.parseInt(jsonFamilia.getString("id")));
		    			familias.add(familiaModel);		    			 
		    		 }
	    		}
    		} 
			catch (JSONException e1) {
				e1.printStackTrace();
			}  
		}

		return familias;
	} 
}
