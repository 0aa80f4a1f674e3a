/*
 * Checks the rules that all the listed parsers share, feeding them JSON answers that answer, photo
 * and group build in memory. The tests expect several things. Text printed before the JSON is
 * dropped. A missing or non-JSON answer gives an empty list instead of an exception. A photo with
 * a non-numeric coordinate is skipped. Dates are read as yyyy-MM-dd HH:mm:ss on the 24-hour clock.
 * An unparseable date is left null while its item is kept.
 */
package cat.barcelonavisual.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cat.barcelonavisual.models.BVFotoModel;
import cat.barcelonavisual.models.BVFotoxgrModel;
import cat.barcelonavisual.models.BVGrupoModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers' own rules, on answers written here (no server). */
@RunWith(RobolectricTestRunner.class)
public class BVParsersTest {

	/** What a PHP service can print before its JSON (a byte-order mark, a notice). */
	private static final String JUNK = "\uFEFF<b>Notice</b>: undefined index\n";

	@Test
	public void leadingJunkBeforeTheJsonIsDropped() throws Exception {
		// The five photo parsers all read a "fotos" answer, so one string built here serves each
		// of them; one item in must give exactly one item out.
		String photos = answer("fotos", photo(1, "41.38", "2012-05-10 10:00:00"));
		assertEquals(1, BVFotosParser.parse(JUNK + photos).size());
		assertEquals(1, BVFotosxgrParser.parse(JUNK + photos).size());
		assertEquals(1, BVFotosporzonafamParser.parse(JUNK + photos).size());
		assertEquals(1, BVFotosxzonagrParser.parse(JUNK + photos).size());
		assertEquals(1, BVDatsxidxlangParser.parse(JUNK + photos).size());
		// Groups, families and both carousels use their own top-level keys, so each gets an answer
		// built under that key.
		assertEquals(1, BVGruposParser.parse(JUNK + answer("grupos", group("2013-01-15 10:00:00"))).size());
		assertEquals(1, BVFamiliasParser.parse(JUNK + answer("listFamilias", new JSONObject().put("id", "1").put("nomFamilia", "F"))).size());
		assertEquals(1, BVPortadasParser.parse(JUNK + answer("crslPortada", new JSONObject().put("foto", "p.jpg"))).size());
		assertEquals(1, BVInternosParser.parse(JUNK + answer("crslInterno", new JSONObject().put("foto", "i.jpg"))).size());
	}

	@Test
	public void noAnswerGivesAnEmptyList() {
		// null, the empty string and a plain-text server error are three kinds of unusable answer.
		// For each one, every parser is expected to return an empty list rather than null or an
		// exception.
		for (String none : new String[] {null, "", "Internal Server Error"}) {
			assertTrue(BVFotosParser.parse(none).isEmpty());
			assertTrue(BVFotosxgrParser.parse(none).isEmpty());
			assertTrue(BVFotosporzonafamParser.parse(none).isEmpty());
			assertTrue(BVFotosxzonagrParser.parse(none).isEmpty());
			assertTrue(BVDatsxidxlangParser.parse(none).isEmpty());
			assertTrue(BVGruposParser.parse(none).isEmpty());
			assertTrue(BVFamiliasParser.parse(none).isEmpty());
			assertTrue(BVFamiliesParser.parse(none).isEmpty());
			assertTrue(BVPortadasParser.parse(none).isEmpty());
			assertTrue(BVInternosParser.parse(none).isEmpty());
		}
	}

	@Test
	public void aPhotoWithANonNumericCoordinateIsSkippedAndTheOthersStay() throws Exception {
		// This photo is wrong only in lon_vista, so it shows that the viewpoint coordinates are
		// checked as well as lat_obj.
		JSONObject badLonVista = photo(4, "41.38", "2012-05-10 10:00:00").put("lon_vista", "x");
		List<BVFotoModel> fotos = BVFotosParser.parse(answer("fotos",
				photo(1, "41.38", "2012-05-10 10:00:00"), photo(2, "n/a", "2012-05-10 10:00:00"),
				photo(3, "41.39", "2012-05-10 10:00:00"), badLonVista));
		// Of ids 1 to 4, id 2 ("n/a" latitude) and id 4 ("x" longitude) are dropped. Ids 1 and 3
		// remain in their original order, and "41.39" comes back as a float.
		assertEquals(2, fotos.size());
		assertEquals(1, fotos.get(0).getId());
		assertEquals(3, fotos.get(1).getId());
		assertEquals(41.39f, fotos.get(1).getLat_obj(), 1e-4);

		// here a bad coordinate ends the list, as a JSON error does, and nothing is thrown
		assertEquals(1, BVDatsxidxlangParser.parse(answer("fotos",
				photo(1, "41.38", "2012-05-10 10:00:00"), photo(2, "", "2012-05-10 10:00:00"))).size());
	}

	@Test
	public void datesAreReadOnTheTwentyFourHourClock() throws Exception {
		// Half past noon is chosen because a pattern with hh and no AM/PM marker reads 12:30 as
		// 00:30. Only the 24-hour reading gives this expected instant.
		Date halfPastNoon = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2012-05-10 12:30");
		String photos = answer("fotos", photo(1, "41.38", "2012-05-10 12:30:00"));
		assertEquals(halfPastNoon, BVFotosParser.parse(photos).get(0).getFechamod());
		assertEquals(halfPastNoon, BVFotosxgrParser.parse(photos).get(0).getFechamod());
		assertEquals(halfPastNoon, BVGruposParser.parse(answer("grupos", group("2012-05-10 12:30:00"))).get(0).getFechaMod());
	}

	@Test
	public void anUnparseableDateLeavesItUnsetButKeepsTheItem() throws Exception {
		// "yesterday" cannot be parsed, yet the second photo must still be returned with a null
		// date. A date failure is therefore not handled like a bad coordinate.
		String photos = answer("fotos", photo(1, "41.38", "2012-05-10 10:00:00"), photo(2, "41.38", "yesterday"));
		List<BVFotoModel> fotos = BVFotosParser.parse(photos);
		assertEquals(2, fotos.size());
		assertNotNull(fotos.get(0).getFechamod());
		assertNull(fotos.get(1).getFechamod());

		List<BVFotoxgrModel> fotosxgr = BVFotosxgrParser.parse(photos);
		assertEquals(2, fotosxgr.size());
		assertNull(fotosxgr.get(1).getFechamod());

		// Groups keep their date under "fecha", and the same rule holds: the group stays and
		// getFechaMod is null.
		List<BVGrupoModel> grupos = BVGruposParser.parse(answer("grupos", group("soon")));
		assertEquals(1, grupos.size());
		assertNull(grupos.get(0).getFechaMod());
	}

	/**
	 * Puts the items, in order, into one array under key. For example, answer("fotos", a) gives
	 * {"fotos":[a]}, the top-level shape the parsers read.
	 */
	private static String answer(String key, JSONObject... items) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject item : items) list.put(item);
		return new JSONObject().put(key, list).toString();
	}

	/** A photo as the services send it (ids and coordinates as text). */
	private static JSONObject photo(int id, String latObj, String fechamod) throws Exception {
		// id and the four coordinates are put as strings, so the parsers' text-to-number
		// conversion is exercised; grupo and subgrupo are ints.
		JSONObject o = new JSONObject().put("id", String.valueOf(id)).put("grupo", 11).put("subgrupo", 1)
				.put("lat_obj", latObj).put("lon_obj", "2.17").put("lat_vista", "41.38").put("lon_vista", "2.17")
				.put("fechamod", fechamod).put("pano", "0");
		// Fills each remaining text field with its own name as the value, so the object carries
		// every key in this list.
		for (String k : new String[] {"nombre", "color", "mini_list", "mini_mosaico", "autor", "procedencia", "fecha",
				"titulo", "descrip", "orientacion", "url1", "txturl1", "url2", "txturl2", "gen1", "gen2", "gen3",
				"nomgrupo", "referencia"})
			o.put(k, k);
		return o;
	}

	/**
	 * Unlike a photo, a group has a numeric id and keeps its date under "fecha" instead of
	 * "fechamod".
	 */
	private static JSONObject group(String fecha) throws Exception {
		return new JSONObject().put("id", 11).put("nomgrupo", "G").put("color", "#000000").put("foto", "g.jpg").put("fecha", fecha);
	}
}
