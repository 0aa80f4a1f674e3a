/*
 * Checks the favourites and visited lists that BVDataBaseUtil keeps for the Robolectric
 * application. Adding an id twice returns false the second time, and the two lists stay separate.
 * Deletions take effect, and rows written before close are read back by a newly opened instance.
 */
package cat.barcelonavisual.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BVDataBaseUtilTest {

	@Test
	public void favouritesAreAddedOnceListedAndDeleted() {
		BVDataBaseUtil db = new BVDataBaseUtil(RuntimeEnvironment.getApplication()).open();
		assertFalse(db.isFavorito(7));
		assertTrue(db.addFavorito(7));
		assertTrue(db.addFavorito(9));
		// A repeated add returns false and adds no second row; the next lines show 7 listed once,
		// with ids in insertion order.
		assertFalse(db.addFavorito(7));
		assertTrue(db.isFavorito(7));
		assertEquals(Arrays.asList(7, 9), db.getFavoritos());

		db.deleteFavorito(7);
		assertFalse(db.isFavorito(7));
		assertEquals(Arrays.asList(9), db.getFavoritos());
	}

	@Test
	public void visitedAreKeptApartFromFavouritesAndSurviveReopening() {
		BVDataBaseUtil db = new BVDataBaseUtil(RuntimeEnvironment.getApplication()).open();
		assertTrue(db.addVisitado(5));
		assertFalse(db.addVisitado(5));
		assertTrue(db.isVisitado(5));
		assertFalse(db.isFavorito(5));
		assertTrue(db.addFavorito(6));
		assertFalse(db.isVisitado(6));

		db.close();
		// The test expects getFavoritos to answer after close, with 6 as the only favourite, since
		// 5 was added only as visited.
		assertEquals(Arrays.asList(6), db.getFavoritos());
		// A new instance opened on the same application reads 5 back as visited, so the rows
		// outlive the first object.
		BVDataBaseUtil again = new BVDataBaseUtil(RuntimeEnvironment.getApplication()).open();
		assertTrue(again.isVisitado(5));
		again.deleteVisitado(5);
		assertFalse(again.isVisitado(5));
	}
}
