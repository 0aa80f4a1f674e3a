/*
 * Loads the photo points of an AR layer on a background thread and shows a progress dialog while
 * it works. doInBackground runs only when the viewer's locationLoad flag is set. It then empties
 * the layer's node list and refills it with Photo nodes from one of three sources, chosen by
 * activity.idGrupo, or with fixed test points when the debug constant is set. While it builds the
 * list it records whether any point lies within Constants.DEFAULT_DISTANCE_FILTER of miPosicion.
 * onPostExecute closes the progress dialog, offers a map dialog if points were loaded but none is
 * near, and then calls the listener. The context must be an ARviewer, because both constructors
 * cast it.
 */
package cat.barcelonavisual.RA.Utils.AsyncTasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;

import cat.barcelonavisual.R;
import cat.barcelonavisual.RA.ARviewer;
import cat.barcelonavisual.RA.Constants;
import cat.barcelonavisual.RA.Types.GenericLayer;
import cat.barcelonavisual.RA.Types.GeoNode;
import cat.barcelonavisual.RA.Types.Photo;
import cat.barcelonavisual.activities.BVGalleryPreviewActivity;
import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.models.BVDatxidxlangModel;
import cat.barcelonavisual.models.BVFotoxzonafamModel;
import cat.barcelonavisual.models.BVFotoxzonagrModel;
import cat.barcelonavisual.utils.BVDataBaseUtil;
import cat.barcelonavisual.utils.BVHttpUtil;

import es.selmeria.libraries.constants.AtlConstants;
import es.selmeria.libraries.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AsyncLGSNodes extends AsyncTask<Void, Void, Void> {
	
	/**
	 * One HTTP helper per task, shared by every branch of doInBackground.
	 */
	private BVHttpUtil bVHttpUtil;
	
	/**
	 * Only the list for the chosen branch is filled in a run; the other two stay null.
	 */
	private List<BVDatxidxlangModel> fotosDatxidxlang;
	private List<BVFotoxzonafamModel> fotosxzonafam;
	private List<BVFotoxzonagrModel> fotosxzonagr;
	private Context mContext;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog pd;
	private GenericLayer mLayer = null;
	private OnExecutionFinishedListener onExecutionFinishedListener = null;
	private ARviewer activity = null;
	
	//Muestra dialog
	AlertDialog alertDialog;
	/**
	 * Starts true and is cleared as soon as one point passes the distance check, or always in
	 * debug mode.
	 */
	boolean NoHayPuntos = true;
	/**
	 * Set only when a load is attempted, so the no-points dialog is never considered when
	 * locationLoad is false.
	 */
	boolean cargoPuntos = false;
	
	boolean NoHayLocalizacion = true;
	/**
	 * Reference point for every distance check in doInBackground.
	 */
	Location miPosicion = null;
	
	/**
	 * Called on the UI thread at the end of onPostExecute, whether or not points were loaded and
	 * even if loading threw.
	 */
	public interface OnExecutionFinishedListener {
		public void onFinish();
	}
	
	/**
	 * Every branch of doInBackground measures distances from posicion. The other constructor
	 * measures them from the viewer's posicionAnterior, the position of the load.
	 */
	public AsyncLGSNodes(Context context, GenericLayer mLayer, Location posicion ,OnExecutionFinishedListener onExecutionFinishedListener) {
		this.mLayer = mLayer;
		this.onExecutionFinishedListener = onExecutionFinishedListener;
		this.mContext = context;
		this.activity = (ARviewer)context;
		bVHttpUtil = new BVHttpUtil();
		miPosicion = posicion;  
	}
	
	/**
	 * posicionAnterior is read once, when the task is built, not when it runs.
	 */
	public AsyncLGSNodes(Context context, GenericLayer mLayer, OnExecutionFinishedListener onExecutionFinishedListener) {
		this.mLayer = mLayer;
		this.onExecutionFinishedListener = onExecutionFinishedListener;
		this.mContext = context;
		this.activity = (ARviewer)context;
		bVHttpUtil = new BVHttpUtil();
		miPosicion = activity.posicionAnterior;
	}
	
	protected void onPreExecute () {
		// Indeterminate and cancelable; no cancel listener is set, so closing it with back leaves
		// the task running.
		pd = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading), true, true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		// Any exception, such as a failed request, is logged and swallowed. Nodes added before it
		// stay in the list, and onPostExecute still runs with the flags as they were left.
		try {
			// When false, nothing is touched and cargoPuntos stays false, so no dialog follows.
			if(activity.locationLoad)
			{
				cargoPuntos = true;
				// The layer's own list is cleared and refilled in place. If it is null, the clear
				// is skipped, but the first add throws a NullPointerException that the catch logs.
				ArrayList<GeoNode> mNodeList = this.mLayer.getNodes();
			
			if ( mNodeList != null ) {
				mNodeList.clear();
			}
			
			if ( !Constants.MODE_DEBUG_SIMULATE_POINTS ) {
				
				// -1 asks the server for photos near posicionAnterior in the configured family.
				if ( activity.idGrupo == -1 )
				{
					this.fotosxzonafam = bVHttpUtil.getFotoxzonafam(activity.posicionAnterior.getLatitude(), activity.posicionAnterior.getLongitude(), activity.atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP));

					for (BVFotoxzonafamModel itemFoto : this.fotosxzonafam) {
						
						// A throwaway Location with only latitude and longitude set, used just for
						// distanceTo.
						Location temp=new Location("GPS");
						
						int id = itemFoto.getId();
						Double lat = (double)itemFoto.getLat_vista();
						Double lon = (double)itemFoto.getLon_vista();
						// Height 0 and radius 1 are the same for every photo, and the preview URL
						// is the same as the info URL.
						Double altura = 0.0;
						Double radio = 1.0;
						String titulo = itemFoto.getTitulo();
						String autor = itemFoto.getAutor();
						String urlImgInfo = BVConstants.URL_FOTOMOSAICO + itemFoto.getMini_mosaico();
						String urlImgPreview = urlImgInfo;
						String lugar = null;
						Double salto_direccion = null;
						Double salto_inclinacion = null;
						Double lat_obj = (double)itemFoto.getLat_obj();
						Double lon_obj = (double)itemFoto.getLon_obj();
			        	String colorGrupo = itemFoto.getColorGrupo();
			        	String nombreGrupo = itemFoto.getNombreGrupo();
						
						Photo foto = new Photo(id,lat,lon,altura,radio,titulo,autor,urlImgInfo,urlImgPreview,lugar,salto_direccion,salto_inclinacion,null,lat_obj,lon_obj, colorGrupo, nombreGrupo);
						mNodeList.add(foto);
						
						temp.setLatitude(lat);
						temp.setLongitude(lon);
						// distanceTo gives metres. If the filter were 500 and this photo were 320
						// m away, NoHayPuntos would become false. Every photo is added whatever
						// its distance; the check only decides whether the dialog appears.
						float distanciaDelPunto = miPosicion.distanceTo(temp);
						if ( distanciaDelPunto < Constants.DEFAULT_DISTANCE_FILTER ) {
							NoHayPuntos = false;
			        	}
					}
				}
				else if ( activity.idGrupo == -2 )
				{
	            	// -2 loads favourite photo ids from the local database, which is closed before
	            	// any network call.
	            	BVDataBaseUtil bd = new BVDataBaseUtil(mContext);
					bd.open();
					ArrayList<Integer> idFotos = bd.getFavoritos();

					bd.close();
					
					this.fotosDatxidxlang = new ArrayList<BVDatxidxlangModel>();

					// One request per favourite, and the results are concatenated. An id that
					// returns several rows adds several nodes; one that returns none adds nothing.
					// Here the family value is sent as a String.
					for (int id : idFotos) {
						List<BVDatxidxlangModel> listaAUX = bVHttpUtil.getDatxidxlang( id, String.valueOf(activity.atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP)));
						fotosDatxidxlang.addAll(listaAUX);
					}

					for (BVDatxidxlangModel itemFoto : this.fotosDatxidxlang) {
						
						Location temp=new Location("GPS");
						
						int id = itemFoto.getId();
						Double lat = (double)itemFoto.getLat_vista();
						Double lon = (double)itemFoto.getLon_vista();
						Double altura = 0.0;
						Double radio = 1.0;
						String titulo = itemFoto.getTitulo();
						String autor = itemFoto.getAutor();
						String urlImgInfo = BVConstants.URL_FOTOMOSAICO + itemFoto.getMini_mosaico();
						String urlImgPreview = urlImgInfo;
						String lugar = null;
						Double salto_direccion = null;
						Double salto_inclinacion = null;
						Double lat_obj = (double)itemFoto.getLat_obj();
						Double lon_obj = (double)itemFoto.getLon_obj();
						// This model names its colour and group getters differently from the other
						// two.
						String colorGrupo = itemFoto.getColor();
						String nombreGrupo = itemFoto.getNomgrupo();
						
						Photo foto = new Photo(id,lat,lon,altura,radio,titulo,autor,urlImgInfo,urlImgPreview,lugar,salto_direccion,salto_inclinacion,null,lat_obj,lon_obj, colorGrupo, nombreGrupo);
						mNodeList.add(foto);
						
						temp.setLatitude(lat);
						temp.setLongitude(lon);
						
						float distanciaDelPunto = miPosicion.distanceTo(temp);
						if ( distanciaDelPunto < Constants.DEFAULT_DISTANCE_FILTER ) {
							NoHayPuntos = false;
			        	}
					}
				}
				else
				{
					// Any other idGrupo is a group id, and photos near posicionAnterior are
					// fetched for that group and family.
					this.fotosxzonagr = bVHttpUtil.getFotoxzonagr(activity.posicionAnterior.getLatitude(), activity.posicionAnterior.getLongitude(), activity.idGrupo, activity.atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP));
				
					for (BVFotoxzonagrModel itemFoto : this.fotosxzonagr) {
						
						Location temp=new Location("GPS");
						
						int id = itemFoto.getId();
						Double lat = (double)itemFoto.getLat_vista();
						Double lon = (double)itemFoto.getLon_vista();
						Double altura = 0.0;
						Double radio = 1.0;
						String titulo = itemFoto.getTitulo();
						String autor = itemFoto.getAutor();
						String urlImgInfo = BVConstants.URL_FOTOMOSAICO + itemFoto.getMini_mosaico();
						String urlImgPreview = urlImgInfo;
						String lugar = null;
						Double salto_direccion = null;
						Double salto_inclinacion = null;
						Double lat_obj = (double)itemFoto.getLat_obj();
						Double lon_obj = (double)itemFoto.getLon_obj();
			        	String colorGrupo = itemFoto.getColorGrupo();
			        	String nombreGrupo = itemFoto.getNombreGrupo();
						
						Photo foto = new Photo(id,lat,lon,altura,radio,titulo,autor,urlImgInfo,urlImgPreview,lugar,salto_direccion,salto_inclinacion,null,lat_obj,lon_obj, colorGrupo, nombreGrupo);
						mNodeList.add(foto);
						
						temp.setLatitude(lat);
						temp.setLongitude(lon);
						float distanciaDelPunto = miPosicion.distanceTo(temp);
						if ( distanciaDelPunto < Constants.DEFAULT_DISTANCE_FILTER ) {
							NoHayPuntos = false;
			        	}
					}
				}
				
			}
			else {
				// The three fixed points are added without a distance check, and NoHayPuntos is
				// cleared directly, so the no-points dialog never appears in this mode.
				Log.e("********","carga Test points");
				NoHayPuntos = false;
				Photo foto = new Photo(Integer.valueOf("0"),Double.valueOf("40.437803"),Double.valueOf("-3.690273"),Double.valueOf("0"),Double.valueOf("1"),"Gregorio Maranyon","Autor de la Foto...","http://4u.esmadrid.com/uploads/imagenes/listado/imagenes_Gregorio_Maranon_1b1aa926.jpg",
						"http://4u.esmadrid.com/uploads/imagenes/detalle/imagenes_Gregorio_Maranon_1b1aa926.jpg",null,null,null,null,Double.valueOf("40.43798"),Double.valueOf("-3.690717"), "#ff0000", "Castellana");
				Photo foto2 = new Photo(Integer.valueOf("0"),Double.valueOf("40.440868"),Double.valueOf("-3.69198"),Double.valueOf("0"),Double.valueOf("1"),"San juan de la cruz","Autor de la Foto...","http://farm4.static.flickr.com/3241/4556359398_66dfb8cb14.jpg",
						"http://farm4.static.flickr.com/3241/4556359398_66dfb8cb14.jpg",null,null,null,null,Double.valueOf("40.441201"),Double.valueOf("-3.691739"), "#00ff00", "Madrid");
				
				Photo foto3 = new Photo(Integer.valueOf("0"),Double.valueOf("40.441078"),Double.valueOf("-3.691892"),Double.valueOf("0"),Double.valueOf("1"),"San juan de la cruz Mano","Autor de la Foto...","http://farm6.static.flickr.com/5141/5640305096_52dae9064a.jpg",
						"http://farm6.static.flickr.com/5141/5640305096_52dae9064a.jpg",null,null,null,null,Double.valueOf("40.441201"),Double.valueOf("-3.691739"), "#00ff00", "Madrid");
				mNodeList.add(foto);
				mNodeList.add(foto2);
				mNodeList.add(foto3);
			}
		}
		} catch (Exception e) {
			Log.e("AsyncLGSNodes", "", e);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) 
	{
		// Dismissed first, so the progress dialog is gone before the optional dialog or the
		// callback.
		this.pd.dismiss();
		//Si no hay puntos habra que informar
		if ( this.cargoPuntos == true ) {
			// The dialog appears only when a load ran and no point fell within the filter,
			// including when the list came back empty.
			if ( this.NoHayPuntos == true ) {
				showDialogVerMapa();
			}
		}
		// The listener runs after the dialog is shown, not after the user answers it.
		if ( this.onExecutionFinishedListener != null ) {
			this.onExecutionFinishedListener.onFinish();
		}
	}
	
	public void  showDialogVerMapa() {

		// The guard prevents a second dialog from the same task; alertDialog belongs to each task,
		// so separate tasks can each show one.
		if(alertDialog != null && alertDialog.isShowing())// no se muestra
			return;

		String tittle=mContext.getString(R.string.ra_dialog_sinPuntos_titulo);
		String texto=mContext.getString(R.string.ra_dialog_sinPuntos_mensage);
		String btn1 =mContext.getString(R.string.ra_dialog_sinPuntos_volver);
		String btn2 =mContext.getString(R.string.ra_dialog_sinPuntos_mapa);

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this.mContext);

		if(tittle == null || tittle.trim().equals("")) {
		} else {
		}

		alertbox.setMessage(texto);
		// An empty listener, so the button only closes the dialog and the user stays in the
		// viewer.
		alertbox.setNegativeButton(btn1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertbox.setPositiveButton(btn2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				
				// Both branches build the same intent with the same extras. With -1 the viewer
				// starts the gallery in map view and finishes itself.
				if ( activity.idGrupo == -1 ) {
					Intent intent = new Intent(mContext, BVGalleryPreviewActivity.class);	
					intent.putExtra("GROUP_ID", activity.idGrupo);
					intent.putExtra("GROUP_NAME", activity.nombreGrupo);
					intent.putExtra("GROUP_COLOR", activity.colorGrupo);
					intent.putExtra("VISTA", BVConstants.VISTA_MAPA);
					activity.startActivity(intent);
					activity.finish();
				}
				else {
					Intent intent = new Intent(mContext, BVGalleryPreviewActivity.class);	
					intent.putExtra("GROUP_ID", activity.idGrupo);
					intent.putExtra("GROUP_NAME", activity.nombreGrupo);
					intent.putExtra("GROUP_COLOR", activity.colorGrupo);
					intent.putExtra("VISTA", BVConstants.VISTA_MAPA);
					// For other groups the intent goes back to the caller as result code 1, so the
					// activity that launched the viewer does the switch to the map.
					activity.setResult(1, intent);
					activity.finish();
				}
			}
		});

		alertDialog = alertbox.create();
		alertDialog.show();
	}
}
