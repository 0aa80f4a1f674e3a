/*
 * Screen that posts a tweet through TwitterManager. It shows either a login web view or a composer
 * prefilled with the intent's foto extra. A non-empty userId saved in LGPrefsFile opens the
 * composer first; otherwise login starts at once. The static selfStatic and webview let
 * mostrarPostear and cerrar act on the latest instance from outside, so both need onCreate to have
 * run.
 */
package cat.barcelonavisual.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cat.barcelonavisual.R;

import es.selmeria.libraries.twitter.TwitterManager;

public class MainTwitter extends Activity{
	/**
	 * Set in onCreate to the newest instance; the static methods use it.
	 */
	private static MainTwitter selfStatic;
	private MainTwitter self;
	private AlertDialog alert;
	private TwitterManager TM;
	private Button tweet;
	private EditText texto;
	private RelativeLayout contenedortweet;
	/**
	 * Static so mostrarPostear can reach it; it is also handed to TwitterManager for the login
	 * page.
	 */
	public static WebView webview;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.twitter); 
		webview  = (WebView) findViewById(R.id.webview);
		
		tweet = (Button)findViewById(R.id.tweet_button);
		texto = (EditText)findViewById(R.id.tweet_texto);
		
		Bundle extras = getIntent().getExtras();
		// extras is used without a null check, so the launching intent must carry extras; foto
		// becomes the starting tweet text.
		String twitterLinkAndroid = extras.getString("foto");
		
		texto.setText(twitterLinkAndroid);
		
		contenedortweet = (RelativeLayout)findViewById(R.id.tweet);
		
		
		self = this;
		selfStatic = this;
		
		/// PARA POSTEAR
 		TM = new TwitterManager(this, MainTwitter.class, webview);

  		tweet.setOnClickListener(new View.OnClickListener() {
 			
			@Override
			public void onClick(View v) {
				
				// When logged in, the text is posted and the confirmation shows right away;
				// otherwise the composer is hidden and the login page is loaded.
				if (TM.estaConectado()){ 
					TM.publicarTweet(texto.getText().toString());
					
					showAlertInternet("Tweet","Your tweet has been published.");
				} else {
					contenedortweet.setVisibility(View.GONE);
					webview.setVisibility(View.VISIBLE);
					TM.Conectar();
				}
			}
		}); 
		
		// RECUPERAMOS LO GUARDADO ANTERIORMENTE
		SharedPreferences pc =  getSharedPreferences("LGPrefsFile", MODE_PRIVATE);
		// An empty string, the default when the key is missing, means no stored login.
		String consiguelo =pc.getString("userId", "");
		
		// SI NO HAY NADA
		if (consiguelo.equals("")){
			webview.setVisibility(View.VISIBLE);
			TM.Conectar();
		} else {
			mostrarPostear();
		}
	}
	
	
	/**
	 * Hides the login web view and shows the composer (the tweet button hides it before a login) on
	 * the UI thread, so it can be called from any thread.
	 */
	public static void mostrarPostear() {
		   
		selfStatic.runOnUiThread(new Runnable() { 
	    	public void run() { 
			   webview.setVisibility(View.GONE);
			   selfStatic.contenedortweet.setVisibility(View.VISIBLE);
	    	} 
	    });
	 }
	
	 private void showAlertInternet(String titulo, String error){
			AlertDialog.Builder builder = new AlertDialog.Builder(self);
			builder.setTitle(titulo);
			builder.setMessage(error);
			builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item ) {
					alert.dismiss();
					// Closing the dialog also closes this screen.
					self.finish();
					finish();
				}
			});
			alert = builder.create();
			alert.show();

		}
	 /**
	  * Finishes whichever instance onCreate stored last.
	  */
	 public static void cerrar(){
		 selfStatic.finish();
	 }
}
