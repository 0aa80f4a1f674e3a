package cat.barcelonavisual.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import cat.barcelonavisual.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import es.selmeria.libraries.utils.AtlActivityUtil;
import es.selmeria.libraries.utils.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class AbstractBarcelonavisualMapaActivity extends FragmentActivity {

	public GoogleMap mapa;
	
	public SupportMapFragment supportMapFragment;
	public static final int ERROR_NINGUNO = 0;
	public static final int ERROR = 1;
	
	public LocationManager locationManager;
	public String mensajeErrorParaUsuario="";
	
	public AlertDialog alert;
	
	protected ProgressDialog progressDialog;
	protected boolean cargarMunicipioProximo;
	protected AtlActivityUtil atlActivityUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		atlActivityUtil = new AtlActivityUtil(getApplicationContext());
		
		super.onCreate(savedInstanceState);

		//Establecemos modo de pantalla completa
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	}
	
	/**
	   * Do a null check to confirm that we have not already instantiated the map.
	   * If we have not already instantiated, attempt to instantiate the map now.
	   */
	
	  protected void setUpMapIfNeeded() {
		  
	    // Do a null check to confirm that we have not already instantiated the map.
	    if (mapa == null) {
	      // Try to obtain the map from the SupportMapFragment
	    	mapa = supportMapFragment.getMap();
	      // Check if Google Maps is installed before setting up the map.
	      if (!this.isGoogleMapsInstalled()) {
	    	  
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.mapa_gps_install_title);
				// The dialog cannot be cancelled, so its button, which opens the store and closes
				// this screen, is the only way out.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.mapa_gps_install, getGoogleMapsListener());
				AlertDialog dialogAlert = builder.create();
				dialogAlert.show();
	    	  
	      }else{
	    	  // setUpMap runs at most once per activity instance, and only when the Maps app is
	    	  // present and the map was obtained.
	    	  if(mapa != null) {
	    		  setUpMap();
	    	  } 
	   
	      }
	    }

	  }
	  
	  public boolean isGoogleMapsInstalled(){
			boolean isInstalled;
			try
			{
	    			getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
	    			isInstalled=true;
			}
			catch(PackageManager.NameNotFoundException e)
			{
	    			isInstalled=false;
			}
			return isInstalled;
	 }
	  
	  public DialogInterface.OnClickListener getGoogleMapsListener()
		{
			return new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=com.google.android.apps.maps"));
					startActivity(intent);
					finish();
				}
			};
		}
	  
	  //Este metodo muestra el dialogo de opciones de GPS
	  protected void showGpsOptions() {
		  Intent gpsOptionsIntent = new Intent(
		  android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		  startActivity(gpsOptionsIntent);
		  }
	  
	  private Location myLocation;
	  
	  /**
	   *  Este metodo devuelve la posición del usuario utilizando el mapa, por red o por gps (en este orden)
	   */
	  public Location obtenerPosicionPropia(){
			// The lookup order is map, then the network fix, then the GPS fix. The result is null
			// when all three are empty. This relies on locationManager, which is only set in
			// onStart. Off the UI thread, the call waits for the map lookup posted to it.
			myLocation=null;
			FutureTask<Location> posicionMapa = new FutureTask<Location>(new Callable<Location>(){
				@Override
				public Location call()
				 {
					return mapa.getMyLocation();
				}
			});
			runOnUiThread(posicionMapa);
			try {
				myLocation = posicionMapa.get();
			} catch (Exception e) {
				// sin posición del mapa: se sigue con la red y el GPS
			}
			if(myLocation != null){
				return myLocation;
			}else {
				myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(myLocation == null){	
					myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if(myLocation != null){
						return myLocation;
					}
				}
			}
			
			return myLocation;
	  }
	  
	  abstract protected void setUpMap();
	  
	
	  @Override
	    protected void onStart() {
	        super.onStart(); 
	        
	        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	        
	        // If GPS is off, alert is shown without a null check. Subclasses must create it before
	        // onStart runs.
	        if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
	        	
	        	SharedPreferences configuracionPreferencias = this.getSharedPreferences("GpsPreferences", MODE_PRIVATE);
	        	String no_mostrarGps=configuracionPreferencias.getString("NO_PEDIR_GPS", null);
	        	// Any stored value for NO_PEDIR_GPS, whatever it is, turns off the prompt for
	        	// good.
	        	if(no_mostrarGps==null){
	        		alert.show();
	        	}
	        	
	        }
	        
	    }
	 
	  @Override
	  protected void onDestroy() {
		  if (progressDialog!=null) {
			  progressDialog.dismiss();
		    }
		  if(alert != null && alert.isShowing()) {
			  alert.hide();
			  alert.dismiss();
		    }
		  // Clearing mapa means a later setUpMapIfNeeded fetches the map again instead of reusing
		  // a destroyed one.
		  mapa = null;
		    super.onDestroy();
	  }
	  
	  
	  public void mostrarCargando(Context contexto) {
		  Log.d("CARGANDO","MOSTRAR");
			
			// A single dialog is reused, so contexto only matters on the first call.
			if (progressDialog!=null) {
				progressDialog.show();
			} else {
				progressDialog = new ProgressDialog(contexto);

				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(this.getString(R.string.general_cargando));
				progressDialog.setTitle(null);
				progressDialog.show();
			}			
			
		}


		public void ocultarCargando() {
			Log.d("CARGANDO","OCULTAR");
			if (progressDialog!=null &&  progressDialog.isShowing()) {
				// hide() keeps the dialog for reuse by mostrarCargando. It is only dismissed in
				// onDestroy.
				progressDialog.hide();
			}
		}



		public void mostrarError(String error, Context contexto) {
			AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
			builder.setMessage(error);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which) {
					// Pressing OK closes the activity. Since the dialog cannot be cancelled, any
					// error shown here ends the screen.
					finish();
				}});
			
			AlertDialog dialogAlert = builder.create();
			
			dialogAlert.show();
		}
}
