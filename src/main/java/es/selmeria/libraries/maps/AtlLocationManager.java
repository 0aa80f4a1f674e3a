/*
 * Wraps the system LocationManager for one Context. It registers listeners on both the GPS and
 * network providers and reads the last fix with GPS preferred. The three getAddress overloads use
 * Geocoder to turn the last fix, a place text or given coordinates into up to 10 Address results.
 * They return null when the lookup throws IOException, and the first overload also returns null
 * when no fix is known.
 */
package es.selmeria.libraries.maps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import es.selmeria.libraries.utils.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AtlLocationManager {
	
	static AtlLocationManager _sharedInstance = null;
	
	LocationManager _locationManager;
	Context _context;
	
	/**
	 * Synchronized so that concurrent first calls build one instance; later calls ignore their
	 * Context argument.
	 */
	public static synchronized AtlLocationManager getSharedInstance(Context c){
		
		if (_sharedInstance == null){
			_sharedInstance = new AtlLocationManager(c);
		}
		
		return _sharedInstance;
		
	}
	
	
	
	
	public AtlLocationManager(Context c){		
		_context = c;
		_locationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
		
	} 

	
	public void setLocationListener(LocationListener listener){
		// Zero time and zero distance ask for every update; the same listener gets fixes from both
		// providers until removeUpdates.
		_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
	}
	
	public void removeUpdates(LocationListener listener){		
		_locationManager.removeUpdates(listener);
	}
	
	public Location getLastKnownLocation(){
		// A GPS fix is used whenever one exists, even if the network fix is newer; the result is
		// null when neither provider has one.
		Location loc = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc == null){
			loc = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return loc;
	}
	
	
	public void addGpsStatusListener(GpsStatus.Listener gpsListener){
		_locationManager.addGpsStatusListener(gpsListener);
	}
	
	public void removeGpsStatusListener(GpsStatus.Listener gpsListener){
		_locationManager.removeGpsStatusListener(gpsListener);
	}

	public GpsStatus getGpsStatus(){
		return _locationManager.getGpsStatus(null);
	}

	
	public List<Address> getAddress(){
		List<Address> adr = null;
		Locale loc = new Locale("es_ES");
		Location l = getLastKnownLocation(); 
		if (l != null)
		{
			double latitude = l.getLatitude();
			double longitude = l.getLongitude();
			Geocoder gc = new Geocoder(_context, loc);  
			try {			
				adr = gc.getFromLocation(latitude, longitude, 10);
			} catch (IOException e) {
				adr = null;
			}
		}
		
		return adr;
	}
	
	public List<Address> getAddress(String lugar, String ciudad, String provincia, String pais)
	{
		List<Address> adr = null;
		Locale loc = new Locale("es_ES");
		// Parts are joined from widest to narrowest, each with a leading separator: pais Spain and
		// ciudad Madrid give " Spain Madrid". Empty strings are skipped, while a null argument
		// throws NullPointerException.
		String addressstring = "";
		if(!pais.equals(""))		
			addressstring = addressstring + " " + pais;		
		if(!provincia.equals(""))
			addressstring = addressstring + ", " + provincia;
		if(!ciudad.equals(""))
			addressstring = addressstring + " " + ciudad;
		if(!lugar.equals(""))
			addressstring = addressstring + " " + lugar;
		
		Log.d("SimpleLocationManager", "Direccion de busqueda: " + addressstring);
		Geocoder gc = new Geocoder(_context, loc);  
		try {			
			adr = gc.getFromLocationName(addressstring, 10);
		} catch (IOException e) {
			adr = null;
			Log.d("ERROR", e.getMessage());
		}
		return adr;
	}
	
	public List<Address> getAddress(double latitude, double longitude){
		List<Address> adr = null;
		Locale loc = new Locale("es_ES");
		Geocoder gc = new Geocoder(_context, loc);
		try {			
			adr = gc.getFromLocation(latitude, longitude, 10);
		} catch (IOException e) {
			adr = null;
			Log.d("ERROR", e.getMessage());
		}
		
		return adr;
	}

	
	
	
	
	@Override
	public void finalize() throws Throwable {
		// Clears the static reference so that a later getSharedInstance builds a new instance.
		_sharedInstance = null;
		super.finalize();
	}



}
