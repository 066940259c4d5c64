/*
 * Suggests cities for an autocomplete field while the user types, matching prefixes of the French
 * name, Dutch name or postal code against a full copy of the city list. The filter builds a fresh
 * list on its own thread; publishResults makes it the shown suggestions and refills the adapter.
 * When nothing matches, a placeholder row is added, and isEnabled keeps it from being chosen.
 * Picking a row goes through convertResultToString, which records the selected city, and each new
 * filter result clears that selection.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.CitySuggestion;

import java.util.ArrayList;

public class CitiesSuggestionsAdapter extends ArrayAdapter<CitySuggestion> {

    private ArrayList<CitySuggestion> items;
    /**
     * Unchanging copy that every filter pass searches, so narrowing the text never loses cities.
     */
    private ArrayList<CitySuggestion> itemsAll;
    /**
     * Rows currently shown. getView and isEnabled read this list, not the adapter's own storage.
     */
    private ArrayList<CitySuggestion> suggestions;
    private CitySuggestion mSelectedCity;
    private int viewResourceId;

    public CitiesSuggestionsAdapter (Context context) {
        this(context, android.R.layout.simple_list_item_1, new ArrayList<CitySuggestion>(PartenamutParams.getOmnimutParams().getCitySuggestions()));
    }

    public CitiesSuggestionsAdapter (Context context, int viewResourceId, ArrayList<CitySuggestion> items) {
        super(context, viewResourceId, items);
        this.items = new ArrayList<>(items);
        this.itemsAll = new ArrayList<>(items);
        this.suggestions = new ArrayList<>(items);
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(viewResourceId, null);
        }

        // For a position past the end of suggestions, the row is returned unchanged.
        try {
            CitySuggestion suggestion = suggestions.get(position);
            if (suggestion != null) {
                TextView cityLabel = (TextView) v.findViewById(android.R.id.text1);
                if (cityLabel != null) {
                    cityLabel.setText(suggestion.displayResultSuggestion(getContext()));
                }
            }
        } catch (IndexOutOfBoundsException e) {}
        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions out of range count as enabled.
        try {
            // The "no result" placeholder row cannot be selected
            if (suggestions.get(position).getCityFR().equals(getContext().getString(R.string.agencies_suggestions_no_result))) {
                return false;
            }
        } catch (IndexOutOfBoundsException e) {};
        return true;
    }

    Filter nameFilter = new Filter() {

        // Called when the user picks a row. Storing the row here is what lets getSelectedCity
        // return it afterwards.
        @Override
        public String convertResultToString(Object resultValue) {
            mSelectedCity = (CitySuggestion)(resultValue);
            return mSelectedCity.displayResultSuggestion(getContext());
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
                // A list of its own: this runs on the filter thread while the rows shown read
                // suggestions, which publishResults replaces.
                ArrayList<CitySuggestion> suggestions = new ArrayList<>();
                for (CitySuggestion citySuggestion : itemsAll) {

                    // Example: typing "10" matches a city whose postal code is "1000". Both sides
                    // are lowercased for every test.
                    if (citySuggestion.getCityFR().toLowerCase().startsWith(constraint.toString().toLowerCase()) ||
                            citySuggestion.getCityNL().toLowerCase().startsWith(constraint.toString().toLowerCase()) ||
                            citySuggestion.getPostalCode().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        // Cities whose postal code contains "POS" are left out even when they
                        // match.
                        if (!citySuggestion.getPostalCode().contains("POS")) {
                            suggestions.add(citySuggestion);
                        }
                    }
                }

                if (suggestions.size() == 0) {
                    // The placeholder carries the same string that isEnabled compares against,
                    // which is how that row is made unselectable.
                    suggestions.add(new CitySuggestion("", "", getContext().getString(R.string.agencies_suggestions_no_result)));
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives a count of 0, so publishResults leaves the rows as they
                // were.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<CitySuggestion> filteredList = (ArrayList<CitySuggestion>) results.values;
            // The selection is cleared on every result, including the empty one for a null
            // constraint.
            mSelectedCity = null;
            // For a non-null constraint the count is always at least 1, thanks to the placeholder.
            if(results != null && results.count > 0) {
                suggestions = filteredList;
                try {
                    // Rebuilding the ArrayAdapter's storage keeps getCount equal to the size of
                    // suggestions. Any exception while refilling is ignored, and the change notice
                    // is still sent.
                    clear();
                    for (CitySuggestion city : filteredList) {
                        add(city);
                    }
                } catch (Exception e) {}
                notifyDataSetChanged();
            }
        }
    };

    public CitySuggestion getSelectedCity() {
        return mSelectedCity;
    }

    public void setSelectedCity(CitySuggestion selectedCity) {
        this.mSelectedCity = selectedCity;
    }
}
