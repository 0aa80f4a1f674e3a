/*
 * Fills list rows for gallery items with the list-sized bitmap, title, author and three badges
 * (favourite, visited and new). The constructor's layout id is kept to inflate rows when no
 * recycled view is offered, and is also passed to ArrayAdapter. Every field is rewritten on each
 * call, so recycled rows never keep stale data.
 */
package cat.barcelonavisual.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cat.barcelonavisual.R;
import cat.barcelonavisual.models.BVGalleryItem;

import java.util.ArrayList;

public class BVGalleryItemListAdapter extends ArrayAdapter<BVGalleryItem> {

	private ArrayList<BVGalleryItem> items;
	int modelLayutID;
	private LayoutInflater vi;
	
	public BVGalleryItemListAdapter(Context context, int textViewResourceId, ArrayList<BVGalleryItem> items, LayoutInflater li) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.modelLayutID = textViewResourceId;
        this.vi = li;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		    // convertView is the recycled row offered by the list; only when it is null is a fresh
		    // row inflated from modelLayutID.
		    View v = convertView;

		    if (v == null) 
		    {
		        v = vi.inflate(this.modelLayutID, null);     			
		    }
			
		    ImageView foto = (ImageView)v.findViewById(R.id.ivListaFoto);
		    // Uses the item's list bitmap, not the mosaic bitmap used by the grid adapter.
		    foto.setImageBitmap(items.get(position).getBitmapList());
			TextView titulo = (TextView)v.findViewById(R.id.tvListaTitulo);
			titulo.setText(items.get(position).getTitulo());
			TextView autor = (TextView)v.findViewById(R.id.tvListaAutor);
			autor.setText(items.get(position).getAutor());
			
			// Badge visibility is set explicitly in both branches, as in the grid, because a
			// reused row could otherwise keep a badge shown for an earlier item.
			ImageView favorito = (ImageView)v.findViewById(R.id.ivListaFavorito);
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
