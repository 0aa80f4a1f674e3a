/*
 * Splash screen that checks the connection, may show a one-time download notice, fetches the cover
 * entries and plays their photos in a carousel that opens the start screen when tapped. onCreate
 * sets up the carousel and dialogs, then starts CargarDatosBackground either at once or from the
 * notice's OK button. That task's onPostExecute shuffles the entries, puts cached photos first and
 * hands them to CargarImagenBackground. The image task loads bitmaps off the UI thread and adds
 * each one to the flipper through runOnUiThread. onStart applies the saved language, or one
 * derived from the device language, on every start.
 */
package cat.barcelonavisual.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cat.barcelonavisual.R;
import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.models.BVPortadaModel;
import cat.barcelonavisual.utils.BVHttpUtil;
import cat.barcelonavisual.utils.BVTracking;

import com.crashlytics.android.Crashlytics;

import es.selmeria.libraries.activities.AtlActivity;
import es.selmeria.libraries.constants.AtlConstants;
import es.selmeria.libraries.utils.AtlFileUtil;
import es.selmeria.libraries.utils.AtlMathUtil;
import es.selmeria.libraries.utils.Log;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BVSplashActivity extends AtlActivity implements View.OnClickListener{

	/**
	 * Kept so onDestroy can dismiss it; null when a connection was found in onCreate.
	 */
	private AlertDialog alertDialogInternet;
	/**
	 * Created only when AVISO_5 has not been stored yet; otherwise stays null.
	 */
	private AlertDialog alertDialogAviso;
	private AtlFileUtil atlFileUtil;
	private BVHttpUtil bVHttpUtil;

	/**
	 * Every bitmap shown in the carousel, kept so onDestroy can recycle them.
	 */
	private List<Bitmap> bitmaps;
	private ViewFlipper viewFlipperCarrousell ;
	/**
	 * Set when the cover list arrives, so onDestroy can cancel it; null before that.
	 */
	private CargarImagenBackground cargarImagenBackground;
	/**
	 * Counts fetches repeated because the cover list came back empty; checked against 20 in
	 * onPostExecute.
	 */
	private int reintentosPortadas;

	/**
	 * Used as both the preference key and its stored value; if the key is present, the notice is
	 * skipped on later launches.
	 */
	private static final String AVISO_5="AVISO_5";


	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		// Cargamos constantes para determinar la familia actual.
		atlActivityUtil.setIntConfigValue("FAMILIA", BVConstants.ID_FANILIA_BARCELONA_HOY, AtlConstants.CONFIG_TEMP);
		
		setContentView(R.layout.splash_workspace);

		cargaBarraTitulo();

		viewFlipperCarrousell = (ViewFlipper)findViewById(R.id.viewFlipperCarrousell);
		// Stays hidden until the image task has added its third photo, or has ended.
		viewFlipperCarrousell.setVisibility(View.INVISIBLE);

		Animation animationFlipIn = AnimationUtils.loadAnimation(this, R.anim.flipin);
		Animation animationFlipOut = AnimationUtils.loadAnimation(this,R.anim.flipout);

		viewFlipperCarrousell.setInAnimation(animationFlipIn);
		viewFlipperCarrousell.setOutAnimation(animationFlipOut);

		viewFlipperCarrousell.setOnClickListener(this);
		atlFileUtil = new AtlFileUtil(BVConstants.PATH_FOTOS, BVConstants.URL_FOTO);
		bVHttpUtil = new BVHttpUtil();

		// Synchronized because the image task appends from its background thread while onDestroy
		// iterates it on the UI thread inside a synchronized block.
		bitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());
		// With no connection the user can only leave: the dialog cannot be cancelled and its
		// button finishes the activity, yet the rest of onCreate still runs.
		if(!atlActivityUtil.isConectadoInternet()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.BVInternetRequired_title));
			builder.setMessage(getString(R.string.BVInternetRequired_info_exit));
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.BVInternetRequired_ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});

			alertDialogInternet = builder.create();
			alertDialogInternet.show();
		}


		/****** AvisoDescargas *****/
		SharedPreferences prefs = getSharedPreferences("cat.barcelonavisual", Context.MODE_PRIVATE);
		// null means the notice was never turned off, so it is shown and the cover fetch waits for
		// its OK button.
		String avisoDescargaCinco=prefs.getString(AVISO_5, null);

		if (avisoDescargaCinco==null){

			View checkBoxView = View.inflate(this, R.layout.descargar_dialog, null);
			final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);

			AlertDialog.Builder b =new AlertDialog.Builder(new  ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			alertDialogAviso = b.setMessage(R.string.splash_descarga_cinco)
			.setView(checkBoxView)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Only a ticked checkbox stores the key; OK without the tick shows the notice
					// again on the next launch.
					if (checkBox.isChecked()){
						SharedPreferences prefs = getSharedPreferences("cat.barcelonavisual", Context.MODE_PRIVATE);
						SharedPreferences.Editor prefsEdit = prefs.edit();
						prefsEdit.putString(AVISO_5, AVISO_5);
						prefsEdit.commit();
					}
					// On this path, loading starts only after the user closes the notice.
					new CargarDatosBackground().execute(0);
				}
			})

			.show();
		} else {
			new CargarDatosBackground().execute(0);
		}

		 // Stays empty if the package lookup throws; the start tag is then sent without a version.
		 String version = "";
		 try{
			 PackageManager manager = this.getPackageManager();
			 PackageInfo info = manager.getPackageInfo(
					    this.getPackageName(), 0);
			  version = info.versionName;
		 } catch (Exception e) {
			 
		 }
		 BVTracking.sendTag(this, "Start - App version "+version);

	}


	

	/**
	 * Stops the image task, recycles every carousel bitmap and dismisses the no-internet and
	 * download notice dialogs before the window goes away.
	 */
	protected void onDestroy(){	
		if (cargarImagenBackground!=null){
			// cancel(true) interrupts the task; its loop also checks isCancelled, so no further
			// photo is started.
			cargarImagenBackground.cancel(true);
		}
		if (bitmaps!=null){
			synchronized (bitmaps){
				for (Bitmap bitmap:bitmaps){
					bitmap.recycle();
				}
			}
		}	
		System.gc();
		if (alertDialogInternet!=null){
			alertDialogInternet.hide();
			alertDialogInternet.dismiss();
		}
		if (alertDialogAviso!=null){
			alertDialogAviso.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		Log.d("", "onClick");
		switch (v.getId()){
		// Tapping the carousel sets the other family value before opening the start screen;
		// finishing removes the splash from the back stack.
		case R.id.viewFlipperCarrousell:
			// Cargamos constantes para determinar la familia actual.
			atlActivityUtil.setIntConfigValue("FAMILIA", BVConstants.ID_FANILIA_BARCELONA_AYER, AtlConstants.CONFIG_TEMP);
			
			Intent intent = new Intent(this, BVInicioActivity.class);
			startActivity(intent);
			this.finish();	
			
			break;
		}
	}


	/**
	 * Fetches the cover list off the UI thread. portadas is written in doInBackground and read in
	 * onPostExecute, which AsyncTask runs afterwards.
	 */
	private class CargarDatosBackground extends AsyncTask<Integer, Float, Integer> {

		private final Integer ERROR_NINGUNO = 0;
		private final Integer ERROR = 1;
		private List<BVPortadaModel> portadas;


		@Override
		protected Integer doInBackground( Integer... useless) {
			try {
				// Any exception from the request becomes ERROR, which onPostExecute turns into a
				// dialog that closes the screen.
				portadas =bVHttpUtil.getPortadas();
			} catch (Exception e) {
				return ERROR;
			}
			return ERROR_NINGUNO;
		}

		protected void onPostExecute(Integer error) {
			// Once the user has closed the screen, nothing more is loaded or shown.
			if (isFinishing()) return;
			if (error == ERROR_NINGUNO) {
				// toArray allocates an array sized to the list; the shuffle then changes the
				// carousel order from launch to launch.
				BVPortadaModel array[] = new BVPortadaModel[0];
				array = portadas.toArray(array);
				AtlMathUtil.arrayRandomOrder(array);

				BVPortadaModel portadasCache[]=array;


				ArrayList<BVPortadaModel> arrayPortadasCache=new ArrayList<BVPortadaModel>(0);
				ArrayList<BVPortadaModel> arrayPortadasNoCache=new ArrayList<BVPortadaModel>(0);

				// Splits the shuffled entries by whether the carousel photo URL is already cached,
				// keeping the shuffled order within each group.
				for (int i = 0; i < portadasCache.length; i++) {

					if (atlFileUtil.isInCache(BVConstants.URL_FOTOCARRUSELPORTADA + portadasCache[i].getFoto())) {
						arrayPortadasCache.add(portadasCache[i]);
						Log.d("BVCache", portadasCache[i].getFoto() + " esta en cache");

					} else {
						arrayPortadasNoCache.add(portadasCache[i]);
						Log.d("BVCache", portadasCache[i].getFoto() + " no esta en cache");
					}
				}

				for (int i = 0; i < arrayPortadasCache.size(); i++) {
					Log.d("BVCache", "arrayPortadasCache="+arrayPortadasCache.get(i).getFoto());
				}

				// Cached entries go first so they can be shown without waiting for downloads:
				// shuffled A, B, C with only C cached becomes C, A, B.
				arrayPortadasCache.addAll(arrayPortadasNoCache);
				// array already has the list's length, so toArray writes the new order into it.
				array=arrayPortadasCache.toArray(array);
				portadasCache=array;

				Log.d("BVCache", "Nuevo orden");
				for (int i = 0; i < portadasCache.length; i++) {
					Log.d("BVCache", portadasCache[i].getFoto());
				}

				// An empty list triggers a fresh fetch instead of starting the image task, up to 20
				// times; then the image task starts with no photos.
				if ((portadas ==null || portadas .isEmpty()) && reintentosPortadas++ < 20){
					new CargarDatosBackground().execute(0);
				} else {
					cargarImagenBackground = new CargarImagenBackground();
					cargarImagenBackground.execute(array);
				}
				
				// The tap hint shows as soon as the list is handled, on the retry path too, before
				// any photo has loaded.
				TextView textToque = ((TextView)findViewById(R.id.textToque));
				textToque.setVisibility(View.VISIBLE);
				textToque.setText(R.string.splash_toque);
				
			} else {
				String mensaje = getString(R.string.splash_intente);
				AlertDialog.Builder builder =new AlertDialog.Builder(new  ContextThemeWrapper(BVSplashActivity.this, android.R.style.Theme_Holo_Light_Dialog));

				builder.setMessage(getString(R.string.splash_intente))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Finishing is the only way out of this dialog, since it cannot be
						// cancelled.
						BVSplashActivity.this.finish();
					}
				})
				.show();
			}
		}

	}

	/**
	 * Reads each photo from the cache or downloads it and adds one flipper page per bitmap; every
	 * path returns ERROR_NINGUNO.
	 */
	private class CargarImagenBackground extends AsyncTask<BVPortadaModel, Float, Integer> {
		private final Integer ERROR_NINGUNO = 0;
		private final Integer ERROR = 1;


		@Override
		protected Integer doInBackground(BVPortadaModel... portadas) {

			if (portadas != null && portadas.length > 0) {
				// Views inflated on this thread are detached; they are attached only inside
				// runOnUiThread.
				LayoutInflater li = getLayoutInflater();

				int fallos = 0;
				ArrayList<String> fotosPendientes = new  ArrayList<String>();

			
				for (int j = 0; j < portadas.length; j++) {
					fotosPendientes.add(portadas[j].getFoto()); 
				}


				// Works as a queue. Each pass tries the head name, and a failed name goes to the
				// back. Once 20 failures have happened in total across all photos, each further
				// failed name is dropped for good.
				while(!fotosPendientes.isEmpty() && !isCancelled()){
					final Bitmap bitmap = atlFileUtil.obtenerImagenCacheada(BVConstants.URL_FOTOCARRUSELPORTADA + fotosPendientes.get(0), BVConstants.NUM_REINTENTOS_FOTO, 1);

					if (bitmap != null) {

						fotosPendientes.remove(0);
						
						// Each bitmap gets its own page; the final locals let the UI-thread
						// Runnable reach them.
						final LinearLayout linearLayout = (LinearLayout) li.inflate(R.layout.splash_single, null);
						runOnUiThread( new Runnable() {	public void run() {
							ImageView imageView = (ImageView) linearLayout.findViewById(R.id.imgTest);
							imageView.setImageBitmap(bitmap);

							viewFlipperCarrousell.addView(linearLayout);
						}});

						// Counted as soon as the bitmap loads, before the posted Runnable has
						// necessarily added its page.
						bitmaps.add(bitmap);

						// This is true only at the third image. The carousel then appears and
						// flips every 5000 ms; with fewer than three photos it appears when the
						// task ends.
						if (bitmaps.size()!=1 && bitmaps.size()==3){
							runOnUiThread( new Runnable() {	public void run() {
								viewFlipperCarrousell.setVisibility(View.VISIBLE);
								viewFlipperCarrousell.setFlipInterval(BVConstants.INTERVALO_CARROUSELL);
								viewFlipperCarrousell.startFlipping();
							}});
						}

					} else {
						fallos++;
						String valor=fotosPendientes.get(0);
						fotosPendientes.remove(0);
						if (fallos<20){
							fotosPendientes.add(valor);
						}
					}
				}		
			}
			
			


			return ERROR_NINGUNO;


		}

		protected void onPostExecute(Integer error) {
			super.onPostExecute(error);
			// AsyncTask skips onPostExecute after a cancel, so this runs only after a full pass
			// over the queue.
			if (viewFlipperCarrousell.getVisibility() != View.VISIBLE) {
				viewFlipperCarrousell.setVisibility(View.VISIBLE);
				viewFlipperCarrousell.setFlipInterval(BVConstants.INTERVALO_CARROUSELL);
				viewFlipperCarrousell.startFlipping();
			}
			if (error != ERROR_NINGUNO) {
				String mensaje = getString(R.string.splash_intente);
				AlertDialog.Builder builder =new AlertDialog.Builder(new  ContextThemeWrapper(BVSplashActivity.this, android.R.style.Theme_Holo_Light_Dialog));

				builder.setMessage(getString(R.string.splash_intente))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						BVSplashActivity.this.finish();
					}
				})
				.show();

			}
		}



	}



	/**
	 * Sets the bold asset font on up to three title TextViews, skipping any the layout lacks;
	 * returns false if loading the font throws, leaving the remaining views unchanged.
	 */
	private boolean cargaBarraTitulo(){

		boolean exito = true;
		try {

			TextView tv = (TextView) findViewById(R.id.textobarra);
			Typeface face = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Bd.otf");

			if (tv != null) {
				tv.setTypeface(face);
			}


			TextView tvbcn = (TextView) findViewById(R.id.textobcn);
			Typeface facebcn = Typeface.createFromAsset(getAssets(),"HelveticaNeueLTStd-Bd.otf");

			if (tvbcn != null) {
				tvbcn.setTypeface(facebcn);
			}


			TextView tvcat = (TextView) findViewById(R.id.textocat);
			Typeface facecat = Typeface.createFromAsset(getAssets(),"HelveticaNeueLTStd-Bd.otf");

			if (tvcat != null) {
				tvcat.setTypeface(facecat);
			}

		} catch (Exception e) {
			e.printStackTrace();
			exito = false;
		}
		return exito;
	}
	
	
	/**
	 * Chooses the language on each start: the saved code if there is one; otherwise Catalan or
	 * Spanish when the device uses them, else English.
	 */
	@Override
	public void onStart() {	    
	    super.onStart(); 	   
	    // Cargar el idioma guardado
		String idiomaAnterior;
	    SharedPreferences prefs = getSharedPreferences("IdiomaPrefs", MODE_PRIVATE);
        idiomaAnterior = prefs.getString("Idioma", null);
        
        if (idiomaAnterior==null){
        	String AppLocale = Locale.getDefault().getLanguage();
        	int indiceIdioma = -1;
            // Only ca, es and en are mapped; en's index 3 and any other language, such as fr
            // giving -1, reach the default branch, which yields en.
            switch (AppLocale) {
                case "ca":
                    indiceIdioma = 0;
                    break;

                case "es":
                    indiceIdioma = 1;
                    break;

                case "en":
                    indiceIdioma = 3;
                    break;
            }
            
            switch (indiceIdioma) {
                case 0:
                    idiomaAnterior = "ca";
                    break;

                case 1:
                    idiomaAnterior = "es";
                    break;

                default:
                	idiomaAnterior = "en"; 
                    break;
            }       	
        }
        
        // Also runs when a saved code exists, reapplying it and storing it again.
        cambiarIdioma(idiomaAnterior);
	}
	
	/**
	 * Sets the JVM default Locale and updates the base context's resources so later string lookups
	 * use it. It then copies the code into BVConstants.IDIOMA and saves it under IdiomaPrefs. Text
	 * already set on views is not reloaded.
	 */
	public void cambiarIdioma(String idIdioma) {

        String languageToLoad = idIdioma;
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    
	    BVConstants.IDIOMA = idIdioma;
        SharedPreferences prefs = getSharedPreferences("IdiomaPrefs", MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putString("Idioma", idIdioma);
        prefsEdit.commit();

    }
	
	
}
