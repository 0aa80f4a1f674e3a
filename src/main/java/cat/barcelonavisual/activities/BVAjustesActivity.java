/*
 * A settings screen that applies the saved interface language and lets the user change it, contact
 * by email, recommend the app or open a web page. On creation it reads "Idioma" from the
 * "IdiomaPrefs" preferences, makes it the default locale and the base resources' locale, then
 * marks the matching entry of the language arrays and shows the app version. Picking a new
 * language repeats that locale update, saves the choice, sets a RESTART flag in the temporary
 * config and closes the screen. The other rows start outside activities through intents.
 */
package cat.barcelonavisual.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cat.barcelonavisual.R;
import cat.barcelonavisual.adapters.BVAdapterSingleChoize;
import cat.barcelonavisual.adapters.BVItemSingleChoize;
import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.utils.BVTracking;

import es.selmeria.libraries.activities.AtlActivity;
import es.selmeria.libraries.constants.AtlConstants;
import es.selmeria.libraries.utils.Log;

import java.util.ArrayList;
import java.util.Locale;

public class BVAjustesActivity extends AtlActivity implements View.OnClickListener {

	LinearLayout idioma, contacta, recomienda,visita;
	TextView tvVersion, idiomaSel;
	ImageView buttonHome;
	ProgressDialog progressDialog;
	static final int PROGRESS_DIALOG = 0;
	String[] itemsIdiomas = null;
	String[] valuesIdiomas = null;
	
	/**
	 * Index into valuesIdiomas and itemsIdiomas of the current language; it stays -1 until
	 * cargarControles finds a value equal to BVConstants.IDIOMA.
	 */
	private int idIdiomaSeleccionado = -1;
	
	/**
	 * The last language dialog built by dialogIdioma; it is replaced each time the dialog is
	 * opened.
	 */
	private AlertDialog alert;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android refuses the call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.setContentView(R.layout.ajustes_workspace);
		cargarControles();
        BVTracking.sendTag(this, "Settings - Show View");
	}

	private void cargarControles() {
		idioma = (LinearLayout) findViewById(R.id.idioma);
		idiomaSel= (TextView) findViewById(R.id.tvIdiomaSel);
		
		contacta = (LinearLayout) findViewById(R.id.contacta);
		recomienda = (LinearLayout) findViewById(R.id.recomienda);
		visita = (LinearLayout) findViewById(R.id.visita);
		
		tvVersion = (TextView) findViewById(R.id.tvVersion);

		buttonHome = (ImageView) findViewById(R.id.buttonHome);

		idioma.setOnClickListener(this);
		
		contacta.setOnClickListener(this);
		recomienda.setOnClickListener(this);
		visita.setOnClickListener(this);

		buttonHome.setOnClickListener(this);
		
		// Applies the font before the language is resolved; it only touches typefaces, so the
		// order does not affect the texts set below.
		cargaBarraTitulo();
		
		//Comprobamos el idioma
		
		
		SharedPreferences idiomaPreferencias = getSharedPreferences("IdiomaPrefs", MODE_PRIVATE);
    	// With no saved choice the screen falls back to "ca".
    	String languageToLoad= 	idiomaPreferencias.getString("Idioma", "ca");
        // The value is also stored in the static BVConstants.IDIOMA, so other code reading that
        // field sees the same language.
        BVConstants.IDIOMA = languageToLoad;
        
        Locale locale = new Locale(languageToLoad); 
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        
        //Buscamos los idiomas
        itemsIdiomas = getResources().getStringArray(R.array.idiomas_options);
		valuesIdiomas = getResources().getStringArray(R.array.idiomas_values);
		// There is no break, so if the values array held the same code twice, the last matching
		// position would win.
		for(int i=0;i<valuesIdiomas.length;i++)
			 if(BVConstants.IDIOMA.equals(valuesIdiomas[i])) {
				 this.idIdiomaSeleccionado = i;
				 idiomaSel.setText(itemsIdiomas[i]);
			 }
		 
		// información version
        	try {
	        	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	            
	        	// Shows name and code together, e.g. versionName "1.2" and versionCode 5 give "1.2
	        	// (5)".
	        	tvVersion.setText(pInfo.versionName+" ("+pInfo.versionCode+")");
        	} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		
        
	}
	
	@Override
	public void onClick(View v) {
		// Views whose id is not listed here are ignored.
		switch (v.getId()) {
		
			case R.id.buttonHome:
				finish();
				break;
			case R.id.idioma:
				dialogIdioma();
				break;
			case R.id.contacta:
				BVTracking.sendTag(this, "Settings - Action - Contact");
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
		        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {this.getString(R.string.BVAjustesActivity_contactar_email_destino)});
		        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.BVAjustesActivity_contactar_email_asunto));
		        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.getString(R.string.BVAjustesActivity_contactar_email_cuerpo));
		 
				// A chooser is used so the user picks the mail app each time.
				startActivity(Intent.createChooser(emailIntent, this.getString(R.string.BVAjustesActivity_contactar_email_titulo_selector)));
				break;
			case R.id.recomienda:
				BVTracking.sendTag(this, "Settings - Action - Share");
				Intent emailIntent2 = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent2.setType("plain/text");
			    emailIntent2.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {""});
			    emailIntent2.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.BVAjustesActivity_recomendar_email_asunto));
			    emailIntent2.putExtra(android.content.Intent.EXTRA_TEXT, this.getString(R.string.BVAjustesActivity_recomendar_email_cuerpo));

					startActivity(Intent.createChooser(emailIntent2, this.getString(R.string.BVAjustesActivity_recomendar_email_titulo_selector)));
				break;
			case R.id.visita:	
				BVTracking.sendTag(this, "Settings - Action - View Web");
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(this.getString(R.string.BVAjustesActivity_web_bcnmovil)));
				    startActivity(intent);
				}catch (Exception e) {
					Toast.makeText(this, "Error lanzando web: "+getString(R.string.BVAjustesActivity_web_bcnmovil), Toast.LENGTH_LONG).show();
				}	
				break;
		}
	}
	
	private void dialogIdioma(){
		final ArrayList<BVItemSingleChoize> items=new ArrayList<BVItemSingleChoize>();
		// Reads the index found in cargarControles, so this dialog relies on the saved language
		// having matched an entry of idiomas_values.
		String idioma =valuesIdiomas[idIdiomaSeleccionado];
    	boolean ca=false;
    	boolean es=false;
    	boolean en=false;
    	if(idioma.equalsIgnoreCase("ca")){ 
    		Log.v("IDIMA PREVIO","catalan");
    		ca=true;
    	}else if(idioma.equalsIgnoreCase("es")){
    		Log.v("IDIMA PREVIO","espanyol");
    		es=true;
    	}else{
    		Log.v("IDIMA PREVIO","ingles");
    		en=true;
    	}
    	BVItemSingleChoize itemChoise;
		// The rows are fixed as positions 0, 1 and 2 checked for es, ca and en, so the arrays are
		// expected to list the languages in that order; e.g. a saved "ca" checks the second row.
		itemChoise = new BVItemSingleChoize(itemsIdiomas[0], es);
		items.add(itemChoise);
		itemChoise = new BVItemSingleChoize(itemsIdiomas[1], ca);
		items.add(itemChoise);
		itemChoise = new BVItemSingleChoize(itemsIdiomas[2], en);
		items.add(itemChoise);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		BVAdapterSingleChoize adapterForDialog = new BVAdapterSingleChoize(this, R.layout.item_single_choice, items, inflater);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.BVAjustesActivity_selecion_titulo_idioma));
		
		builder.setAdapter(adapterForDialog, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	Log.v("---","-->"+getResources().getStringArray(R.array.idiomas_values)[item]);
		        // The clicked position is mapped back through idiomas_values, so the adapter rows
		        // must follow that array's order.
		        cambiarIdioma(getResources().getStringArray(R.array.idiomas_values)[item]);
		        dialog.cancel();
		        //registro idioma
		        BVTracking.sendTag(BVAjustesActivity.this,
		       		 "Settings - Action - Change Language: "+getResources().getStringArray(R.array.idiomas_values)[item]);
		    }
		});
		
		alert = builder.create();
		alert.show();
	}
	
	/**
	 * Applies the language at once to the default locale and the base resources, then persists it;
	 * commit writes synchronously before the screen finishes.
	 */
	public void cambiarIdioma(String idIdioma) {

        String languageToLoad = idIdioma;
        Locale locale = new Locale(languageToLoad); 
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        BVConstants.IDIOMA=idIdioma;
        
        SharedPreferences idiomaPreferencias = getSharedPreferences("IdiomaPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = idiomaPreferencias.edit();
        editor.putString("Idioma", idIdioma);
        editor.commit();
        
        // Sets RESTART in the temporary config and then finishes instead of reloading this
        // screen's texts.
        this.atlActivityUtil.setBooleanConfigValue("RESTART", true, AtlConstants.CONFIG_TEMP);
        this.finish();
        
        
	}
	
	/**
	 * Sets the same bundled bold font on the three title views; if the asset cannot be loaded or a
	 * view is missing, the exception leaves the remaining views unchanged and the method returns
	 * false.
	 */
	private boolean cargaBarraTitulo(){
		
		boolean correcto=true;
		
		try{
			
			TextView tv = (TextView) findViewById(R.id.textobarra);
			Typeface face=Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Bd.otf"); 
			tv.setTypeface(face);
			
			TextView tvbcn = (TextView) findViewById(R.id.textobcn);
			Typeface facebcn=Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Bd.otf"); 
			tvbcn.setTypeface(facebcn);
			
			TextView tvcat = (TextView) findViewById(R.id.textocat);
			Typeface facecat=Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Bd.otf"); 
			tvcat.setTypeface(facecat);
			
		}catch(Exception e){
			e.printStackTrace();
			correcto=false;
		}
		
		return correcto;
		
	}

}
