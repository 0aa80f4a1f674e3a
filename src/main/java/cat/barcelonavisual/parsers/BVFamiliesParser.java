/*
 * Builds BVFamilyModel photo/family pairs from the "crslFamilias" array of a JSON string, in array
 * order. Unlike the sibling parsers it strips no prefix, so non-JSON text before the object makes
 * the JSONObject constructor throw and an empty list is returned.
 */
package cat.barcelonavisual.parsers;

import cat.barcelonavisual.models.BVFamilyModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVFamiliesParser {
	public static List<BVFamilyModel> parse(String stringFamilias) {

		List<BVFamilyModel> familias = new ArrayList<BVFamilyModel>();
					
		if(stringFamilias != null && !stringFamilias.equals("")) {			
    		try{
    			JSONObject familiasJSON = new JSONObject(stringFamilias);
               		
    			// A missing or non-array "crslFamilias" throws JSONException, which also yields an
    			// empty list.
    			JSONArray jSONFamilias = familiasJSON.getJSONArray("crslFamilias");
    			
    			if (jSONFamilias != null) { 
	    	        int jSONFamiliasLenght = jSONFamilias.length();
	    	        	    	          	    	        
		    		 for (int f=0; f < jSONFamiliasLenght; f++) {            			         
		    			JSONObject jsonFamilia = (JSONObject) jSONFamilias.get(f); 
		    			
		    			BVFamilyModel familyModel = new BVFamilyModel();
		    			familyModel.setFoto(jsonFamilia.getString("foto"));
		    			// familia is parsed from its string form; a non-numeric value throws
		    			// NumberFormatException, which escapes the JSONException catch.
		    			familyModel.setFamilia(Integer.parseInt(jsonFamilia.getString("familia")));
		    			
		    			familias.add(familyModel);		    			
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
