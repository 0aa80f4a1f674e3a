package cat.barcelonavisual.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cat.barcelonavisual.R;
import cat.barcelonavisual.adapters.BVRSSListAdapter;
import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.models.BVRssItem;
import cat.barcelonavisual.utils.BVTracking;

import es.selmeria.libraries.activities.AtlActivity;

import java.util.ArrayList;

/**
 * @Class - BVRSSActivity
 *          <p>
 *          Clase que extiende de AtlActivity implementando View.OnClickListener
 *          , SharedPreferences.OnSharedPreferenceChangeListener que carga
 *          todos los elementos del layout (controles) en el OnCreate y
 *          muestra la lista de noticias del RSS
 *          </p>
 */
public class BVRSSActivity extends AtlActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener {
	
	ListView listview;
	
	String feedUrl = "";
	ImageView buttonHome;
	TableLayout rssTable = null;
	public static BVRssItem selectedRssItem = null;
	ArrayList<BVRssItem> rssItems = new ArrayList<BVRssItem>();
	ProgressDialog progressDialog;
	AlertDialog alertDialog;
	ProgressThread progressThread;
	BVRSSListAdapter m_adapter = null;
	static final int PROGRESS_DIALOG = 0;
	
	/**
	 * Built as a field, so it belongs to the main thread. Each message closes the loading dialog,
	 * marks the thread done and refreshes the list.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int cargarList = msg.getData().getInt("cargarList");
			if(cargarList==1){
			}
	        // removeDialog discards the cached dialog. The next showDialog therefore calls
	        // onCreateDialog again, which starts a new loading thread.
	        removeDialog(PROGRESS_DIALOG);
	        progressThread.setState(ProgressThread.STATE_DONE);
	        m_adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.rss_workspace);
		cargaBarraTitulo();
		cargarControles();
		
		BVTracking.sendTag(this,"RSS - Show View");
	}

	/**
	 * Metodo que se ejecuta al cargar la Activity, comprobaremos si tienes o no conexión a Internet
	 * 
	 * @see android.net.ConnectivityManager  
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if(!atlActivityUtil.isConectadoInternet()){
			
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
			if (alertDialog != null) alertDialog.dismiss();
			alertDialog = builder.create();
			alertDialog.show();
		} else {
			// This runs on every resume with a connection, so the feed is reloaded each time the
			// screen returns to the front.
			showDialog(PROGRESS_DIALOG);
		}
	}

	@Override
	protected void onDestroy() {
		if (alertDialog != null) alertDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Metodo para cargar los diferentes valores por defecto de todos los
	 * controles del layout
	 */
	private void cargarControles() {
		
		listview = (ListView) findViewById(R.id.lvRss);
		buttonHome = (ImageView) findViewById(R.id.buttonHome);
		buttonHome.setOnClickListener(this);
		
		// The feed depends on IDIOMA: "es" and "en" have their own feeds, and any other value gets
		// the Catalan one.
		if (BVConstants.IDIOMA.equals("es")) {
			feedUrl = BVConstants.RSS_URL_ES;

		} else if (BVConstants.IDIOMA.equals("en")) {
			feedUrl = BVConstants.RSS_URL_EN;
			
		} else { // Catalán
			feedUrl = BVConstants.RSS_URL_CA;
		}

		m_adapter = new BVRSSListAdapter(
		        this, 
		        R.layout.lista_rss, 
		        rssItems,
		        (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		listview.setAdapter(m_adapter);
		listview.setOnItemClickListener(this);

	}
	/**
	 * Metodo que limpiará el array de RssItems, los eliminará y cargará de
	 * nuevo con los datos del RSS
	 */
	private void refressRssList() {
		
		// Runs on the loader thread. The list the adapter holds is cleared, refilled and notified on
		// the main thread, and a null or empty result leaves the list empty.
		final ArrayList<BVRssItem> newItems = BVRssItem.getRssItems(feedUrl);
		runOnUiThread(new Runnable() { public void run() {
			rssItems.clear();
			
			if (newItems != null && newItems.size() > 0) {
				rssItems.addAll(newItems);
			}
			m_adapter.notifyDataSetChanged();
		}});

	}
	
	/**
	 * Metodo que carga el aspecto de la barra de Titulo, cargamos cada Label con el Tipo de Letra
	 * que hemos definido para los Titulos
	 * 
	 * @return boolean, de si es true o false dependiendo si todo ha ido correctamente a nivel de UI 
	 */
	private boolean cargaBarraTitulo(){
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

	/**
	 * Metodo OnSharedPreferenceChanged de la Interfaz que implementa la
	 * Preferencia de Sharedpreferences.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		finish();
	}

	/*
	 * *********************************************************************
	 * --- OnClick methods ---
	 * *********************************************************************
	 */

	/**
	 * Metodo OnClick de la Interfaz que implementa el evento Click para
	 * cualquier control que tenga asignado un Listener con el evento que
	 * controlaremos los diferentes events de los controles del layout que
	 * organizaremos mediante un Switch
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonHome:
			// Home just closes this screen and returns to the previous one in the stack.
			finish();
			break;
		}
	}
	
	/**
	 * Metodo que abre en el navegador el enlace del Rss pulsado en la lista
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		BVRssItem rssItem = (BVRssItem) parent.getItemAtPosition(position);
		try {
			// A missing or bad link throws and shows the toast. In that case no tracking tag is
			// sent.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(rssItem.getLink().toString()));
			startActivity(i);
			//Action tracking
			BVTracking.sendTag(this,"RSS - Action - Click Item");
		} catch (Exception e) {
			Toast.makeText(this, "Error lanzando web: ", Toast.LENGTH_LONG).show();
		}

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG:
			// Loading is tied to dialog creation. The thread starts here and its message closes
			// this same dialog.
			progressDialog = new ProgressDialog(BVRSSActivity.this);
			progressDialog.setMessage(getString(R.string.BVRSSActivity_dialogLoading));
			
			progressThread = new ProgressThread(handler);
			progressThread.start();
			
			return progressDialog;
		default:
			return null;
		}
	}
	
	/**
	 * Hilo que carga el RSS y avisa al Handler del hilo principal
	 */
	private class ProgressThread extends Thread {
		
		// Class constants defining state of the thread
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;
		
		Handler mHandler;
		// Set current state of thread (use state=ProgressThread.STATE_DONE to
		// stop thread)
		int mState;
		int total;
		
		// Constructor with an argument that specifies Handler on main thread
		// to which messages will be sent by this thread.
		ProgressThread(Handler h) {
			mHandler = h;
		}
		
		// Loads the RSS on this thread and sends a message to the Handler on the
		// main UI thread so that it refreshes the list.
		@Override
		public void run() {
			mState = STATE_RUNNING;   
			total = 0;
			// The body runs once, because mState is set to STATE_DONE at its end. total is
			// therefore 1, and "cargarList" is always sent as 1.
			while(mState == STATE_RUNNING){
				// lamada RSS
				total++;
				refressRssList();
				// Send message to the Handler on UI thread so that it can update the UI
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				if(total > 50){
					b.putInt("cargarList", 0);
				} else {
					b.putInt("cargarList", 1);
				}
				
				msg.setData(b);
				mHandler.sendMessage(msg);
				// Set mState to STATE_DONE to finish while(true) loop and stop thread
				// when appropriate.
				mState = STATE_DONE;
			}
		}
		
		/*
		 * sets the current state for the thread, used to stop the thread
		 */
		public void setState(int state) {
			mState = state;
		}
	}
	
}
