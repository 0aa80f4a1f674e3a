package es.selmeria.libraries.activities;

import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import es.selmeria.libraries.constants.AtlConstants;
import es.selmeria.libraries.maps.AtlLocationManager;
import es.selmeria.libraries.maps.AtlMapsUtils;
import es.selmeria.libraries.utils.Log;

import java.util.List;

/**
 * Keeps a single "estaLocalizado" flag in shared config. Once any instance gets a fix, later
 * instances skip the location search.
 */
public class AtlActivityLocation extends AtlActivity implements LocationListener {
	
	Location location = null;
	
	protected boolean estaLocalizado = false;	
	
	protected AtlLocationManager locationManager;

    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
				
        // Localizar posicion de usuario
        estaLocalizado = atlActivityUtil.getBooleanConfigValue("estaLocalizado", AtlConstants.CONFIG_TEMP);
        // Registers for updates only while no fix has been stored yet.
        if(!estaLocalizado){
        	buscarPosicion();
        }
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d(this.getClass().getName(),"Localizacion cambiada a "+location.getLatitude()+", "+location.getLongitude());
		this.location = location;
		// Stored under "estaLocalizado" and "location" so other activities can read the last fix.
		estaLocalizado = true;		
		atlActivityUtil.setBooleanConfigValue("estaLocalizado", estaLocalizado, AtlConstants.CONFIG_TEMP);
		atlActivityUtil.setObjectConfigValue("location", location);
	}

	@Override
	public void onProviderDisabled(String provider) {		
	}

	@Override
	public void onProviderEnabled(String provider) {		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {		
	}

	/**
	 * Obtiene la ubicacion actual del usuario
	 */
	public void buscarPosicion (){
		locationManager = AtlLocationManager.getSharedInstance(this);
		locationManager.setLocationListener(this);
	}
	
	/**
	 * Detiene la obtencion de la posicion de usuario
	 */
	public void detenerBuscarPosicion(){
		AtlLocationManager.getSharedInstance(this).removeUpdates(this);
	}
	
	/**
	 * Obtiene la direccion de la posicion actual, o el valor indicado si no hay conexion o no se encuentra
	 * @param DIRECCION_TIPO
	 * @param valueSinConexion
	 * @param valueDesconocida
	 * @return
	 */
	protected String getDireccion(int DIRECCION_TIPO, String valueSinConexion, String valueDesconocida){
		String direccion = null;
		// When offline, this returns valueSinConexion without asking for addresses. When online,
		// only the first address is used, and a null or empty list gives valueDesconocida.
		if(!atlActivityUtil.isConectadoInternet()) direccion = valueSinConexion;
		else {
			List<Address> addrs = AtlLocationManager.getSharedInstance(this).getAddress();
			if(addrs != null && addrs.size() > 0) {
				Address address = addrs.get(0);
				direccion = AtlMapsUtils.convert(address,DIRECCION_TIPO);
			}
			else direccion = valueDesconocida;
		}
		Log.i(getClass().getName(),"Direccion encontrada: "+direccion);
		return direccion;
	}	
	
	@Override
	public void onStop() {
		// Updates are removed on every stop, before the superclass stops.
		detenerBuscarPosicion();		
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Updates removed on stop are registered again while there is still no fix.
		if(!estaLocalizado){
			buscarPosicion();
		}
	}

}
