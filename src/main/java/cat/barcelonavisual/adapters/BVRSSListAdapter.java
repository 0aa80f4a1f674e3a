/*
 * Shows RSS items as rows with the title in one text view and the description in the other. It
 * reuses the ids of the gallery list layout, so the description goes into the view named for the
 * author. Rows come from the constructor's layout whenever no recycled view is given.
 */
package cat.barcelonavisual.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cat.barcelonavisual.R;
import cat.barcelonavisual.models.BVRssItem;

import java.util.List;

public class BVRSSListAdapter extends ArrayAdapter<BVRssItem> {

	private List<BVRssItem> items;
	int modelLayutID;
	LayoutInflater vi;

	public BVRSSListAdapter(Context context, int textViewResourceId, List<BVRssItem> items, LayoutInflater li) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.modelLayutID = textViewResourceId;
		this.vi = li;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			// Only runs when the list has no row to recycle; both texts are then overwritten
			// below.
			v = vi.inflate(this.modelLayutID, null);
		}

		TextView tt = (TextView) v.findViewById(R.id.tvListaTitulo);
		tt.setText(items.get(position).getTitle());

		TextView tb = (TextView) v.findViewById(R.id.tvListaAutor);
		tb.setText(items.get(position).getDescription());

		return v;
	}

}
