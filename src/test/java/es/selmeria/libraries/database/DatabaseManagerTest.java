/*
 * Checks DatabaseManager, which hands out one open SQLiteDatabase per file name. A file already in
 * the databases folder is opened as it is, and the same object comes back until that name is
 * closed. closeAllDatabases closes every open handle. With the "ACTUALIZAR_BD" flag set in the
 * "HASHFILE" preferences, bancopopular.sqlite is expected to hold the content of SQLite_aa.sqlite
 * from the files folder, while another name keeps its own file.
 */
package es.selmeria.libraries.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	@After
	public void close() {
		// The manager's handles are static and shared, so closing them after each test keeps one
		// test's open files out of the next.
		DatabaseManager.closeAllDatabases();
	}

	/**
	 * Returns nombre from the first row; every table built here has one row, and
	 * try-with-resources closes the cursor.
	 */
	private static String firstName(SQLiteDatabase db) {
		try (Cursor c = db.rawQuery("select nombre from lugares", null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	@Test
	public void aPrebuiltFileIsOpenedKeptAndSharedUntilClosed() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File file = ctx.getDatabasePath("prebuilt.sqlite");
		file.getParentFile().mkdirs();
		// The file is built and closed directly through SQLiteDatabase, so the manager meets an
		// existing file rather than creating one.
		SQLiteDatabase prebuilt = SQLiteDatabase.openOrCreateDatabase(file, null);
		prebuilt.execSQL("create table lugares (nombre text)");
		prebuilt.execSQL("insert into lugares values ('Placa Reial')");
		prebuilt.close();

		SQLiteDatabase db = DatabaseManager.getDatabase(ctx, "prebuilt.sqlite");
		assertEquals("Placa Reial", firstName(db));
		assertSame(db, DatabaseManager.getDatabase(ctx, "prebuilt.sqlite"));

		// Closing one name closes its cached handle. The next getDatabase call then opens a new
		// object on the same file, and the row is still there.
		DatabaseManager.closeDatabase("prebuilt.sqlite");
		assertFalse(db.isOpen());
		SQLiteDatabase reopened = DatabaseManager.getDatabase(ctx, "prebuilt.sqlite");
		assertNotSame(db, reopened);
		assertEquals("Placa Reial", firstName(reopened));
		DatabaseManager.closeAllDatabases();
		assertFalse(reopened.isOpen());
	}

	@Test
	public void anUpdateRebuildsOnlyItsOwnFileFromTheDownloadedParts() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		crear(ctx.getDatabasePath("otra.sqlite"), "Placa Reial");
		crear(new File(ctx.getFilesDir(), "SQLite_aa.sqlite"), "Park Guell");
		// commit writes the flag synchronously, so it is set before getDatabase runs.
		ctx.getSharedPreferences("HASHFILE", Context.MODE_PRIVATE).edit().putBoolean("ACTUALIZAR_BD", true).commit();
		// otra.sqlite is unaffected by the flag and keeps its own row.
		assertEquals("Placa Reial", firstName(DatabaseManager.getDatabase(ctx, "otra.sqlite")));
		// No bancopopular.sqlite was created here, yet it must answer with the row written to
		// SQLite_aa.sqlite.
		assertEquals("Park Guell", firstName(DatabaseManager.getDatabase(ctx, "bancopopular.sqlite")));
	}

	private static void crear(File file, String nombre) {
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table lugares (nombre text)");
		db.execSQL("insert into lugares values (?)", new Object[] { nombre });
		db.close();
	}
}
