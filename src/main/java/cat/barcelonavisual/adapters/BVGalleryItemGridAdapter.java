/*
 * Fills grid cells with a gallery item's mosaic bitmap and three badge icons (favourite, visited
 * and new), each shown or hidden from the item's boolean flags. The layout id given to the
 * constructor is passed to ArrayAdapter and also kept to inflate a cell when no recycled view is
 * offered.
 */
package cat.barcelonavisual.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cat.barcelonavisual.R;
import cat.barcelonavisual.models.BVGalleryItem;

import java.util.ArrayList;

public class BVGalleryItemGridAdapter extends ArrayAdapter<BVGalleryItem> {

	private ArrayList<BVGalleryItem> items;
	/**
	 * Layout resource inflated for new cells; it is the same id handed to the superclass as its
	 * resource.
	 */
	int modelLayutID;
	private LayoutInflater vi;
	
	public BVGalleryItemGridAdapter(Context context, int textViewResourceId, ArrayList<BVGalleryItem> items, LayoutInflater li) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.modelLayutID = textViewResourceId;
        this.vi = li;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;

		if (v == null) 
		{
			v = vi.inflate(this.modelLayutID, null);     			
		}
			
		ImageView foto = (ImageView)v.findViewById(R.id.imageViewFoto);
		foto.setImageBitmap(items.get(position).getBitmapMosaico());
		
		ImageView favorito = (ImageView)v.findViewById(R.id.ivListaFavorito);
		// Each badge has its visibility set in both branches because a recycled cell may still
		// show the previous item's state. INVISIBLE keeps the icon's space, so the cell layout
		// does not shift between items.
		if(items.get(position).getFavorito())
			favorito.setVisibility(View.VISIBLE);
		else
			favorito.setVisibility(View.INVISIBLE);
		ImageView visitado = (ImageView)v.findViewById(R.id.ivListaVisitado);
		if(items.get(position).getVisitado())
			visitado.setVisibility(View.VISIBLE);
		else
			visitado.setVisibility(View.INVISIBLE);
		ImageView nueva = (ImageView)v.findViewById(R.id.ivListaNuevo);
		if(items.get(position).getNueva())
			nueva.setVisibility(View.VISIBLE);
		else
			nueva.setVisibility(View.INVISIBLE);

		return v;
	}



}
