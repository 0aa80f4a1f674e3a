/*
 * On first launch, copies six photo folders out of the app assets with AtlFileUtil.fromAssetsToSD
 * on a worker thread, and moves a horizontal progress bar forward after each folder. When the copy
 * thread ends it sends a message to a Handler created on the main thread. That Handler closes the
 * dialog, stores the persistent "instalado" flag and opens the splash screen. On later launches
 * the flag is already true, so onCreate goes straight to the splash screen.
 */
package cat.barcelonavisual.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import cat.barcelonavisual.R;
import cat.barcelonavisual.constants.BVConstants;

import es.selmeria.libraries.activities.AtlActivity;
import es.selmeria.libraries.constants.AtlConstants;
import es.selmeria.libraries.utils.AtlFileUtil;

public class BVInstalacionActivity extends AtlActivity {
	
	ProgressDialog progressDialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.instalando);
		
		// The flag is written only after all six copies have run, so if the app stops before the
		// Handler fires, the whole copy runs again on the next launch.
		if(atlActivityUtil.getBooleanConfigValue("instalado", AtlConstants.CONFIG_PERSIST)){
			fin();
		} else {
		
			progressDialog = new ProgressDialog(BVInstalacionActivity.this);								
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(R.string.general_cargando));
			// Not cancelable, so Back cannot close the dialog while the copy is still running.
			progressDialog.setCancelable(false);
			progressDialog.setProgress(17);	
			progressDialog.show();
			
			// Built on the main thread, so handleMessage runs there; any message, whatever its
			// what value, completes the install.
			final Handler handler = new Handler(){
				@Override
			    public void handleMessage(Message msg){
			    	switch(msg.what){
				    	
				    	default:
				    		progressDialog.dismiss();
				    		atlActivityUtil.setBooleanConfigValue("instalado", true, AtlConstants.CONFIG_PERSIST);
				    		fin();
				    	break;
			    	}
		    	}
			};
	    
			// Copia las imagenes de los assets a la tarjeta SD
			Thread checkUpdate = new Thread() {
			    public void run() {
			    	
			    	AtlFileUtil.fromAssetsToSD(BVInstalacionActivity.this, BVConstants.PATH_FOTOS, BVConstants.PATH_FOTOS+"grupo");
			    	progressDialog.setProgress(17);
			    	AtlFileUtil.fromAssetsToSD(BVInstalacionActivity.this, BVConstants.PATH_FOTOS, BVConstants.PATH_FOTOS+"minimosaico");
			    	progressDialog.setProgress(33);
			    	AtlFileUtil.fromAssetsToSD(BVInstalacionActivity.this, BVConstants.PATH_FOTOS, BVConstants.PATH_FOTOS+"minilist");
			    	progressDialog.setProgress(55);
			    	AtlFileUtil.fromAssetsToSD(BVInstalacionActivity.this, BVConstants.PATH_FOTOS, BVConstants.PATH_FOTOS+"carrusel/portada");
			    	progressDialog.setProgress(70);
			    	AtlFileUtil.fromAssetsToSD(BVInstalacionActivity.this, BVConstants.PATH_FOTOS, BVConstants.PATH_FOTOS+"carrusel/familia");
			    	progressDialog.setProgress(75);
			    	AtlFileUtil.fromAssetsToSD(BVInstalacionActivity.this, BVConstants.PATH_FOTOS, BVConstants.PATH_FOTOS+"carrusel/interior");
			    	progressDialog.setProgress(100);
			    	handler.sendEmptyMessage(0);
			    }
			};
	
			
			checkUpdate.start();
		}
		
    }
	
	 
	
	/**
	 * Finishes this activity after starting the splash screen, so Back does not come back to this
	 * screen.
	 */
	private void fin(){
		Intent intent = new Intent(this, BVSplashActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	

}
