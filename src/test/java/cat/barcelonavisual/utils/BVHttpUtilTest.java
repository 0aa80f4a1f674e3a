/*
 * Runs BVHttpUtil's web-service calls against StandInServer, which is started once for the whole
 * class. Each call's answer goes through its parser, and the tests check the resulting models for
 * the expected ids, names, coordinates, flags and dates. BVConstants.IDIOMA is a shared static
 * that each test sets first, because the expected titles and names depend on the language ("es",
 * "ca", "en"). A test that did not set it would depend on whichever test ran before it.
 */
package cat.barcelonavisual.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.models.BVDatxidxlangModel;
import cat.barcelonavisual.models.BVFamiliaModel;
import cat.barcelonavisual.models.BVFamilyModel;
import cat.barcelonavisual.models.BVFotoModel;
import cat.barcelonavisual.models.BVFotoxgrModel;
import cat.barcelonavisual.models.BVFotoxzonafamModel;
import cat.barcelonavisual.models.BVFotoxzonagrModel;
import cat.barcelonavisual.models.BVGrupoModel;
import cat.barcelonavisual.models.BVInternoModel;
import cat.barcelonavisual.models.BVPortadaModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The web-service client and its parsers against the stand-in server (stubs/data/standin.json). */
@RunWith(RobolectricTestRunner.class)
public class BVHttpUtilTest {

	/**
	 * Reference position for the zone queries; the ids and their order expected in
	 * zonePhotosAreTheNearestOfTheFamilyOrGroup are tied to it.
	 */
	private static final double LAT = 41.3870, LON = 2.1700;

	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own client.
	 */
	private final BVHttpUtil ws = new BVHttpUtil();

	/**
	 * Runs once before any test, so all tests share one server.
	 */
	@BeforeClass
	public static void server() {
		StandInServer.start(null);
	}

	@Test
	public void carouselsGiveThePhotoNamesOfTheirFamily() throws Exception {
		BVConstants.IDIOMA = "es";
		List<BVPortadaModel> covers = ws.getPortadas();
		assertEquals(3, covers.size());
		assertEquals("portada_1.jpg", covers.get(0).getFoto());
		assertEquals("portada_3.jpg", covers.get(2).getFoto());

		// The argument picks the family: "1" gives the two "ayer" interior photos in order, and
		// "2" gives one "avui" photo whose getFamilia is 2.
		List<BVInternoModel> inside = ws.getInternos("1");
		assertEquals(2, inside.size());
		assertEquals("interior_ayer_1.jpg", inside.get(0).getFoto());
		assertEquals("interior_ayer_2.jpg", inside.get(1).getFoto());

		List<BVFamilyModel> family = ws.getFamilies("2");
		assertEquals(1, family.size());
		assertEquals("familia_avui_1.jpg", family.get(0).getFoto());
		assertEquals(2, family.get(0).getFamilia());
	}

	@Test
	public void familiesAndGroupsComeInTheLanguage() throws Exception {
		BVConstants.IDIOMA = "ca";
		List<BVFamiliaModel> families = ws.getFamilias();
		assertEquals(2, families.size());
		assertEquals(1, families.get(0).getId());
		assertEquals("Barcelona ahir", families.get(0).getNombre());
		assertEquals("Barcelona avui", families.get(1).getNombre());

		List<BVGrupoModel> groups = ws.getGrupos("2");
		assertEquals(2, groups.size());
		BVGrupoModel places = groups.get(0);
		assertEquals(21, places.getId());
		assertEquals("Places", places.getNombre());
		assertEquals("#8E44AD", places.getColor());
		assertEquals("grupo_21.jpg", places.getFoto());
		// Compared in epoch milliseconds through date(), so the parsed Date must match to the
		// second.
		assertEquals(date("2013-01-15 10:00:00"), places.getFechaMod().getTime());
		assertEquals("Miradors", groups.get(1).getNombre());
	}

	@Test
	public void photoListsOfAFamilyAndOfAGroup() throws Exception {
		BVConstants.IDIOMA = "en";
		// Ids arrive in the order 107, 108, 109. The third photo is checked field by field, and it
		// is not a panorama while the second is, so both values of getPano are covered.
		List<BVFotoModel> today = ws.getFotos("2");
		List<Integer> ids = new ArrayList<Integer>();
		for (BVFotoModel f : today) ids.add(f.getId());
		assertEquals(Arrays.asList(107, 108, 109), ids);
		BVFotoModel portal = today.get(2);
		assertEquals("Portal de l'Àngel street", portal.getTitulo());
		assertEquals("Squares", portal.getNomgrupo());
		assertEquals(41.3855f, portal.getLat_obj(), 1e-4);
		assertEquals(2.1730f, portal.getLon_vista(), 1e-4);
		assertEquals(date("2013-01-15 10:00:00"), portal.getFechamod().getTime());
		assertFalse(portal.getPano());
		assertTrue(today.get(1).getPano());

		// The second argument is the same in both calls. "12" as the first argument gives three
		// photos, and "-1" gives all six, 101 to 106, in id order.
		List<BVFotoxgrModel> oldTown = ws.getFotoxgr("12", "1");
		ids.clear();
		for (BVFotoxgrModel f : oldTown) ids.add(f.getId());
		assertEquals(Arrays.asList(103, 104, 106), ids);
		assertEquals("Old Town", oldTown.get(0).getNomgrupo());
		assertEquals("La Rambla and the Liceu", oldTown.get(0).getTitulo());
		assertEquals("AF-0103", oldTown.get(0).getReferencia());
		assertNotNull(oldTown.get(0).getFechamod());

		ids.clear();
		for (BVFotoxgrModel f : ws.getFotoxgr("-1", "1")) ids.add(f.getId());
		assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106), ids);
	}

	@Test
	public void zonePhotosAreTheNearestOfTheFamilyOrGroup() throws Exception {
		BVConstants.IDIOMA = "ca";
		List<Integer> ids = new ArrayList<Integer>();
		// Family 1 yields four photos for this position, ordered 102, 101, 104, 103 rather than by
		// id.
		for (BVFotoxzonafamModel f : ws.getFotoxzonafam(LAT, LON, 1)) ids.add(f.getId());
		assertEquals(Arrays.asList(102, 101, 104, 103), ids);

		List<BVFotoxzonafamModel> today = ws.getFotoxzonafam(LAT, LON, 2);
		assertEquals(2, today.size());
		assertEquals(107, today.get(0).getId());
		BVFotoxzonafamModel portal = today.get(1);
		assertEquals(109, portal.getId());
		assertEquals("Portal de l'Àngel", portal.getTitulo());
		assertEquals("Places", portal.getNombreGrupo());
		assertEquals(41.3860f, portal.getLat_vista(), 1e-4);

		// With group 12 only 104 and 103 come back, in that order, though the group lists 103, 104
		// and 106 in photoLists.
		List<BVFotoxzonagrModel> oldTown = ws.getFotoxzonagr(LAT, LON, 12, 1);
		assertEquals(2, oldTown.size());
		assertEquals(104, oldTown.get(0).getId());
		assertEquals(103, oldTown.get(1).getId());
		assertEquals("Ciutat Vella", oldTown.get(0).getNombreGrupo());
		assertEquals("#2980B9", oldTown.get(0).getColorGrupo());
	}

	@Test
	public void photoDetailsById() throws Exception {
		BVConstants.IDIOMA = "es";
		// An existing id gives a one-element list with the full details. Id 999 gives an empty
		// list, not null and not an exception.
		List<BVDatxidxlangModel> found = ws.getDatxidxlang(105, "1");
		assertEquals(1, found.size());
		BVDatxidxlangModel palace = found.get(0);
		assertEquals(105, palace.getId());
		assertEquals("Palacio Nacional", palace.getTitulo());
		assertEquals("Exposición de 1929", palace.getNomgrupo());
		assertEquals("AF-0105", palace.getReferencia());
		assertTrue(palace.getPano());
		assertEquals(41.3685f, palace.getLat_obj(), 1e-4);

		assertTrue(ws.getDatxidxlang(999, "1").isEmpty());
	}

	/**
	 * Parses on the 24-hour clock with seconds and returns epoch milliseconds, so the result
	 * compares directly with Date.getTime().
	 */
	private static long date(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
	}
}
