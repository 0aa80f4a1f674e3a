/*
 * Shows the photos of one group (all photos, the user's favourites, or a named group) as a grid, a
 * list or map markers, and opens BVZoomActivity for the photo the user picks. onCreate reads the
 * group from the intent, then cargarControles inflates the three views and starts
 * CargarDatosBackground for every group except favourites, which onResume reloads instead. The
 * task fetches photo records over HTTP, sets favourite and visited flags from the local database
 * and loads thumbnails into the shared itemsGaleria list. Back on the UI thread it binds that list
 * to both adapters and, once the map has loaded, to markers. onDestroy recycles the bitmaps held
 * by those items.
 */
package cat.barcelonavisual.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cat.barcelonavisual.R;
import cat.barcelonavisual.RA.ARviewer;
import cat.barcelonavisual.adapters.BVGalleryItemGridAdapter;
import cat.barcelonavisual.adapters.BVGalleryItemListAdapter;
import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.dialogs.BVProgressDialog;
import cat.barcelonavisual.models.BVDatxidxlangModel;
import cat.barcelonavisual.models.BVFotoModel;
import cat.barcelonavisual.models.BVFotoxgrModel;
import cat.barcelonavisual.models.BVGalleryItem;
import cat.barcelonavisual.utils.BVDataBaseUtil;
import cat.barcelonavisual.utils.BVHttpUtil;
import cat.barcelonavisual.utils.BVTracking;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.selmeria.libraries.constants.AtlConstants;
import es.selmeria.libraries.maps.AtlMapPoint;
import es.selmeria.libraries.utils.AtlFileUtil;
import es.selmeria.libraries.utils.AtlProgressDialog;
import es.selmeria.libraries.utils.ColorUtil;
import es.selmeria.libraries.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity implements OnClickListener for the toolbar buttons and OnItemClickListener for both
 * the grid and the list. Map state (mapa, supportMapFragment, setUpMapIfNeeded,
 * obtenerPosicionPropia) and the progressDialog and alert fields come from
 * AbstractBarcelonavisualMapaActivity.
 */
public class BVGalleryPreviewActivity extends AbstractBarcelonavisualMapaActivity  implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Loading dialog owned by CargarDatosBackground; a new one replaces the old one on each load,
	 * and onDestroy dismisses whichever is current.
	 */
	private BVProgressDialog atlProgressDialog;
	private AtlProgressDialog alertDialog;
	
	private GridView gridViewGallery;
	private ListView listViewGallery;
	private ViewFlipper viewFlipperGallery;
	
	private View vistaMosaico;
	private View vistaLista;
	private View vistaMapa;
	/**
	 * View to show on the next muestraVista call from onResume. It starts from the "VISTA" extra
	 * and is updated by the buttons and by onActivityResult.
	 */
	private int vistaActual;
	
	/**
	 * Loaded photos, shared by reference with both adapters, the map markers and the click
	 * handlers. Each load replaces it with a new list, so new adapters are built in onPostExecute
	 * rather than notified.
	 */
	private ArrayList<BVGalleryItem> itemsGaleria;	
	private BVGalleryItemGridAdapter itemsGridAdapter;
	private BVGalleryItemListAdapter itemsListAdapter;
	private BVHttpUtil bVHttpUtil;
	private BVDataBaseUtil bVDataBaseUtil;
	private AtlFileUtil atlFileUtil;
	private int idGrupo;
	private String nombreGrupo;
	private String colorGrupo;
	
	/**
	 * Request code used when starting ARviewer; onActivityResult does not check it.
	 */
	private final int ACTIVITY_RA_RESULT = 1;
	
	/**
	 * Negative group ids are markers for the two built-in groups. Any other id is passed to the
	 * server as a real group.
	 */
	private final int ID_GROUP_TODAS = -1;
	private final int ID_GROUP_FAVORITOS = -2;
	
	//controles
	private ImageView buttonHome;	
	private ImageView buttonAtras;
	private ImageView buttonDiapositivas;
	private ImageView buttonMosaico;
	private ImageView buttonList;
	private ImageView buttonMap;
	private ImageView buttonRA;
	private ImageView imgTituloAyer;
	private ImageView imgTituloHoy;
	private TextView fondoTitulo;	
	
	
	
	/**
	 * Set only by the map's loaded callback in setUpMap. Until then, painting points is deferred
	 * so that markers are not added to a map that is still loading.
	 */
	private boolean mapLoaded = false;
	List<AtlMapPoint> puntos;
	/**
	 * markers and itemsMarkers are parallel lists: index i in markers is the marker shown for
	 * itemsMarkers.get(i). The info-window click handler relies on this to find the photo to open.
	 */
	List<Marker> markers;
	List<BVGalleryItem> itemsMarkers;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
		
		// Runs before any resources are read, so the group name strings and the inflated layouts
		// use the chosen locale.
		cambiarIdioma(BVConstants.IDIOMA);
		
		mapLoaded = false;
		
		// Only stores the requested view; it is applied in onResume, after the views exist.
		vistaActual = getIntent().getIntExtra("VISTA", BVConstants.VISTA_LISTA);
		idGrupo = getIntent().getIntExtra("GROUP_ID", ID_GROUP_TODAS);
		Log.d("Grupos","idgrupo"+idGrupo);
		// The group name and colour must be set before cargarControles, because cargaDatos uses
		// both for the title bar and the load task uses idGrupo. For the two built-in groups the
		// values are fixed here: an ARGB colour string with alpha CC and a localized name. Other
		// groups take both values from the intent.
		if(idGrupo == ID_GROUP_TODAS){
			nombreGrupo = getResources().getString(R.string.BVInicioActivity_todas);
			colorGrupo = "#CC0d8ed1";
		}else if(idGrupo == ID_GROUP_FAVORITOS){
			nombreGrupo = getResources().getString(R.string.BVInicioActivity_favoritos);
			colorGrupo = "#CC2e2602";
		}else{
			nombreGrupo = getIntent().getStringExtra("GROUP_NAME");
			colorGrupo = getIntent().getStringExtra("GROUP_COLOR");
		}
		
		Log.d("Grupos","idgrupo"+idGrupo);
		Log.d("Grupos","nombreGrupo"+nombreGrupo);
		setContentView(R.layout.gallery_workspace);
		
		cargarControles();

		
		// The inherited progress dialog is shown and hidden at once. The listeners below make a
		// later cancel of that dialog finish the activity, while touches outside it are ignored.
		mostrarCargando(this);
		
		ocultarCargando();
		
		this.progressDialog.setCancelable(true);		
		this.progressDialog.setCanceledOnTouchOutside(false);		
		this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				
			}
			
		});
		
		
		// preguntar activar gps
		
		AlertDialog.Builder builderGps = new AlertDialog.Builder(this);
		builderGps.setTitle(R.string.mapa_confirm_gps_title)
		       .setMessage(R.string.mapa_confirm_gps_msg)
		       .setCancelable(false)
		       .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {           
		           public void onClick(DialogInterface dialog, int id) {
		        	   showGpsOptions();
		           }
		       });
		
		builderGps.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {           
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	       });


		// "Never" stores a flag in the GpsPreferences file so that later code can skip the GPS
		// prompt. The dialog is then cancelled like the plain cancel button.
		builderGps.setNeutralButton(R.string.mapa_gps_nunca, new DialogInterface.OnClickListener() {           
	           public void onClick(DialogInterface dialog, int id) {
	        	    SharedPreferences prefs = getSharedPreferences("GpsPreferences",MODE_PRIVATE);
	        	    SharedPreferences.Editor prefsEdit = prefs.edit();
	        	    
	        	    prefsEdit.putString("NO_PEDIR_GPS", "NO_PEDIR_GPS");
	        	    prefsEdit.commit();
	        	    
	        	    dialog.cancel();
	           }
	       });

		
		// The GPS dialog is only built here and kept in the inherited alert field.
		alert = builderGps.create();

		/* MAPA */
		
		 supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);

		/* FIN MAPA */
		
		
		
		BVTracking.sendTag(this, "Gallery - Open View");
		

		
	}
	
	
	
	@Override
	public void onResume(){
		super.onResume();
	
		// A true "HOME" flag in the temporary config means the user asked to return home. The flag
		// is reset before finishing, so a later resume of this activity does not finish again.
		boolean resultado = atlActivityUtil.getBooleanConfigValue("HOME", AtlConstants.CONFIG_TEMP);
		if (resultado) {
			atlActivityUtil.setBooleanConfigValue("HOME", false, AtlConstants.CONFIG_TEMP);
			finish();
		} else {
			
			// Applies the saved view each time the activity returns, including a view chosen by
			// ARviewer through onActivityResult, which runs before onResume.
			muestraVista(vistaActual);
			
			// Lack of a connection only shows a notice; the loading below still runs and fails
			// inside the task if the HTTP calls throw.
			if(!atlActivityUtil.isConectadoInternet()){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.BVInternetRequired_title));
				builder.setMessage(R.string.BVInternetRequired_info);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.BVInternetRequired_ok, new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog alert =builder.create();
				alert.show();
			}
			
			// Favourites are fully reloaded on each resume, so photos unmarked in the zoom screen
			// drop out. Other groups keep their list and only re-read the favourite and visited
			// flags, then notify the adapters. If the first load has not finished, both adapters
			// are still null and this refresh is skipped.
			if(idGrupo == ID_GROUP_FAVORITOS){
				cargaDatos();
			}else if(itemsGaleria != null && itemsGridAdapter != null && itemsListAdapter != null){
			
				Log.d("Favoritos","Actualiza favoritos");
				// The database is opened for the whole loop and closed in finally, even if a
				// lookup throws.
				bVDataBaseUtil.open();
				try{
					for(int i=0; i<itemsGaleria.size();i++){
						itemsGaleria.get(i).setFavorito(bVDataBaseUtil.isFavorito(itemsGaleria.get(i).getId()));
						itemsGaleria.get(i).setVisitado(bVDataBaseUtil.isVisitado(itemsGaleria.get(i).getId()));
					}
					
					if(itemsGridAdapter != null){
						itemsGridAdapter.notifyDataSetChanged();
					}
					
					if(itemsListAdapter != null){
						itemsListAdapter.notifyDataSetChanged();
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					bVDataBaseUtil.close();
				}
			}
					
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
		
	
	/**
	 * Creates the helpers and wires the toolbar. It then adds the grid, list and map views to the
	 * flipper in that order and starts the first load for non-favourite groups. removeAllViews
	 * clears any children the layout put in the flipper, so only these three views remain.
	 */
	private void cargarControles() {	
		
		bVHttpUtil = new BVHttpUtil();		
		this.bVDataBaseUtil = new BVDataBaseUtil(this);		
		this.atlFileUtil = new AtlFileUtil(BVConstants.PATH_FOTOS, BVConstants.URL_FOTO);		
		

		this.viewFlipperGallery = (ViewFlipper) this.findViewById(R.id.ViewFlipperGallery);
		this.viewFlipperGallery.removeAllViews();
		
		
		buttonHome = (ImageView) findViewById(R.id.buttonHome);
		buttonAtras = (ImageView) findViewById(R.id.buttonAtras);
		buttonDiapositivas = (ImageView) findViewById(R.id.buttonDiapositivas);
		buttonMosaico = (ImageView) findViewById(R.id.buttonMosaico);
		buttonList = (ImageView) findViewById(R.id.buttonList);
		buttonMap = (ImageView) findViewById(R.id.buttonMap);
		buttonRA = (ImageView) findViewById(R.id.buttonRA);
		fondoTitulo = (TextView) this.findViewById(R.id.fondoTitulo);
		imgTituloAyer =(ImageView) findViewById(R.id.imgTituloAyer);
		imgTituloHoy =(ImageView) findViewById(R.id.imgTituloHoy);
		
		//OCULTA EL TITULO AYER O HOY DEPENDIENDO SI ES MODO FAMILIA
				
		if(atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP) == BVConstants.ID_FANILIA_BARCELONA_AYER){
			
			imgTituloHoy.setVisibility(View.INVISIBLE);			
			imgTituloAyer.setVisibility(View.VISIBLE);
			
		}else{
			
			imgTituloAyer.setVisibility(View.INVISIBLE);			
			imgTituloHoy.setVisibility(View.VISIBLE);
		}
		
		buttonHome.setOnClickListener(this);
		buttonAtras.setVisibility(View.GONE);
		RelativeLayout tituloAyerHoy = (RelativeLayout) findViewById(R.id.titulo_ayer_hoy);
		tituloAyerHoy.setVisibility(View.GONE);
		buttonDiapositivas.setOnClickListener(this);
		buttonMosaico.setOnClickListener(this);
		buttonList.setOnClickListener(this);
		buttonMap.setOnClickListener(this);
		buttonRA.setOnClickListener(this);
		
		
		// vi inflates each subview without a parent. Each one is then added to the flipper and,
		// for the grid and list, gets this activity as its item-click listener.
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		vistaMosaico = vi.inflate(R.layout.gallery_mosaico,null);
		vistaMosaico.setVisibility(View.VISIBLE);
		viewFlipperGallery.addView(vistaMosaico);
		gridViewGallery = (GridView) vistaMosaico.findViewById(R.id.gridViewGallery);
		gridViewGallery.setOnItemClickListener(this);
		
		
		vistaLista = vi.inflate(R.layout.gallery_lista,null);
		vistaLista.setVisibility(View.INVISIBLE);
		viewFlipperGallery.addView(vistaLista);
		listViewGallery = (ListView) vistaLista.findViewById(R.id.listViewGallery);
		listViewGallery.setOnItemClickListener(this);
		
		
		
		vistaMapa = vi.inflate(R.layout.map,null);
		vistaMapa.setVisibility(View.INVISIBLE);
		viewFlipperGallery.addView(vistaMapa);
		
		
		cargaBarraTitulo();
		
		if(idGrupo != ID_GROUP_FAVORITOS){
			cargaDatos();
		}
	}



	/**
	 * Colours the title bar with the group colour and starts a new background load. If colorGrupo
	 * cannot be parsed (for example, a missing GROUP_COLOR extra), parseColor throws and is caught
	 * here, and the task is not started.
	 */
	private void cargaDatos() {
		try {
			fondoTitulo.setBackgroundColor(Color.parseColor(colorGrupo));
			fondoTitulo.setText(nombreGrupo);
			
			new CargarDatosBackground().execute(0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonHome:
				finish();
				break;
			case R.id.buttonAtras:
				finish();
				break;
			case R.id.buttonList:
				muestraVista(BVConstants.VISTA_LISTA);
				BVTracking.sendTag(this, "Gallery -  Action - Show List View");
				break;
			case R.id.buttonMosaico:
				muestraVista(BVConstants.VISTA_MOSAICO);
				BVTracking.sendTag(this, "Gallery - Action - Show Grid View");
				break;
			case R.id.buttonMap:
				muestraVista(BVConstants.VISTA_MAPA);
				BVTracking.sendTag(this, "Gallery -  Action - Map View");
				break;
			// Slideshow: opens the zoom screen in play mode from the first photo, passing the
			// group only when it is not the all-photos group. Nothing happens when the list is
			// empty.
			case R.id.buttonDiapositivas:
				
				if(itemsGaleria.size()>0){
					BVTracking.sendTag(this, "Gallery - Action - Autoplay Carrousel");
					
					int ZoomId = Integer.valueOf(itemsGaleria.get(0).getId());
					Intent intent = new Intent(this, BVZoomActivity.class);
					intent.putExtra("PLAY", true);
					
					if(idGrupo != ID_GROUP_TODAS){
						intent.putExtra("GRUPO", idGrupo);
					}
					intent.putExtra("ZOOM_ID", ZoomId);
					intent.putExtra("GROUP_NAME", nombreGrupo);
					startActivity(intent);
					destruirCache();
					
				}
				
				break;
			// ARviewer gets the group id, name and colour and may return a view to show, which
			// onActivityResult stores.
			case R.id.buttonRA:
				Intent intent = new Intent(this, ARviewer.class);
				intent.putExtra("GROUP_ID", idGrupo);
				intent.putExtra("GROUP_NAME", nombreGrupo);
				intent.putExtra("GROUP_COLOR", colorGrupo);
				startActivityForResult(intent, ACTIVITY_RA_RESULT);
				destruirCache();
				break;	
			default:
				break;
		}
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned intent sets the view, defaulting to the map when it carries no "VISTA"
        // extra. A null intent, such as a plain back press, keeps the current view.
        if(data != null){
        	vistaActual = data.getIntExtra("VISTA", BVConstants.VISTA_MAPA);
	    }     
        Log.e("","***********************");
        Log.e("","resultCode="+resultCode+"resultCode="+resultCode);
        Log.e("","vistaActual="+vistaActual);
		Log.e("","***********************");

    }
	
	
	/**
	 * position indexes itemsGaleria directly, which holds because both adapters are built on that
	 * same list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		Log.d("","onItemClick");
		BVTracking.sendTag(this, "Gallery - Action - Start Carrousel");
		Intent intent = new Intent(this, BVZoomActivity.class);
		int ZoomId = Integer.valueOf(itemsGaleria.get(position).getId());
		
		if(idGrupo != ID_GROUP_TODAS){
			intent.putExtra("GRUPO", idGrupo);
		}
		intent.putExtra("PLAY", false);
		intent.putExtra("ZOOM_ID", ZoomId);
		intent.putExtra("GROUP_NAME", nombreGrupo);
		startActivity(intent);
	}
	
	
	
	// 0 = mosaico, 1 = lista, 2 = mapa
	private void muestraVista(int vistaSiguiente){
		
		// Switching changes only the visibility of the three stacked views and swaps the icons of
		// the three tab buttons, highlighting the selected one. An unknown value changes nothing
		// on screen but is still stored in vistaActual.
		switch (vistaSiguiente) {
			case BVConstants.VISTA_MOSAICO:
				vistaMosaico.setVisibility(View.VISIBLE);
				vistaLista.setVisibility(View.INVISIBLE);
				vistaMapa.setVisibility(View.INVISIBLE);
				
				buttonMosaico.setImageResource(R.drawable.tabs_icono_mosaico_selected);
				buttonMap.setImageResource(R.drawable.botones_gallery_mapa);
				buttonList.setImageResource(R.drawable.botones_gallery_list);
				
				break;
			case BVConstants.VISTA_LISTA:
				vistaLista.setVisibility(View.VISIBLE);
				vistaMosaico.setVisibility(View.INVISIBLE);
				vistaMapa.setVisibility(View.INVISIBLE);
				
				buttonMosaico.setImageResource(R.drawable.botones_gallery_mosaico);
				buttonMap.setImageResource(R.drawable.botones_gallery_mapa);
				buttonList.setImageResource(R.drawable.tabs_icono_list_selected);
				
				break;
			case BVConstants.VISTA_MAPA:
				vistaLista.setVisibility(View.INVISIBLE);
				vistaMosaico.setVisibility(View.INVISIBLE);
				vistaMapa.setVisibility(View.VISIBLE);
				
				buttonMosaico.setImageResource(R.drawable.botones_gallery_mosaico);
				buttonMap.setImageResource(R.drawable.tabs_icono_map_selected);
				buttonList.setImageResource(R.drawable.botones_gallery_list);
				
				
				// The first switch to the map sets it up; painting then happens in the loaded
				// callback. Later switches repaint the markers directly from the current list.
				if(mapLoaded){
					pintarPuntosMapa();
				}else{
					setUpMapIfNeeded();
				}
				
				
				break;
		}
		
		this.vistaActual = vistaSiguiente;
		
	}
		
	
	
	/**
	 * Loads the current group on a worker thread and returns ERROR_NINGUNO or ERROR; onPostExecute
	 * reacts on the UI thread. Only doInBackground touches the network and database, and only
	 * onPostExecute touches views.
	 */
	private class CargarDatosBackground extends AsyncTask<Integer, Float, Integer> {

		/**
		 * Cleared only when the favourites group has no stored ids, so an empty non-favourite
		 * group shows no message.
		 */
		private boolean hayFavoritos = true;
		private final Integer ERROR_NINGUNO = 0;
		private final Integer ERROR = 1;
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A previous load's dialog is dismissed first, because favourites start a new task on
			// every resume.
			if (atlProgressDialog != null) {
				atlProgressDialog.dismiss();
			}
			atlProgressDialog = new BVProgressDialog(BVGalleryPreviewActivity.this,getString(R.string.BVPreviewActivity_dialogLoading));			
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			// The database stays open for the flag lookups and is closed on every return path,
			// including each early ERROR return after a failed HTTP call.
			bVDataBaseUtil.open();
			if(idGrupo == ID_GROUP_TODAS){
				
				List<BVFotoModel> fotosGrupo;
				try {
					
					// The all-photos list is requested for the current family id from the
					// temporary config. Each photo keeps its own colour, which later tints its map
					// marker.
					fotosGrupo = bVHttpUtil.getFotos(String.valueOf(atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP)));
				
				} catch (Exception e) {
					bVDataBaseUtil.close();
					return ERROR;
				}
					
					Log.d("Grupos", "Numero de fotos del grupo=" + fotosGrupo.size());

					itemsGaleria = new ArrayList<BVGalleryItem>();

					for (int i = 0; i < fotosGrupo.size(); i++) {

						BVGalleryItem myItem = new BVGalleryItem();
						myItem.setId(fotosGrupo.get(i).getId());
						myItem.setNombre(fotosGrupo.get(i).getNombre());
						myItem.setFotoList(fotosGrupo.get(i).getMini_list());
						myItem.setFotoMosaico(fotosGrupo.get(i).getMini_mosaico());
						myItem.setTitulo(fotosGrupo.get(i).getTitulo());
						myItem.setAutor(fotosGrupo.get(i).getAutor());
						myItem.setColor(fotosGrupo.get(i).getColor());
						myItem.setNueva(isRecent(fotosGrupo.get(i).getFechamod()));
						myItem.setLatitud(fotosGrupo.get(i).getLat_obj());
						myItem.setLongitud(fotosGrupo.get(i).getLon_obj());

						myItem.setFavorito(bVDataBaseUtil.isFavorito(fotosGrupo.get(i).getId()));
						myItem.setVisitado(bVDataBaseUtil.isVisitado(fotosGrupo.get(i).getId()));
						itemsGaleria.add(myItem);
					}
			}else if(idGrupo == ID_GROUP_FAVORITOS){
				Log.d("Favoritos","Recuperando favoritos...");
				
				itemsGaleria = new ArrayList<BVGalleryItem>();
				List<BVDatxidxlangModel> fotosFavoritos = new ArrayList<BVDatxidxlangModel>(0);
				// Each stored favourite id is fetched separately. Every record returned for an id
				// becomes an item carrying that id, with the group colour and the favourite flag
				// forced on. One failing request aborts the whole load with ERROR.
				ArrayList<Integer> favoritosId = bVDataBaseUtil.getFavoritos();
				if(favoritosId.size() == 0){
					this.hayFavoritos = false;
				}
				for(int j=0; j<favoritosId.size(); j++){
					Log.d("Favoritos","Tamanyo de favoritos="+favoritosId.size());
					try {
						
						fotosFavoritos = bVHttpUtil.getDatxidxlang(favoritosId.get(j), String.valueOf(atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP)));
					
					} catch (Exception e) {	
						bVDataBaseUtil.close();
						return ERROR;
					}
					
					
					
					for (int i = 0; i < fotosFavoritos.size(); i++) {
		
						BVGalleryItem myItem = new BVGalleryItem();
						Log.d("Favoritos","Favorito recuperado:"+String.valueOf(favoritosId.get(j))+"\tnombre:"+fotosFavoritos.get(i).getNombre());
						
						
						myItem.setId(favoritosId.get(j));
						myItem.setNombre(fotosFavoritos.get(i).getNombre());
						myItem.setFotoList(fotosFavoritos.get(i).getMini_list());
						myItem.setFotoMosaico(fotosFavoritos.get(i).getMini_mosaico());
						myItem.setTitulo(fotosFavoritos.get(i).getTitulo());
						myItem.setAutor(fotosFavoritos.get(i).getAutor());
						myItem.setColor(colorGrupo);
						myItem.setLatitud(fotosFavoritos.get(i).getLat_obj());
						myItem.setLongitud(fotosFavoritos.get(i).getLon_obj());
		
						myItem.setFavorito(true);
						myItem.setVisitado(bVDataBaseUtil.isVisitado(favoritosId.get(j)));
						itemsGaleria.add(myItem);
					}
				}
			}else{
				List<BVFotoxgrModel> fotosGrupo;
				try {
					
					// A named group is fetched by its id and the family id, and every item takes
					// the group colour.
					fotosGrupo = bVHttpUtil.getFotoxgr(String.valueOf(idGrupo), String.valueOf(atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP)));
				} catch (Exception e) {
					bVDataBaseUtil.close();
					return ERROR;
				}
					Log.d("Grupos", "Numero de fotos del grupo=" + fotosGrupo.size());
	
					itemsGaleria = new ArrayList<BVGalleryItem>();
					for (int i = 0; i < fotosGrupo.size(); i++) {
	
						BVGalleryItem myItem = new BVGalleryItem();
						myItem.setId(fotosGrupo.get(i).getId());
						myItem.setNombre(fotosGrupo.get(i).getNombre());
						myItem.setFotoList(fotosGrupo.get(i).getMini_list());
						myItem.setFotoMosaico(fotosGrupo.get(i).getMini_mosaico());
						myItem.setTitulo(fotosGrupo.get(i).getTitulo());
						myItem.setAutor(fotosGrupo.get(i).getAutor());
						myItem.setColor(colorGrupo);
						myItem.setNueva(isRecent(fotosGrupo.get(i).getFechamod()));
						myItem.setLatitud(fotosGrupo.get(i).getLat_obj());
						myItem.setLongitud(fotosGrupo.get(i).getLon_obj());
	
						myItem.setFavorito(bVDataBaseUtil.isFavorito(fotosGrupo.get(i).getId()));
						myItem.setVisitado(bVDataBaseUtil.isVisitado(fotosGrupo.get(i).getId()));
						itemsGaleria.add(myItem);
					}
			
			}
			bVDataBaseUtil.close();
				
			// Thumbnails for both layouts are loaded through AtlFileUtil with NUM_REINTENTOS_FOTO
			// retries. An exception stops loading the remaining bitmaps but the task still reports
			// success, leaving those items without images.
			try {
				for (int i = 0; i < itemsGaleria.size(); i++) {
					Bitmap bitmap;
					
					bitmap = atlFileUtil.obtenerImagenCacheada(BVConstants.URL_FOTOLIST + itemsGaleria.get(i).getFotoList(), BVConstants.NUM_REINTENTOS_FOTO);
					itemsGaleria.get(i).setBitmapList(bitmap);
				
					bitmap = atlFileUtil.obtenerImagenCacheada(BVConstants.URL_FOTOMOSAICO + itemsGaleria.get(i).getFotoMosaico(), BVConstants.NUM_REINTENTOS_FOTO);
					itemsGaleria.get(i).setBitmapMosaico(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return ERROR_NINGUNO;
			 
		}
		
		
		@Override
		protected void onPostExecute(Integer resultado) {

			// On failure a dialog is shown, and its OK button closes this activity.
			if (resultado != ERROR_NINGUNO) {

				String mensaje = getString(R.string.splash_intente);
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BVGalleryPreviewActivity.this, android.R.style.Theme_Holo_Light_Dialog));
				builder.setMessage(getString(R.string.splash_intente)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						dialog.dismiss();	
						BVGalleryPreviewActivity.this.finish();
					}
				}).show();
				

			} else {
				
				if(!this.hayFavoritos){
					Toast.makeText(BVGalleryPreviewActivity.this, R.string.BVPreviewActivity_noHayFavoritos, Toast.LENGTH_LONG).show(); 
				}
				
				// Both adapters wrap the same itemsGaleria list. The map is repainted only if it
				// has already loaded; otherwise the loaded callback paints it later.
				itemsGridAdapter = new BVGalleryItemGridAdapter(BVGalleryPreviewActivity.this, R.layout.gallery_grid_item, itemsGaleria, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				gridViewGallery.setAdapter(itemsGridAdapter);
				itemsListAdapter = new BVGalleryItemListAdapter(BVGalleryPreviewActivity.this, R.layout.lista, itemsGaleria, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				listViewGallery.setAdapter(itemsListAdapter);
				
				if(mapLoaded){
					pintarPuntosMapa();
				}
	
			}
			
			// The loading dialog is hidden on both the success and the failure path.
			atlProgressDialog.hide();
		
		}
		
	
		
	}
	
	/**
	 * Returns true when fewer than TIEMPO_FOTO_ES_NUEVA whole days have passed since fechaMod. For
	 * example, a photo changed 3.5 days ago gives 302,400,000 ms, divided by 86,400,000 ms per day
	 * that is 3.5, floored to 3, so it is recent whenever the constant is above 3. A null date
	 * throws inside the try and yields false; a future date gives a negative interval and counts
	 * as recent.
	 */
	private boolean isRecent(Date fechaMod){
		
		boolean recent = false;

		try {
			Date now = new Date();
			long tiempo = now.getTime() - fechaMod.getTime();
			// dias transcurridos desde la modificacion
			double intervalo = Math.floor(tiempo / (1000.0 * 60 * 60 * 24));
			
			Log.d("Nuevo", "Intervalo=" + intervalo);
			Log.d("Nuevo", "fechaMod=" + fechaMod);

			
			if (intervalo < BVConstants.TIEMPO_FOTO_ES_NUEVA) {
				recent = true;
			}
				
		} catch (Exception e) {
			Log.e("Error", "Error comprobando si la fecha es nueva", e);
		}
		
		return recent;
		
	}
	
	
	
	
	/**
	 * Before the load has filled itemsGaleria no marker is added; onPostExecute paints again once
	 * it has. The marker list is rebuilt on each call, after mapa.clear() has removed the old
	 * markers, with itemsMarkers holding the item of each marker.
	 */
	private void pintarPuntosMapa(){
		boolean hayPuntos = false;
		
		// Clearing first avoids duplicate markers when this runs again after a reload or a view
		// switch.
		mapa.clear();
		
		markers = new ArrayList<Marker>();
		itemsMarkers = new ArrayList<BVGalleryItem>();
		
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (int i = 0; itemsGaleria != null && i < itemsGaleria.size(); i++) {
			
			puntos = new ArrayList<AtlMapPoint>();
			
			// Only items whose longitude is strictly between -10 and 10 and whose latitude is
			// strictly between 30 and 50 get a marker and widen the camera bounds. A photo at
			// 41.4, 2.17 is shown, while one stored as 0, 0 fails the latitude test and is left
			// off the map.
			if (itemsGaleria.get(i).getLongitud() > -10 && itemsGaleria.get(i).getLongitud() < 10 && itemsGaleria.get(i).getLatitud() > 30 && itemsGaleria.get(i).getLatitud() < 50) {					
				
				Marker marker = mapa.addMarker(new MarkerOptions()
		        .position(new LatLng(itemsGaleria.get(i).getLatitud(), itemsGaleria.get(i).getLongitud()))
		        .title(itemsGaleria.get(i).getTitulo())
		        .icon(BitmapDescriptorFactory.defaultMarker(ColorUtil.colorToHue(itemsGaleria.get(i).getColor())))
		        .snippet(itemsGaleria.get(i).getDescripcion()));
				
				markers.add(marker);
				itemsMarkers.add(itemsGaleria.get(i));

				hayPuntos = true;
				builder.include(marker.getPosition());
					
			}

		}
		
		
		// The device's own position, when known, is added to the bounds, so the camera frames both
		// the photos and the user.
		Location myLocation = obtenerPosicionPropia();
		if( myLocation != null ){
			builder.include(new LatLng( myLocation.getLatitude(), myLocation.getLongitude() ));
			hayPuntos = true;
		}
		
		// The camera moves only when at least one point was included, since building empty bounds
		// would fail. The 20 is padding in pixels around the bounds.
		if(hayPuntos){
			
			LatLngBounds bounds = builder.build();
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 20);
			mapa.animateCamera(cu);
			
		}   
		
		       // Returning a view from getInfoWindow replaces the whole default info window with
		       // the balloon layout. The title and snippet are filled only for markers created by
		       // this method.
		       mapa.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker marker) {
						//buscamos el indice correcto
						
						View v = getLayoutInflater().inflate(R.layout.balloon_overlay, null);
						TextView balloon_item_title = (TextView)v.findViewById(R.id.balloon_item_title);
						TextView balloon_item_snippet = (TextView)v.findViewById(R.id.balloon_item_snippet);
						
						
						for (int indiceFoto = 0; indiceFoto < markers.size(); indiceFoto++) {
							if(markers.get(indiceFoto).equals(marker)){
									
									balloon_item_title.setText(marker.getTitle());
									balloon_item_snippet.setText(marker.getSnippet());
									
									break;
							}
						}
						
						
						return v;
					}

					@Override
					public View getInfoContents(Marker marker) {
						return null;
					}
			
				});
		 
		 // The marker's index in markers gives the photo in itemsMarkers at the same index, which
		 // opens in the zoom screen without autoplay and with the group when it is not the
		 // all-photos group.
		 mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					//buscamos el indice correcto
	 				for (int indiceFoto = 0; indiceFoto < markers.size(); indiceFoto++) {
	 				       if(markers.get(indiceFoto).equals(marker)){
		 							Intent intent = new Intent(BVGalleryPreviewActivity.this, BVZoomActivity.class);
		 							
		 							if(idGrupo != ID_GROUP_TODAS){
										intent.putExtra("GRUPO", idGrupo);
									}
		 							intent.putExtra("PLAY", false);
		 							int ZoomId = Integer.valueOf(itemsMarkers.get(indiceFoto).getId());
		 							intent.putExtra("ZOOM_ID", ZoomId);
		 							intent.putExtra("GROUP_NAME", nombreGrupo);
		 							
		 							BVGalleryPreviewActivity.this.startActivity(intent);
		 							break;
	 				       }
	 				}
				}
				
		 });
			
	}
	
	
	/**
	 * The same bold font asset is applied to the three title-bar texts. Returns false if loading
	 * the font or finding a view throws, leaving the remaining texts unchanged.
	 */
	private boolean cargaBarraTitulo(){
		
		boolean correcto = false;
		try{
						
			TextView tv = (TextView) this.findViewById(R.id.textobarra);			
			Typeface face = Typeface.createFromAsset(this.getAssets(), "HelveticaNeueLTStd-Bd.otf");
			tv.setTypeface(face);
			
			
			TextView tvbcn = (TextView) this.findViewById(R.id.textobcn);			
			Typeface facebcn = Typeface.createFromAsset(this.getAssets(), "HelveticaNeueLTStd-Bd.otf");
			tvbcn.setTypeface(facebcn);
			
			TextView tvcat = (TextView) this.findViewById(R.id.textocat);			
			Typeface facecat = Typeface.createFromAsset(this.getAssets(), "HelveticaNeueLTStd-Bd.otf");
			tvcat.setTypeface(facecat);
			
			correcto = true;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return correcto;
		
	}



	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		
	}
	
	@Override
	protected void onDestroy(){
		
		// Bitmaps are recycled before the activity goes away. The isRecycled checks keep a bitmap
		// from being recycled twice.
		if (itemsGaleria != null) {
			for (BVGalleryItem item : itemsGaleria) {
				if (item.getBitmapList() != null && !item.getBitmapList().isRecycled()) {
					item.getBitmapList().recycle();
				}
				if (item.getBitmapMosaico() != null && !item.getBitmapMosaico().isRecycled()) {
					item.getBitmapMosaico().recycle();
				}
			}
		}
			
		if (atlProgressDialog != null) {
			atlProgressDialog.hide();
			atlProgressDialog.dismiss();
		}
		if (alertDialog != null) {
			alertDialog.hide();
			alertDialog.dismiss();
		}
		
		super.onDestroy();
	}
		
	/**
	 * Drops the drawing caches of the gallery views and buttons. It is called right after another
	 * activity is started from here.
	 */
	private void destruirCache(){
		if(gridViewGallery != null){
			gridViewGallery.destroyDrawingCache();	
		}
		
		if(listViewGallery != null){
			listViewGallery.destroyDrawingCache();
		}
		
		if(viewFlipperGallery != null){
			viewFlipperGallery.destroyDrawingCache();
		}
		
		if(vistaMosaico != null){
			vistaMosaico.destroyDrawingCache();
		}
		
		if(vistaLista != null){
			vistaLista.destroyDrawingCache();
		}
		
		if(vistaMapa != null){
			vistaMapa.destroyDrawingCache();
		}
		if(buttonAtras != null){
			buttonAtras.destroyDrawingCache();
		}
		if(buttonDiapositivas != null){
			buttonDiapositivas.destroyDrawingCache();
		}
		if(buttonMosaico != null){
			buttonMosaico.destroyDrawingCache();
		}
		if(buttonList != null){
			buttonList.destroyDrawingCache();
		}
		if(buttonMap != null){
			buttonMap.destroyDrawingCache();
		}
		if(buttonRA != null){
			buttonRA.destroyDrawingCache();
		}
		if(fondoTitulo != null){
			fondoTitulo.destroyDrawingCache();
		}
		if(imgTituloAyer != null){
			imgTituloAyer.destroyDrawingCache();
		}
		if(imgTituloHoy != null){
			imgTituloHoy.destroyDrawingCache();
		}
		
	}
	
	/**
	 * Sets the process default locale and the base context's resource configuration to idIdioma,
	 * then saves the code in IdiomaPrefs under "Idioma".
	 */
	private void cambiarIdioma(String idIdioma){
		
		String languageToLoad = idIdioma;
	    Locale locale = new Locale(languageToLoad);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    
	    SharedPreferences preferences = getSharedPreferences("IdiomaPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Idioma", idIdioma);
		editor.commit();
	}
	
	
	/**
	 * Called through the inherited setUpMapIfNeeded the first time the map view is shown. It
	 * enables the location layer and map controls and waits for the map to finish loading.
	 */
	@Override
	protected void setUpMap() {
		
		mostrarCargando(this);
		
		mapa = supportMapFragment.getMap();
		mapa.setMyLocationEnabled(true);
		mapa.getUiSettings().setMyLocationButtonEnabled(true);
		mapa.getUiSettings().setCompassEnabled(true);
		mapa.getUiSettings().setZoomControlsEnabled(true);
		
		
		mapa.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
		    @Override
		    public void onMapLoaded() {
		    	// The callback removes itself so that it runs once; it then marks the map loaded,
		    	// paints the markers for whatever items exist now, and hides the inherited loading
		    	// dialog shown above.
		    	mapa.setOnMapLoadedCallback(null);
		    	mapLoaded = true;
		    	pintarPuntosMapa();

				ocultarCargando();
		    }
		});
		
		
	}
	
}
