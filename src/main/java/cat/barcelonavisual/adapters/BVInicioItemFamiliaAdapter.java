/*
 * Fills rows that show a family's name over its background bitmap, inflating the constructor's
 * layout only when no recycled row is offered. Each call also writes the bitmap reference and the
 * item's name and position to the debug log.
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
import cat.barcelonavisual.models.BVInicioFamiliaItem;

import es.selmeria.libraries.utils.Log;

import java.util.ArrayList;

public class BVInicioItemFamiliaAdapter extends ArrayAdapter<BVInicioFamiliaItem>{

	private ArrayList<BVInicioFamiliaItem> items;
	int modelLayutID;
	private LayoutInflater vi;
	
	public BVInicioItemFamiliaAdapter(Context context, int textViewResourceId, ArrayList<BVInicioFamiliaItem> familias, LayoutInflater li) {
        super(context, textViewResourceId, familias);
        this.items = familias;
        this.modelLayutID = textViewResourceId;
        this.vi = li;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;

		if (v == null) 
		{
			// Only reached for the first rows; after that the list hands back rows to reuse.
			v = vi.inflate(this.modelLayutID, null);     			
		}
			
		TextView nombre = (TextView)v.findViewById(R.id.tvItemFamilia);
		nombre.setText(this.items.get(position).getNombre());
		ImageView fondo = (ImageView)v.findViewById(R.id.ivItemFamilia); 
		fondo.setImageBitmap(this.items.get(position).getBitmap());
		
		// toString is called on the bitmap directly, so the item's bitmap must be non-null when
		// its row is drawn.
		Log.d("", "Referncia del bitmap " + items.get(position).getBitmap().toString());
		Log.d("", "Nombre del item " + position + " = " + this.items.get(position).getNombre());
		
		return v;
	}
}
