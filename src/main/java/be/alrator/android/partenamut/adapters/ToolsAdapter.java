package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import be.alrator.android.partenamut.R;

public class ToolsAdapter extends ArrayAdapter {

	public ToolsAdapter(Context context, int resource, Object[] objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = super.getView(position, convertView, parent);
		// The row layout must contain android.R.id.text1.
		TextView text1 = (TextView) rowView.findViewById(android.R.id.text1);
		// The icon goes to the left of text1. A resource id of 0 shows no icon.
		// The rows are stickers, travel documents and send documents: icons 2 to 4.
		text1.setCompoundDrawablesWithIntrinsicBounds(getImageRes(position + 2),0, 0, 0);
		
		return rowView;
	}
	
	/**
	 * Icons follow row order, so the objects array must keep this order. Indexes past 4 get 0 and
	 * no icon.
	 */
	private int getImageRes(int position){
		switch (position) {
		case 0: return R.drawable.ic_pager_my_refunds;
		case 1: return R.drawable.ic_pager_my_file;
		case 2: return R.drawable.ic_stickers;
		case 3: return R.drawable.ic_travel_documents;
		case 4: return R.drawable.ic_documents_send;
		}
		
		return 0;
	}
}
