/*
 * Keeps one LocalDatabaseHelper per database name in a static map and hands out writable databases
 * from it. When the stored update flag is set and the name matches the one updatable database, the
 * cached helper is closed and dropped first. That way a new helper is built and its constructor
 * rebuilds the file; the helper, not this class, clears the flag.
 */
package es.selmeria.libraries.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import es.selmeria.libraries.utils.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DatabaseManager {
	
	/**
	 * Keyed by database name; entries live until closeDatabase or closeAllDatabases removes them.
	 */
	private static HashMap<String, LocalDatabaseHelper> _dbHelpers = new HashMap<String, LocalDatabaseHelper>();
	
	public static SQLiteDatabase getDatabase(Context ctx, String name) throws IOException{
		SQLiteDatabase db = null;
		
		SharedPreferences hash = ctx.getSharedPreferences("HASHFILE", Context.MODE_PRIVATE);
    	boolean hay_update = hash.getBoolean("ACTUALIZAR_BD", false);
		if (hay_update)
		{
			if (name.equals("bancopopular.sqlite"))
			{
				Log.v("DatabaseManager", "hay update de " + name);
				if (_dbHelpers.containsKey(name))
					closeDatabase(name);
			}
		}
		
		
		// A new helper copies or rebuilds its file inside its constructor, which can throw
		// IOException before the entry is put in the map.
		if (_dbHelpers.containsKey(name))
		{
			Log.v("DatabaseManager", "la BD " + name + " existe. Abriendo...");
			LocalDatabaseHelper helper = _dbHelpers.get(name);
			db = helper.getWritableDatabase();
		}
		else
		{
			Log.v("DatabaseManager", "la BD no " + name + " existe. Creando...");
			LocalDatabaseHelper helper = new LocalDatabaseHelper(ctx, name);
			_dbHelpers.put(name, helper);
			db = helper.getWritableDatabase();
		}
		
		return db;
	}
	
	public static void closeDatabase(String name){
		// Removing before closing means a later getDatabase builds a new helper; an unknown name
		// does nothing.
		LocalDatabaseHelper hp = _dbHelpers.remove(name);
		if (hp != null)
			hp.close();
	}
	
	public static void closeAllDatabases(){
		// Copia de las claves: closeDatabase modifica el mapa
		Set<String> databases = new HashSet<String>(_dbHelpers.keySet());
		for (String name : databases) {
			closeDatabase(name);			
		}
	}

}
