/*
 * Lists dossiers, each row showing the full name and a second line made of getExid() and the
 * family status. That line is filled only in the Partenamut build, is hidden in the Partena build,
 * and otherwise its visibility follows showExidStatusTextView.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.Dossier;

public class DossierAdapter extends OmnimutAdapter<Dossier> {

	public DossierAdapter(Context context) {
		super(context);
	}

	public View getView(final int position, View view, final ViewGroup parent) {
		Dossier dossier = liste.get(position);
			
		// A new row is inflated on every call, so the recycled view is never reused.
		view = inflater.inflate(R.layout.list_item_dossier, null);
		TextView name = (TextView) view.findViewById(R.id.tv_intitule_dossier_nom);
		if(name != null){
			name.setText(dossier.displayFullname());
		}
		TextView title = (TextView) view.findViewById(R.id.tv_intitule_dossier_number);
		String number = Partenamut.IS_PARTENAMUT ? dossier.getExid() + " - " + dossier.getFamilyStatus(context) : "";
		title.setText(number);
		if (Partenamut.IS_PARTENA) {
			title.setVisibility(View.GONE);
		} else if (showExidStatusTextView()) {
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
		return view;
	}

	public boolean showExidStatusTextView () {
		return true;
	}
}
