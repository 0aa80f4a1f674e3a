/*
 * Parses a JSON "fotos" array into BVFotoModel objects, after skipping any text before the first
 * '{'. Each entry copies text fields (five of them unescaped), turns pano into a boolean, and
 * parses fechamod as a date and four coordinates as floats. Unlike BVDatsxidxlangParser, a
 * non-numeric coordinate skips only that entry, and a bad date leaves fechamod unset. Any
 * JSONException still ends the whole loop and keeps the entries already built.
 */
package cat.barcelonavisual.parsers;

import android.util.Log;

import cat.barcelonavisual.models.BVFotoModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVFotosParser {
	public static List<BVFotoModel> parse(String stringFotos) {		
		// Drops one character at a time until the string starts with '{'; input with no '{' ends
		// up empty and gives an empty list.
		while (stringFotos != null && !stringFotos.equals("") && stringFotos.charAt(0)!='{') 
			stringFotos = stringFotos.substring(1);
		
		// Creamos un objeto de tipo SimpleDateFormat con el formato que tiene la fecha en el JSON
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		List<BVFotoModel> fotos = new ArrayList<BVFotoModel>();
			
		if(stringFotos != null && !stringFotos.equals("")) {			
    		try
    		{
    			JSONObject fotosJSONfotosxgr = new JSONObject(stringFotos);
               		
    			// A missing or non-array "fotos" throws JSONException, caught below, giving an
    			// empty list.
    			JSONArray jSONFotosxgr = fotosJSONfotosxgr.getJSONArray("fotos");
    			
    			if (jSONFotosxgr != null){
	    	        int lenghtSubgr = jSONFotosxgr.length();
		    		 for (int i=0; i < lenghtSubgr; i++) {  
		    			JSONObject jsonFotoxgr = (JSONObject) jSONFotosxgr.get(i);
		    			
		    			BVFotoModel fotoModel = new BVFotoModel();
		    			
		    			fotoModel.setNombre(jsonFotoxgr.getString("nombre"));
		    			fotoModel.setColor(jsonFotoxgr.getString("color"));
		    			fotoModel.setMini_list(jsonFotoxgr.getString("mini_list"));
		    			fotoModel.setMini_mosaico(jsonFotoxgr.getString("mini_mosaico"));
		    			fotoModel.setGrupo(jsonFotoxgr.getInt("grupo"));
		    			fotoModel.setSubgrupo(jsonFotoxgr.getInt("subgrupo"));
		    			fotoModel.setAutor(jsonFotoxgr.getString("autor").replace("&#34;", "\"").replace("&#39;", "'"));
		    			fotoModel.setProcedencia(jsonFotoxgr.getString("procedencia").replace("&#34;", "\"").replace("&#39;", "'"));
		    			fotoModel.setFecha(jsonFotoxgr.getString("fecha"));
		    			// fechamod must match yyyy-MM-dd HH:mm:ss in the default time zone; the
		    			// default lenient parsing rolls out-of-range parts over (month 13 becomes
		    			// January of the next year), and on ParseException the entry is still kept
		    			// without a date.
		    			try {
							Date date = sdf.parse(jsonFotoxgr.getString("fechamod"));		
							fotoModel.setFechamod(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
		    			fotoModel.setTitulo(jsonFotoxgr.getString("titulo").replace("&#34;", "\"").replace("&#39;", "'"));
		    			fotoModel.setDescrip(jsonFotoxgr.getString("descrip").replace("&#34;", "\"").replace("&#39;", "'"));
		    			// Only the exact string "0" means false; "" or "00" set pano to true.
		    			if (jsonFotoxgr.getString("pano").equals("0")) fotoModel.setPano(false);
		    			else fotoModel.setPano(true);
		    			// Las fotos con coordenadas no numéricas se descartan
		    			try {
		    				// Each coordinate has its own try so the log names the failing key. A
		    				// value such as "abc" skips the entry, while "NaN" still parses. A
		    				// missing key throws JSONException again when the catch re-reads it,
		    				// which ends the whole loop.
		    				fotoModel.setLat_obj(Float.parseFloat(jsonFotoxgr.getString("lat_obj")));
		    			}
		    			catch (Exception e) {
		    				e.printStackTrace();
		    				Log.e("ERROR", "No se parsea foto por lat_obj incorrecto: "+jsonFotoxgr.getString("lat_obj"));
		    				continue;
		    			}
		    			try {
		    				fotoModel.setLon_obj(Float.parseFloat(jsonFotoxgr.getString("lon_obj")));
		    			}
		    			catch (Exception e) {
		    				e.printStackTrace();
		    				Log.e("ERROR", "No se parsea foto por lon_obj incorrecto: "+jsonFotoxgr.getString("lon_obj"));
		    				continue;
		    			}
		    			try {
		    				fotoModel.setLat_vista(Float.parseFloat(jsonFotoxgr.getString("lat_vista")));
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    				Log.e("ERROR", "No se parsea foto por lat_vista incorrecto: "+jsonFotoxgr.getString("lat_vista"));
		    				continue;
		    			}
		    			try {
		    				fotoModel.setLon_vista(Float.parseFloat(jsonFotoxgr.getString("lon_vista")));
		    			}
		    			catch (Exception e) {
		    				e.printStackTrace();
		    				Log.e("ERROR", "No se parsea foto por lon_vista incorrecto: "+jsonFotoxgr.getString("lon_vista"));
		    				continue;
		    			}
		    			fotoModel.setOrientation(jsonFotoxgr.getString("orientacion"));
		    			fotoModel.setUrl1(jsonFotoxgr.getString("url1"));
		    			fotoModel.setTxturl1(jsonFotoxgr.getString("txturl1"));
		    			fotoModel.setUrl2(jsonFotoxgr.getString("url2"));
		    			fotoModel.setTxturl2(jsonFotoxgr.getString("txturl2"));
		    			fotoModel.setGen1(jsonFotoxgr.getString("gen1"));
		    			fotoModel.setGen2(jsonFotoxgr.getString("gen2"));
		    			fotoModel.setGen3(jsonFotoxgr.getString("gen3"));
		    			// nomgrupo is decoded here like the text fields, turning &#34; and &#39;
		    			// into quotes.
		    			fotoModel.setNomgrupo(jsonFotoxgr.getString("nomgrupo").replace("&#34;", "\"").replace("&#39;", "'"));
		    			// getInt accepts a number or a numeric string such as "42"; anything else
		    			// throws JSONException and ends the loop.
		    			fotoModel.setId(jsonFotoxgr.getInt("id"));
		    			fotoModel.setReferencia(jsonFotoxgr.getString("referencia"));
		    			
		    			// Reached only when all four coordinates parsed and no JSONException was
		    			// thrown, so each listed entry is fully filled apart from a possibly
		    			// missing fechamod.
		    			fotos.add(fotoModel);		    			 
		    		 }
	    		}
    		} 
			catch (JSONException e1) {
				e1.printStackTrace();
			}  
		}

		return fotos;
	} 
}
