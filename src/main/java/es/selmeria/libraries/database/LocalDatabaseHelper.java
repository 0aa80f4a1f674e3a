/*
 * Manages one SQLite file whose content comes from copied bytes instead of SQL. The constructor
 * reads and clears the shared update flag and lets SQLiteOpenHelper create an empty file if none
 * opens. It then overwrites that file with chunk files from app storage or with a single asset.
 * The onCreate and onUpgrade hooks do nothing, so the schema comes wholly from the copied file.
 */
package es.selmeria.libraries.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import es.selmeria.libraries.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database file that is copied from assets on first use, or rebuilt from downloaded parts
 * when the update flag is set and the file is bancopopular.sqlite.
 */
public class LocalDatabaseHelper extends SQLiteOpenHelper {
	
	private Context _context;
	private String _name; // Nombre de la Base de datos
	private String _path; // Path de la base de datos en el sistema Android
	/**
	 * Set by createDatabase, and true only when the flag was on and the name matched.
	 */
	boolean hay_update = false;
	
	public LocalDatabaseHelper(Context context, String name) throws IOException {
		super(context, name, null, 1);
		_context = context;
		_name = name;
		_path = _context.getDatabasePath(_name).getAbsolutePath();		
		// The copy runs during construction, so the first getWritableDatabase call opens the
		// copied file.
		createDatabase();
	}	

	private void createDatabase() throws IOException{
		
		SharedPreferences hash = _context.getSharedPreferences("HASHFILE", Context.MODE_PRIVATE);
    	// The flag is meant for bancopopular.sqlite alone, as in DatabaseManager.
    	hay_update = hash.getBoolean("ACTUALIZAR_BD", false) && _name.equals("bancopopular.sqlite");
		if (hay_update)
		{
			Log.v("LocalDatabaseHelper", "Hay que actulizar BD");
			SharedPreferences.Editor editor = hash.edit();
    		// The flag is cleared before the rebuild runs, so each setting of it leads to at most
    		// one rebuild attempt.
    		editor.putBoolean("ACTUALIZAR_BD", false);
    		editor.commit();
		}
		
		boolean dbExist = checkDatabase();
		
		if (!dbExist){			
			 Log.v("LocalDatabaseHelper", "Creando BD en blanco");
			 // Opening through the helper creates the empty file under the databases directory;
			 // closing releases it before a raw stream overwrites it.
			 this.getReadableDatabase();
			 close();
		}
		
		// An existing file is left untouched unless an update is pending.
		if (hay_update)
			updateDatabase();
		else if (!dbExist)
			copyDatabase();
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}	
	
	private boolean checkDatabase() {
		Log.v("LocalDatabaseHelper", "Comprobando si existe BD");
		 SQLiteDatabase checkDB = null;
		 try{
			 // Existence is tested by opening read-only, so a file SQLite cannot open also counts
			 // as missing.
			 checkDB = SQLiteDatabase.openDatabase(_path, null, SQLiteDatabase.OPEN_READONLY);
		 }catch(SQLiteException e){		   
			 Log.v("LocalDatabaseHelper", "La BD no existe");
		 }		   
		 boolean exist = false;
		 if(checkDB != null){
			 Log.v("LocalDatabaseHelper", "La BD existe");
			 checkDB.close();
			 exist = true;
		 }		   
		 return exist;
	 }

	private void copyDatabase() throws IOException{
		Log.v("LocalDatabaseHelper", "Copiando de Assets");
		OutputStream myOutput = new FileOutputStream(_path);
		byte[] buffer = new byte[1024];
		int length;
		// The asset name is the database name with _aa appended: for example, x.sqlite reads asset
		// x.sqlite_aa. Only that one asset is copied.
		InputStream myInput = _context.getAssets().open(_name + "_aa");
		Log.v("LocalDatabaseHelper", "Leyendo " + _name + "_aa");
        while ((length = myInput.read(buffer)) > 0){
        	myOutput.write(buffer, 0, length);
        }
        myInput.close();
        myOutput.flush();
        myOutput.close();		
	}
	
	// Concatena los ficheros SQLite_aa.sqlite, SQLite_ab.sqlite, ... descargados
	private void updateDatabase() throws IOException{
		Log.v("LocalDatabaseHelper", "Actualizando");
		OutputStream myOutput = new FileOutputStream(_path);
		byte[] buffer = new byte[1024];
		int length = 0;
		// Stops at the first missing chunk, so chunks after a gap are not read. With no
		// SQLite_aa.sqlite the file stays empty, since the output stream was already opened and
		// truncated.
		char iCH ='a';
		while(true)
		{
			File dataTemp  = new File(_context.getFilesDir(), "SQLite_a" + iCH + ".sqlite");
			if(dataTemp.exists())
			{
				Log.v("LocalDatabaseHelper", "Leyendo SQLite_a" + iCH + ".sqlite");
				InputStream myInput = new FileInputStream(dataTemp);
				while ((length = myInput.read(buffer)) > 0){
		        	myOutput.write(buffer, 0, length);
		        }
		        myInput.close();
		        iCH++;
			}
			else
			{
				break;
			}
			
		}
        myOutput.flush();
        myOutput.close();		
	}
	
	
}
