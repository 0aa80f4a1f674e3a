/*
 * Fills rows for groups with a name, a background bitmap, a colour band behind the text and a
 * "new" badge. The band colour comes from a string on each item, which is parsed on every call.
 * Rows are inflated from the constructor's layout only when no recycled view is offered.
 */
package cat.barcelonavisual.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cat.barcelonavisual.R;
import cat.barcelonavisual.models.BVInicioGruposItem;

import es.selmeria.libraries.utils.Log;

import java.util.ArrayList;

public class BVInicioItemGruposAdapter extends ArrayAdapter<BVInicioGruposItem>{
	
	private ArrayList<BVInicioGruposItem> items;
	int modelLayutID;
	private LayoutInflater vi;
	
	public BVInicioItemGruposAdapter(Context context, int textViewResourceId, ArrayList<BVInicioGruposItem> grupos, LayoutInflater li) {
        super(context, textViewResourceId, grupos);
        this.items = grupos;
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
			
		TextView nombre = (TextView)v.findViewById(R.id.tvItemGrupos);
		nombre.setText(this.items.get(position).getNombre());
		ImageView fondo = (ImageView)v.findViewById(R.id.ivItemGrupos); 
		fondo.setImageBitmap(this.items.get(position).getBitmap());
		
		// Colour band behind the name, tinted per item further down.
		ImageView fondoColor = (ImageView)v.findViewById(R.id.ivItemGruposFondoTexto);
		ImageView nueva = (ImageView)v.findViewById(R.id.ivItemGruposNuevo);
		// Set in both branches so a recycled row does not keep the previous group's badge.
		if(items.get(position).getNuevo())
			nueva.setVisibility(View.VISIBLE);
		else
			nueva.setVisibility(View.INVISIBLE);

		// Logged before parsing, so the raw string is recorded even when parseColor then rejects
		// it.
		Log.d("Grupos", items.get(position).getColor());
		// Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB"; "#FF0000", for example,
		// yields opaque red. An unrecognised string throws IllegalArgumentException.
		fondoColor.setBackgroundColor(Color.parseColor(items.get(position).getColor()));
		
		return v;
	}
}
