/*
 * Map screen that prepares a GPS prompt, sets up the map fragment and, once the map has loaded,
 * adds one marker and moves the camera to it. onCreate sets a loading dialog whose cancel finishes
 * the activity, builds the prompt into alert and calls setUpMapIfNeeded. setUpMap enables location
 * and controls and registers onMapLoaded, which starts CargarTask. CargarTask does no background
 * work; its onPostExecute hides the loading dialog and places the marker at latitude 0, longitude
 * 0.
 */
package cat.barcelonavisual.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import cat.barcelonavisual.R;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapaActivity extends AbstractBarcelonavisualMapaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapa_layout);
        
        mostrarCargando(this);			

        ocultarCargando();
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        // Backing out of the loading dialog leaves the map screen entirely.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MapaActivity.this.finish();
            }
        });
        
        AlertDialog.Builder builderGps = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builderGps.setTitle(R.string.mapa_confirm_gps_title)
        .setMessage(R.string.mapa_confirm_gps_msg)
        .setCancelable(false)
        .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK opens the GPS options; Cancel only closes the prompt.
                showGpsOptions();
            }
        });        
        builderGps.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The never button saves NO_PEDIR_GPS under GpsPreferences and then closes the prompt.
        builderGps.setNeutralButton(R.string.mapa_gps_nunca, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences prefs = getSharedPreferences("GpsPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putString("NO_PEDIR_GPS", "NO_PEDIR_GPS");
                prefsEdit.commit();
                dialog.cancel();
            }
        });
        // Only created here; onCreate does not show it.
        alert = builderGps.create();


        
        supportMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        setUpMapIfNeeded();
        
    }
    
	@Override
	protected void setUpMap(){
		mostrarCargando(this);
		mapa = supportMapFragment.getMap();
		mapa.setMyLocationEnabled(true);
		mapa.getUiSettings().setMyLocationButtonEnabled(true);
		mapa.getUiSettings().setCompassEnabled(true);
		mapa.getUiSettings().setZoomControlsEnabled(true);
		
		
		// The marker and camera move wait until the map has finished loading; the task clears this
		// callback afterwards.
		mapa.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
		    @Override
		    public void onMapLoaded() {
		    	new CargarTask().execute();
		    }
		});
	}

    /**
     * doInBackground returns ERROR_NINGUNO without doing any work, so the success branch runs
     * every time.
     */
    private class CargarTask extends AsyncTask<Void, Void, Integer> {
    	
		@Override
		protected void onPreExecute() {
			mostrarCargando(MapaActivity.this);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... useless) {
			return ERROR_NINGUNO;
		}

		@Override
		protected void onPostExecute(Integer error) {
			ocultarCargando();

			switch (error) {
				case ERROR_NINGUNO:
					// Cleared so that a later map load does not start another task and add a
					// second marker.
					mapa.setOnMapLoadedCallback(null);
					Marker marker = mapa.addMarker(new MarkerOptions().position(new LatLng(0, 0)).title("Titulo")); 

			        LatLngBounds.Builder builder = new LatLngBounds.Builder();
			        builder.include(marker.getPosition());
			        // Bounds of a single point with 20 px padding, so the camera centres on the
			        // marker.
			        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 20);
			        mapa.animateCamera(cu);
					break;
	
				case ERROR:
					// Shows the shared error text when the result is ERROR.
					mostrarError(mensajeErrorParaUsuario, MapaActivity.this);
					break;
			}
		}
	}    
    
    
}
