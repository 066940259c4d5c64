/*
 * Shows agencies in a list, each row as locality and address with a type label, and filters them
 * by word prefix. On the first filter in a mode, the current list is copied into one of two
 * snapshots, picked by showBl, and every later filter in that mode searches the snapshot rather
 * than the already narrowed list. publishResults then replaces the adapter's list with the result.
 * setBl has to be called before filtering in a mode starts, because the snapshot is taken from
 * whatever list is current at that moment.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.Agence;

import java.util.ArrayList;

public class AgenceAdapter extends OmnimutAdapter<Agence> implements Filterable {

	AgenceFilter filter;
	/**
	 * Copy of the list taken at the first filter while showBl is false; this class assigns it only
	 * once.
	 */
	private ArrayList<Agence> tmpListAgence;
	/**
	 * Same as tmpListAgence, but taken at the first filter while showBl is true.
	 */
	private ArrayList<Agence> tmpListBl;
	private boolean showBl;
	private Context mApplicationContext;

	public AgenceAdapter (Context context) {
		super(context);
		mApplicationContext = context.getApplicationContext();
	}
	
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		Agence agence;
		// A new row is inflated on every call and the recycled view is ignored, so nothing from an
		// earlier position carries over.
		view = inflater.inflate(R.layout.list_item_agence, null);
			
			TextView name = (TextView) view.findViewById(R.id.tv_intitule_agence_nom);
			TextView title = (TextView) view.findViewById(R.id.tv_intitule_agence_title);

			agence = liste.get(position);

			name.setText(agence.getLocalite() + " - " + agence.getAdresse());

			agence.displayType(mApplicationContext, title);
			
		return view;
	}

	public ArrayList<Agence> getListe() {
		return liste;
	}
	
	public Filter getFilter() {
		if (filter == null) {
			filter = new AgenceFilter();
		}
		return filter;
	}

	private class AgenceFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// Example: the first filter with showBl false copies liste. Later calls find the copy
			// non-null and skip this step, so typing "br" and then going back to "b" searches the
			// full snapshot, not the "br" result.
			if (tmpListAgence == null && !showBl) {
				tmpListAgence = new ArrayList<Agence>(liste);
			} else if (tmpListBl == null && showBl) {
				tmpListBl = new ArrayList<Agence>(liste);
			}
			
			if (prefix == null || prefix.length() == 0) {
				// An empty prefix hands back the snapshot itself, which restores the full list.
				ArrayList<Agence> list = (showBl) ? tmpListBl : tmpListAgence; 
				results.values = list;
				results.count = list.size();
			} else {
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<Agence> values = (showBl) ? tmpListBl : tmpListAgence;
				int count = values.size();

				ArrayList<Agence> newValues = new ArrayList<Agence>(count);
				String[] tokens;

				for (int i = 0; i < count; i++) {
					Agence agence = values.get(i);
					if (agence != null) {
						// An agency matches when any space-separated word of its name, postal code
						// or locality starts with the prefix, ignoring case. For example, "bru"
						// matches the locality "Bruxelles", but "xelles" matches nothing because
						// only word starts count. The break adds each agency at most once.
						tokens = (agence.getNom() + " " + agence.getCp() + " " + agence.getLocalite()).split(" ");
						for (String token : tokens) {
							if (token.toLowerCase().startsWith(prefixString)) {
								newValues.add(agence);
								break;
							}
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			// For an empty prefix the adapter's list becomes the snapshot object itself.
			liste = (ArrayList<Agence>) results.values;
			// A result with no rows invalidates the list instead of reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	public boolean isBl () {
		return showBl;
	}
	
	public void setBl (boolean isBl) {
		showBl = isBl;
	}
	
}
