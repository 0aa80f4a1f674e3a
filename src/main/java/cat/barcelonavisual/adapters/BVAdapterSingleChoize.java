/*
 * Binds single-choice items to rows that each show one checkable text, always inflating the fixed
 * item_single_choice layout for new rows. On every getView call, for new or recycled rows alike,
 * it copies the item's text and selected flag into the CheckedTextView.
 */
package cat.barcelonavisual.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import cat.barcelonavisual.R;

import java.util.ArrayList;

public class BVAdapterSingleChoize extends ArrayAdapter<BVItemSingleChoize> {

    private ArrayList<BVItemSingleChoize> items;
    /**
     * Supplied by the caller and used for every new row, instead of the adapter creating its own.
     */
    LayoutInflater vi;
    
   public BVAdapterSingleChoize(Context context, int textViewResourceId, ArrayList<BVItemSingleChoize> items, LayoutInflater li) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.vi = li;
   }
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent) 
   {
           View v = convertView;

           if (v == null) 
           {
                   // A row is inflated only when there is no recycled view, and the layout
                   // resource is fixed here rather than taken from the constructor's id.
                   v = this.vi.inflate(R.layout.item_single_choice, null);
           }
           CheckedTextView itemCheck = (CheckedTextView) v.findViewById(R.id.item);

           itemCheck.setText(items.get(position).getTexto());
           itemCheck.setChecked(items.get(position).isSeleccionado());

           return v;
   }
}
