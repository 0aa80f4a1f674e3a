/*
 * Serves full-screen photo pages to a ViewPager, inflating one page per instantiateItem call and
 * adding it to the container. Each page starts a CargarFotoBackground task. The task shows the
 * activity's loading indicator if the photo is not cached, fetches the bitmap from cache or
 * network with a retry count, and then either sets it into the page's TouchImageView or hides the
 * indicator, shows a toast and finishes the activity. destroyItem removes the page view again.
 */
package cat.barcelonavisual.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cat.barcelonavisual.R;
import cat.barcelonavisual.activities.AbstractBarcelonavisualMapaActivity;
import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.models.BVZoomFlipperFotoModel;
import cat.barcelonavisual.views.TouchImageView;

import es.selmeria.libraries.utils.AtlFileUtil;
import es.selmeria.libraries.utils.Log;

import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {
	
	/**
	 * Activity used for the loading indicator, toasts, the inflater service and finish.
	 */
	private AbstractBarcelonavisualMapaActivity _activity;
	private List<BVZoomFlipperFotoModel> items;
	private LayoutInflater inflater;
	
	/**
	 * Built from the photo path and base URL constants; all cache checks and fetches go through
	 * it.
	 */
	private AtlFileUtil atlFileUtil;
	
	// constructor
	public FullScreenImageAdapter(AbstractBarcelonavisualMapaActivity activity, List<BVZoomFlipperFotoModel> imagePaths) 
	{
		this._activity = activity;
		this.items = imagePaths;
	    atlFileUtil = new AtlFileUtil(BVConstants.PATH_FOTOS, BVConstants.URL_FOTO);
	}
	 
	@Override
	public int getCount() {
		return this.items.size();
	}
	 
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison pairs
		// each view with its key.
		return view == ((RelativeLayout) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) 
	{
		inflater = (LayoutInflater) _activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the page is added to the pager explicitly afterwards.
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container, false);
				
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		//Cargar la imagen en background
		CargarFotoBackground cargarFoto = new CargarFotoBackground(position,viewLayout);
		// Runs asynchronously: the page is returned at once and its image is filled in when the
		// task finishes.
		cargarFoto.execute();
		
		((ViewPager) container).addView(viewLayout);
		return viewLayout;
	}
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		((ViewPager) container).removeView((RelativeLayout) object);
	}
	
	/**
	 * Loads one page's photo. The bitmap is written in doInBackground and read in onPostExecute,
	 * which AsyncTask runs on the UI thread after the background step.
	 */
	private class CargarFotoBackground extends AsyncTask<Void, Void, Void>{
		private int position;
		private Bitmap bitmap;
		private View viewLayout;
		
		public CargarFotoBackground(int position, View viewLayout){
			this.position = position;
			this.viewLayout = viewLayout;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("FullScreenImageAdapter","CargarFotoBackground onPre");
			
			// The indicator is shown only for photos not yet cached, so cached photos appear
			// without it.
			if (!atlFileUtil.isImagenCacheada(items.get(position).getUrl())) {
				_activity.mostrarCargando(_activity);
			}
			
			// Cleared so onPostExecute treats any failed fetch as a missing photo.
			bitmap = null;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			//cargar foto desde cache o red
			bitmap = atlFileUtil.obtenerImagenCacheada(items.get(position).getUrl(), BVConstants.NUM_REINTENTOS_FOTO);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.d("FullScreenImageAdapter","CargarFotoBackground onPost");
			
			//representar foto
			if(bitmap != null){
			
				TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
				imgDisplay.setImageBitmap(bitmap);
				
				// Called even when the indicator was not shown because the photo was already
				// cached.
				_activity.ocultarCargando();
			}
			else {
				//salir sino existe foto
				_activity.ocultarCargando();
				Toast.makeText(_activity,
						R.string.BVInternetRequired_info_exit,
						Toast.LENGTH_LONG).show();
				// A failed load for any single page closes the whole activity.
				_activity.finish();	
		    }
		}
	}
}
