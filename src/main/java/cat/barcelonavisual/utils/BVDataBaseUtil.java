/*
 * Keeps two lists of integer ids, favourites and visited, in a local SQLite database, each in a
 * one-column table that the nested BaseDatosHelper creates. The connection is the static db field,
 * shared by every instance and by the helper, so open() must run before any add, delete or is
 * call, and close() ends it for all instances. Each add first calls the matching is check, which
 * reads the whole table and searches it in memory, so an id that is already found is not inserted
 * again.
 */
package cat.barcelonavisual.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cat.barcelonavisual.constants.BVConstants;

import es.selmeria.libraries.utils.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class BVDataBaseUtil {

	private static final String LOGTAG = "BVDataBaseUtil";
	/**
	 * Static connection shared by all instances and by BaseDatosHelper; open(), getInstance() and
	 * openDataBase() set it.
	 */
	private static SQLiteDatabase db;

	private static final String TABLE_FAVORITOS = "favoritos";
	private static final String CREAR_TABLE_FAVORITOS = "create table favoritos (id integer);";

	private static final String TABLE_VISITADOS = "visitados";
	private static final String CREAR_TABLE_VISITADOS = "create table visitados (id integer);";

	private static final String TABLE_ID = "id";

	/**
	 * Static, so building another BVDataBaseUtil replaces the helper that every instance and
	 * getInstance() use.
	 */
	private static BaseDatosHelper baseDatosHelper;
	
	public BVDataBaseUtil(Context context) {
		baseDatosHelper = new BaseDatosHelper(
				context, BVConstants.DATABASE_NAME, null, BVConstants.DATABASE_VERSION);
		Log.d (LOGTAG, "Creada la base" + "Datos");
	}

	/**
	 * Returns this so construction and opening can be chained; if opening fails, the error is only
	 * logged and db keeps its previous value.
	 */
	public BVDataBaseUtil open() {
		Log.d (LOGTAG, "Abriendo la BD...");
		try {
			db = baseDatosHelper.getWritableDatabase();
		} catch (Exception e) {
			Log.e (LOGTAG, "ERROR abriendo la BD...");
		}
		return this;
	}

	public void close() {
		Log.d (LOGTAG, "Cerrando la BD...");
		if (db != null) {
			db.close();
		}
		baseDatosHelper.close();
	}

	/**
	 * Returns true only when the id was absent and the insert succeeded; an id already stored, or
	 * an insert that returns -1, gives false.
	 */
	public boolean addFavorito (int id) {
		if (!isFavorito(id)) {
			ContentValues values = new ContentValues();

			values.put (TABLE_ID, id);
			
			long resultado = db.insert(TABLE_FAVORITOS, null, values);
			Log.d ("Favoritos", "Anyadido favorito en db=" + id);
			if (resultado != -1) {
				return true;
			}
		}

		return false;
	}

	public boolean addVisitado (int id) {
		if (!isVisitado(id)) {
			ContentValues values = new ContentValues();

			values.put (TABLE_ID, id);

			if (db.insert(TABLE_VISITADOS, null, values) != -1) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns true whether or not a row was removed; the id is an int, so the where clause it
	 * builds holds only digits and an optional minus sign.
	 */
	public boolean deleteFavorito (int id) {
		if (isFavorito(id)) {
			String WHERE = TABLE_ID + " = " + id;
			db.delete(TABLE_FAVORITOS, WHERE, null);
		}

		return true;
	}
	
	public boolean deleteVisitado (int id) {
		if (isVisitado(id)) {
			String WHERE = TABLE_ID + " = " + id;
			db.delete(TABLE_VISITADOS, WHERE, null);
		}

		return true;
	}

	/**
	 * Reads every stored id into a list and searches it; if the query throws, the list stays empty
	 * and the answer is false. For example, with rows 3 and 7 stored, isFavorito(7) is true and
	 * isFavorito(5) is false.
	 */
	public boolean isFavorito (int id) {
		ArrayList<Integer> listado = new ArrayList<Integer>();
		try {		
			Cursor c = db.query(TABLE_FAVORITOS, new String[] {TABLE_ID}, null, null, null, null, null);

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				listado.add(c.getInt(0));
			}

			c.close();
		} catch (Exception e) {
			Log.e ("Error", String.valueOf(e));
		}

		if (listado.isEmpty() || !listado.contains(id)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns all favourite ids in the order the query yields them, or an empty list when the
	 * table is empty or the query throws.
	 */
	public ArrayList<Integer> getFavoritos () {
		ArrayList<Integer> listado = new ArrayList<Integer>();

		// Reopens the shared connection when an earlier close() left it closed.
		if (!db.isOpen()) {
			open();
		}

		try {		
			Cursor c = db.query(TABLE_FAVORITOS, new String[] {TABLE_ID}, null, null, null, null, null);

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				listado.add(c.getInt(0));
				Log.d ("Favoritos", "Favorito en db=" + c.getInt(0));
			}

			c.close();
		} catch (Exception e) {
			Log.e ("Error", String.valueOf(e));
		}

		return listado;
	}
	
	public boolean isVisitado (int id) {
		ArrayList<Integer> listado = new ArrayList<Integer>();
		try {		
			Cursor c = db.query(TABLE_VISITADOS, new String[] {TABLE_ID}, null, null, null, null, null);

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				listado.add(c.getInt(0));
			}

			c.close();
		} catch (Exception e) {
			Log.e ("Error", String.valueOf(e));
		}
		
		if (listado.isEmpty() || !listado.contains(id)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Creates the two tables when the database is first made; getInstance() also opens the file
	 * directly at BVConstants.DB_PATH plus the database name and fills the shared db field.
	 */
	public static class BaseDatosHelper extends SQLiteOpenHelper {

		public BaseDatosHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d ("onCreate", "Creando tablas...");
			db.execSQL(CREAR_TABLE_FAVORITOS);
			db.execSQL(CREAR_TABLE_VISITADOS);
			Log.d ("onCreate", "Tablas creadas");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			Log.d ("onUpgrade", "Actualizando BD de version " + oldV + " a version " + newV);
			onCreate(db);
		}

		public static BaseDatosHelper getInstance (Context ctx) {
			if (baseDatosHelper == null) {
				baseDatosHelper = new BaseDatosHelper(ctx, BVConstants.DATABASE_NAME, null, BVConstants.DATABASE_VERSION);
				baseDatosHelper.openDataBase();

				if (db == null) {
					try {
						db = baseDatosHelper.getWritableDatabase();
						baseDatosHelper.copyDataBase();
					} catch (Exception e) {
						Log.i(LOGTAG, "Error in database creation");
					}
					baseDatosHelper.openDataBase();
				}
			}

			return baseDatosHelper;
		}

		public SQLiteDatabase getDatabase() {
			return BVDataBaseUtil.db;
		}

		private void copyDataBase() throws IOException {

			String pathToNewDBFile = BVConstants.DB_PATH + BVConstants.DATABASE_NAME;
			OutputStream myOutput = null;
			try {
				myOutput = new FileOutputStream(pathToNewDBFile);
			} catch (IOException e) {
				Log.i (LOGTAG, "Error in copyDataBase method");
				throw e;
			}

			myOutput.flush();
			myOutput.close();
		}

		private boolean openDataBase() throws SQLException {
			boolean success = false;

			String path = BVConstants.DB_PATH + BVConstants.DATABASE_NAME;

			try {
				db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (SQLiteException e) {
				Log.i(LOGTAG, "Error in openDataBase method");
			}

			if (db != null)
				success = true;

			return success;
		}

		@Override
		public synchronized void close() {
			if (db != null)
				db.close();
			super.close();
		}

	}

}
