/*
 * Shows two image carousels, one for the AYER family id and one for the HOY family id. Tapping a
 * carousel or its "todas" item stores that id under "FAMILIA" and opens BVInicioActivity. When
 * there is a connection at creation, one RellenarCarruselBackground per carousel fetches the
 * family's internos over HTTP and retries on an empty answer. It then passes the list to
 * CargarImagenesCarruselBackground, which downloads each photo through the cache and adds it to
 * that ViewFlipper on the UI thread. Loaded bitmaps go into two synchronized lists that the
 * loaders fill and onDestroy recycles.
 */
package cat.barcelonavisual.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cat.barcelonavisual.R;
import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.dialogs.BVProgressDialog;
import cat.barcelonavisual.models.BVInternoModel;
import cat.barcelonavisual.utils.BVHttpUtil;

import es.selmeria.libraries.activities.AtlActivity;
import es.selmeria.libraries.constants.AtlConstants;
import es.selmeria.libraries.utils.AtlFileUtil;
import es.selmeria.libraries.utils.AtlMathUtil;
import es.selmeria.libraries.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Clase que gestiona el carrusel del Workspace
 * 
 */
public class BVPreInicioActivity extends AtlActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
	
	/**
	 * Created in cargarControles and hidden by the image loader as soon as either bitmap list has
	 * an entry.
	 */
	private BVProgressDialog atlProgressDialog;
	private AlertDialog alertDialog;
	/**
	 * Shown only after more than 300 empty answers; its button finishes the activity.
	 */
	private AlertDialog alertDialogInternet;
	
	private ViewFlipper viewFlipperCarrousellAyer;
	private ViewFlipper viewFlipperCarrousellHoy;
	private BVHttpUtil bVHttpUtil;
	private AtlFileUtil atlFileUtil;
	
	private RelativeLayout itemTodasAyer;
	private RelativeLayout itemTodasHoy;
	
	// si falla mas de 300 veces avisamos y cerramos la app
	private int contadorFallosInternet;
	
	/**
	 * Both lists stay null when there was no connection at creation, because only cargarControles
	 * creates them.
	 */
	private List<Bitmap> bitmapsAyer;
	private List<Bitmap> bitmapsHoy;
	
	/* (non-Javadoc)
	 * @see es.selmeria.libraries.activities.AtlActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.preinicio_workspace);
		
		contadorFallosInternet = 0;
		
		// With no connection, nothing is loaded in this instance: onResume only shows a warning
		// and never calls cargarControles.
		if(atlActivityUtil.isConectadoInternet()){
			cargarControles();
		}
		
    }
	
	/* (non-Javadoc)
	 * @see es.selmeria.libraries.activities.AtlActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The null checks cover the case where cargarControles never ran. The list lock is held
		// while iterating because a loader thread may still be adding bitmaps.
		if(bitmapsAyer!=null){
			synchronized(bitmapsAyer){
				for(Bitmap bitmap:bitmapsAyer){
					bitmap.recycle();
				}	
			}
		}
		if(bitmapsHoy!=null){
			synchronized(bitmapsHoy){
				for(Bitmap bitmap:bitmapsHoy){
					bitmap.recycle();
				}	
			}
		}
		System.gc();
		if (atlProgressDialog != null){
			atlProgressDialog.hide();
			atlProgressDialog.dismiss();		
		}
		if (alertDialog != null){
			alertDialog.hide();
			alertDialog.dismiss();		
		}
		if (alertDialogInternet != null){
			alertDialogInternet.hide();
			alertDialogInternet.dismiss();		
		}
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Checked on every resume. Closing this dialog only dismisses it and leaves the activity
		// open.
		if(!this.atlActivityUtil.isConectadoInternet()){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.BVInternetRequired_title));
			builder.setMessage(R.string.BVInternetRequired_info);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.BVInternetRequired_ok, new DialogInterface.OnClickListener(){
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			// The previous warning is dismissed before the reference is replaced, so repeated
			// resumes keep at most one warning open.
			if (alertDialog != null) alertDialog.dismiss();
			alertDialog = builder.create();
			alertDialog.show();
		}		
	}
	

	/**
	 * Inicializa los controles del layout y lanza la carga de los carruseles
	 */
	private void cargarControles(){
		bVHttpUtil = new BVHttpUtil();
		atlFileUtil = new AtlFileUtil(BVConstants.PATH_FOTOS, BVConstants.URL_FOTO);
		
		// Synchronized because the image tasks add to these lists from worker threads while
		// onDestroy reads them on the main thread.
		bitmapsAyer = Collections.synchronizedList(new ArrayList<Bitmap>());
		bitmapsHoy= Collections.synchronizedList(new ArrayList<Bitmap>());
		
		viewFlipperCarrousellAyer = (ViewFlipper)findViewById(R.id.viewFlipperCarrousellInicio);
		viewFlipperCarrousellHoy = (ViewFlipper)findViewById(R.id.viewFlipperCarrousellInicioHoy);
		//Cargamos las animaciones de las viewFlipper
		Animation animationFlipIn = AnimationUtils.loadAnimation (BVPreInicioActivity.this, R.anim.flipinalpha);
		Animation animationFlipOut = AnimationUtils.loadAnimation (BVPreInicioActivity.this, R.anim.flipoutalpha);
		viewFlipperCarrousellAyer.setInAnimation(animationFlipIn);
		viewFlipperCarrousellAyer.setOutAnimation(animationFlipOut);
		// A tap on a carousel is handled exactly like a tap on the "todas" item below it; see
		// onClick.
		viewFlipperCarrousellAyer.setOnClickListener(this);
		
		viewFlipperCarrousellHoy.setInAnimation(animationFlipIn);
		viewFlipperCarrousellHoy.setOutAnimation(animationFlipOut);
		viewFlipperCarrousellHoy.setOnClickListener(this);
	
		cargaBarraTitulo();
		
		itemTodasAyer = (RelativeLayout)findViewById(R.id.layoutItemTodas);
		itemTodasAyer.setOnClickListener(this);
		itemTodasHoy = (RelativeLayout)findViewById(R.id.layoutItemTodasHoy);
		itemTodasHoy.setOnClickListener(this);
		
		atlProgressDialog = new BVProgressDialog(this, getString(R.string.BVInicioActivity_dialogLoading));
		// Each task receives the family id as its only parameter and later starts the image task
		// for the same flipper.
		new RellenarCarruselBackground(viewFlipperCarrousellAyer).execute(BVConstants.ID_FANILIA_BARCELONA_AYER);	
		new RellenarCarruselBackground(viewFlipperCarrousellHoy).execute(BVConstants.ID_FANILIA_BARCELONA_HOY);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent nuevoIntent;
		
		switch (v.getId()) {
		
		case R.id.viewFlipperCarrousellInicio:
		case R.id.layoutItemTodas:
			// BVInicioActivity reads the family from temporary config. Finishing here means Back
			// does not return to this screen.
			atlActivityUtil.setIntConfigValue("FAMILIA", BVConstants.ID_FANILIA_BARCELONA_AYER, AtlConstants.CONFIG_TEMP);
			nuevoIntent = new Intent(this,BVInicioActivity.class);
			startActivity(nuevoIntent);
			finish();
			break;
			
		case R.id.viewFlipperCarrousellInicioHoy:	
		case R.id.layoutItemTodasHoy:
			atlActivityUtil.setIntConfigValue("FAMILIA", BVConstants.ID_FANILIA_BARCELONA_HOY, AtlConstants.CONFIG_TEMP);
			nuevoIntent = new Intent(this,BVInicioActivity.class);
			startActivity(nuevoIntent);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Metodo que carga el aspecto de la barra de Titulo, cargamos cada Label con el Tipo de Letra
	 * que hemos definido para los Titulos
	 * 
	 * @return boolean, de si es true o false dependiendo si todo ha ido correctamente a nivel de UI 
	 */
	private boolean cargaBarraTitulo(){
		// Any exception, such as a missing view or font asset, is caught and gives false;
		// cargarControles ignores the result.
		boolean accionRealizadaCorrectamente=false;
		TextView textMain;
		try {
			textMain = (TextView) findViewById(R.id.textobarra);
			Typeface typeFace = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Bd.otf");
			textMain.setTypeface(typeFace);
			
			textMain = (TextView) findViewById(R.id.textobcn);
			typeFace = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Bd.otf");
			textMain.setTypeface(typeFace);
			
			textMain = (TextView) findViewById(R.id.textocat);
			typeFace = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Bd.otf");
			textMain.setTypeface(typeFace);
			
			accionRealizadaCorrectamente = true;
		} catch (Exception e) {
			e.printStackTrace();
			accionRealizadaCorrectamente = false;
		}
		return accionRealizadaCorrectamente;
	}
	
	/* (non-Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any preference change closes this activity.
		finish();
	}
	
	

	/**
	 * AsyncTask que obtiene los internos de una familia y lanza la carga de sus imagenes en el carrusel
	 */
	private class RellenarCarruselBackground extends AsyncTask<Integer, Float, Integer>{
		
		private ViewFlipper viewFlipper;
		private Integer idfam;
		private List<BVInternoModel> arrayEntrada;
		/**
		 * doInBackground returns these field objects themselves, so the == in onPostExecute
		 * compares the same Integer instance.
		 */
		private final Integer ERROR_NINGUNO = 0;
		private final Integer ERROR = 1;
		
		public RellenarCarruselBackground(ViewFlipper vf) {
			viewFlipper = vf;
		}
		
		@Override
		protected Integer doInBackground(Integer... idFamilias) {
			// Only the first id passed to execute is used.
			idfam = idFamilias[0];
			
			try{
				// Any exception becomes ERROR; onPostExecute then shows a dialog that closes the
				// activity.
				arrayEntrada=bVHttpUtil.getInternos(idfam.toString());
			}catch (Exception e) {
				return ERROR;
			}				
			return ERROR_NINGUNO;
		}
		
		@Override
		protected void onPostExecute(Integer error) {
			
			if (error == ERROR_NINGUNO) {
				// AtlMathUtil.arrayRandomOrder is applied to this array copy, and that copy is
				// what the image task receives.
				BVInternoModel[] array = new BVInternoModel[0];
				
				array = arrayEntrada.toArray(array);	
				AtlMathUtil.arrayRandomOrder(array);	
				
				if (arrayEntrada == null || arrayEntrada.isEmpty()) {
					// The counter belongs to the activity, so empty answers for either family add
					// to the same total.
					contadorFallosInternet++;
					
					// Example: a toast appears at the 50th, 100th, and so on up to the 300th empty
					// answer, and each of those still retries. At the 301st the count is above
					// 300, so the dialog appears and no further retry is started.
					if((contadorFallosInternet % 50) == 0)
					{
						Toast.makeText(BVPreInicioActivity.this, R.string.BVSplashActivity_dialogErrorImagenes, Toast.LENGTH_LONG).show();
					}
					
					if (contadorFallosInternet > 300){
						AlertDialog.Builder builder = new AlertDialog.Builder(BVPreInicioActivity.this);
						builder.setTitle(getString(R.string.BVInternetRequired_title));
						builder.setMessage(getString(R.string.BVInternetRequired_info));
						builder.setCancelable(false);
						builder.setPositiveButton(getString(R.string.BVInternetRequired_ok), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int id) {
								BVPreInicioActivity.this.finish();
							}
						});
						alertDialogInternet = builder.create();
						alertDialogInternet.show();
						
					} else {
						//volvemos a intentarlo
						new RellenarCarruselBackground(viewFlipper).execute(idfam);
					}
				} else {
					// idfam is passed on so the image task knows which bitmap list to fill.
					new CargarImagenesCarruselBackground(viewFlipper, idfam).execute(array);	
				}
				
			} else {
				String msgError =  getString(R.string.splash_intente);
				// A failed HTTP call shows a message that cannot be cancelled; its OK button
				// closes the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BVPreInicioActivity.this, android.R.style.Theme_Holo_Light_Dialog));
    			builder.setMessage(getString(R.string.splash_intente))
    			.setCancelable(false)
    			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.dismiss();
    					BVPreInicioActivity.this.finish();
    				}
    			}).show();
			}
		}
	}

	
	/**
	 * AsyncTask que carga las imagenes de la parte trasera del Inicio
	 */
	private class CargarImagenesCarruselBackground extends AsyncTask<BVInternoModel, Float, Integer>{

		private ViewFlipper viewFlipper;
		private Integer idfam;
		
		public CargarImagenesCarruselBackground(ViewFlipper vf, Integer idf) {
			viewFlipper = vf;
			idfam = idf;
		}
		
		@Override
		protected Integer doInBackground(BVInternoModel... internos) {
			
			// Runs on a worker thread. Views are inflated here but attached to the flipper only
			// through runOnUiThread.
			if (internos != null && internos.length > 0) {
				LayoutInflater li = getLayoutInflater();
				int fallos = 0;
				
				// Queue of photo names; every pass of the loop tries the name at the head.
				ArrayList<String> fotosPendientes = new ArrayList<String>();
				
				for (int j = 0; j < internos.length; j++) {
					fotosPendientes.add(internos[j].getFoto());
				}
				
				while(!fotosPendientes.isEmpty()){
				
					// Receives the full URL and a retry count; null means this photo could not be
					// obtained.
					Bitmap bitmap = atlFileUtil.obtenerImagenCacheada(BVConstants.URL_FOTOCARRUSELINTERIOR +  fotosPendientes.get(0), BVConstants.NUM_REINTENTOS_FOTO);
					
					Log.d("Foto","Internos: " + BVConstants.URL_FOTOCARRUSELINTERIOR +  fotosPendientes.get(0));
					
					if (bitmap != null) {
					
						fotosPendientes.remove(0);
								
						final LinearLayout linearLayout = (LinearLayout) li.inflate(R.layout.splash_single, null);
						ImageView imageView = (ImageView) linearLayout.findViewById(R.id.imgTest);
						imageView.setImageBitmap(bitmap);
						
						runOnUiThread(new Runnable() {
							@Override
							public void run(){
								viewFlipper.addView(linearLayout);
						}});
							
						// Any id other than AYER adds to the HOY list.
						if(idfam.equals(new Integer(BVConstants.ID_FANILIA_BARCELONA_AYER))){
							bitmapsAyer.add(bitmap);
							// Checked after every added bitmap, so the dialog is hidden once the
							// first image of either carousel has loaded.
							if(bitmapsAyer.size()>=1||bitmapsHoy.size()>=1)atlProgressDialog.hide();
							// Example: the first bitmap becomes child 0. When the second is added
							// the size is 2, so the flipper shows the next child and starts
							// flipping every INTERVALO_CARROUSELL. With only one photo, flipping
							// never starts. The addView runnable is queued before this one, so the
							// second child already exists when showNext runs.
							if (bitmapsAyer.size() == 2) runOnUiThread(new Runnable() {
								@Override
								public void run() {
									viewFlipper.showNext();
									viewFlipper.setFlipInterval(BVConstants.INTERVALO_CARROUSELL);
									viewFlipper.startFlipping();
								}
							});	
						}else{
							bitmapsHoy.add(bitmap);
							if(bitmapsAyer.size()>=1||bitmapsHoy.size()>=1)atlProgressDialog.hide();
							if (bitmapsHoy.size() == 2) runOnUiThread(new Runnable() {
								@Override
								public void run() {
									viewFlipper.showNext();
									viewFlipper.setFlipInterval(BVConstants.INTERVALO_CARROUSELL);
									viewFlipper.startFlipping();
								}
							});	
						}
						
					} else {
						// fallos counts failures across all photos. Failures 1 to 19 move the
						// failed name to the back of the queue, so the other photos are tried
						// first. From the 20th failure on, each failed name is dropped. Because of
						// this every photo is eventually removed and the loop ends.
						fallos ++;
						//movemos el elemento de la lista para que siga por la otra imagen
						String aux = fotosPendientes.get(0);
						fotosPendientes.remove(0);
						if(fallos<20) fotosPendientes.add(aux);
					}
					
				}
				
			}
			
			return null;
		}
	}


}
