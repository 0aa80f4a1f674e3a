package es.selmeria.libraries.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.maps.MapActivity;

import es.selmeria.libraries.utils.AtlActivityUtil;

/**
 * Clase base para todos los activities que utilicen mapas.
 * 
 */
public class AtlMapActivity extends MapActivity {

	protected AtlActivityUtil atlActivityUtil;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Created before super.onCreate so that subclasses can use it as soon as super returns.
    	atlActivityUtil = new AtlActivityUtil(getApplicationContext());
        super.onCreate(savedInstanceState);        
        
        // Unlike AtlTabActivity, this also goes fullscreen. Both calls must precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(	WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				   				WindowManager.LayoutParams.FLAG_FULLSCREEN );        
            }

	/**
	 * Indica si se esta mostrando una ruta en el mapa
	 * @return
	 */
	protected boolean isRouteDisplayed(){
		// MapActivity requires this override. Returning false means no route is ever reported as
		// shown.
		return false;
	}	    
    
    @Override
    protected void onResume() {
    	atlActivityUtil.onResume((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
		super.onResume();
	}    
	
}
