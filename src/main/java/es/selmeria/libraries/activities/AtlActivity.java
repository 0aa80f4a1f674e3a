/*
 * Base activity for screens without maps: on create it builds the shared AtlActivityUtil helper
 * and switches to a fullscreen window with no title bar, and on each resume it passes the
 * connectivity service to that helper.
 */
package es.selmeria.libraries.activities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import es.selmeria.libraries.utils.AtlActivityUtil;

/**
 * Clase base para todos los activities que no necesiten utilizar mapas.
 * 
 */
public class AtlActivity extends Activity {
	
	protected AtlActivityUtil atlActivityUtil;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so subclasses such as AtlActivityLocation can use it right
    	// after their super call.
    	atlActivityUtil = new AtlActivityUtil(getApplicationContext());
        super.onCreate(savedInstanceState);
        
        // Android requires this before any setContentView call, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(	WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				   				WindowManager.LayoutParams.FLAG_FULLSCREEN );        
        
    }
    
    
    @Override
    protected void onResume() {
    	atlActivityUtil.onResume((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
    	super.onResume();
    }

}
