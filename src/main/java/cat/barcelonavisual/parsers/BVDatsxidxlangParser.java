/*
 * Reads the "fotos" array of a JSON response into BVDatxidxlangModel objects, one per entry and in
 * array order. Leading text is stripped up to the first '{'. Each entry's fields are then copied
 * across: four text fields are unescaped, pano becomes a boolean and four coordinates are parsed
 * as floats.
 */
package cat.barcelonavisual.parsers;

import cat.barcelonavisual.models.BVDatxidxlangModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVDatsxidxlangParser {
	/**
	 * Never returns null. Null, empty or '{'-less input gives an empty list, and a JSONException
	 * or a non-numeric coordinate keeps only the entries read before it.
	 */
	public static List<BVDatxidxlangModel> parse(String stringDatxidxlang) {
		// Drops one character at a time until the string starts with '{'; e.g. "xx{...}" becomes
		// "{...}".
		while (stringDatxidxlang != null && !stringDatxidxlang.equals("")
				&& stringDatxidxlang.charAt(0)!='{')
			stringDatxidxlang = stringDatxidxlang.substring(1);

		List<BVDatxidxlangModel> datsxidxlang = new ArrayList<BVDatxidxlangModel>();

		// Checked again because the strip loop empties the string when it holds no '{'.
		if (stringDatxidxlang != null && !stringDatxidxlang.equals("")) {
			try {
				JSONObject datxidxlangsJSONfotosxgr = new JSONObject(
						stringDatxidxlang);

				// Throws JSONException if "fotos" is absent or not an array, which the catch turns
				// into an empty list.
				JSONArray jSONFotosxgr = datxidxlangsJSONfotosxgr
						.getJSONArray("fotos");

				if (jSONFotosxgr != null) {
					int lenght = jSONFotosxgr.length();

					for (int i = 0; i < lenght; i++) {

						// An entry that is not a JSON object makes this cast throw
						// ClassCastException, which the catch below does not cover, so it reaches
						// the caller.
						JSONObject jsonFotoxgr = (JSONObject) jSONFotosxgr
								.get(i);

						BVDatxidxlangModel datxidxlangmodel = new BVDatxidxlangModel();

						datxidxlangmodel.setColor(jsonFotoxgr
								.getString("color"));
						datxidxlangmodel.setNombre(jsonFotoxgr
								.getString("nombre"));
						datxidxlangmodel.setMini_list(jsonFotoxgr
								.getString("mini_list"));
						datxidxlangmodel.setMini_mosaico(jsonFotoxgr
								.getString("mini_mosaico"));
						// getInt also converts numeric strings, e.g. "7" gives 7; a non-numeric
						// value throws JSONException.
						datxidxlangmodel
								.setGrupo(jsonFotoxgr.getInt("grupo"));
						datxidxlangmodel.setId(jsonFotoxgr.getInt("id"));
						datxidxlangmodel.setSubgrupo(jsonFotoxgr
								.getInt("subgrupo"));
						// Only &#34; and &#39; are decoded, to " and '; other entities stay as
						// they are.
						datxidxlangmodel.setAutor(jsonFotoxgr.getString("autor")
								.replace("&#34;", "\"").replace("&#39;", "'"));
						datxidxlangmodel.setProcedencia(jsonFotoxgr.getString(
								"procedencia").replace("&#34;", "\"").replace("&#39;", "'"));
						datxidxlangmodel
								.setFecha(jsonFotoxgr.getString("fecha"));
						datxidxlangmodel
								.setTitulo(jsonFotoxgr.getString("titulo").replace("&#34;", "\"").replace("&#39;", "'"));
						datxidxlangmodel
								.setDescrip(jsonFotoxgr.getString("descrip").replace("&#34;", "\"").replace("&#39;", "'"));
						// Only the exact string "0" means false; anything else, including "" or
						// "00", sets pano to true.
						if (jsonFotoxgr.getString("pano").equals("0"))
							datxidxlangmodel.setPano(false);
						else
							datxidxlangmodel.setPano(true);
						// A non-numeric coordinate throws NumberFormatException, caught below like a
						// JSONException.
						datxidxlangmodel.setLat_obj(Float
								.parseFloat(jsonFotoxgr.getString("lat_obj")));
						datxidxlangmodel.setLon_obj(Float
								.parseFloat(jsonFotoxgr.getString("lon_obj")));
						datxidxlangmodel.setLat_vista(Float
								.parseFloat(jsonFotoxgr.getString("lat_vista")));
						datxidxlangmodel.setLon_vista(Float
								.parseFloat(jsonFotoxgr.getString("lon_vista")));
						// The JSON key is "orientacion" while the setter is setOrientation; the
						// two names must be kept paired by hand.
						datxidxlangmodel.setOrientation(jsonFotoxgr
								.getString("orientacion"));
						datxidxlangmodel.setUrl1(jsonFotoxgr.getString("url1"));
						datxidxlangmodel.setTxturl1(jsonFotoxgr
								.getString("txturl1"));
						datxidxlangmodel.setUrl2(jsonFotoxgr.getString("url2"));
						datxidxlangmodel.setTxturl2(jsonFotoxgr
								.getString("txturl2"));
						datxidxlangmodel.setGen1(jsonFotoxgr.getString("gen1"));
						datxidxlangmodel.setGen2(jsonFotoxgr.getString("gen2"));
						datxidxlangmodel.setGen3(jsonFotoxgr.getString("gen3"));
						datxidxlangmodel.setNomgrupo(jsonFotoxgr
								.getString("nomgrupo"));
						datxidxlangmodel.setReferencia(jsonFotoxgr
								.getString("referencia"));

						// Added only after every field is read, so a failure partway through an
						// entry leaves no half-filled model in the list.
						datsxidxlang.add(datxidxlangmodel);
					}
				}
			} catch (JSONException | NumberFormatException e1) {
				e1.printStackTrace();
			}
		}
		return datsxidxlang;
	}
}
