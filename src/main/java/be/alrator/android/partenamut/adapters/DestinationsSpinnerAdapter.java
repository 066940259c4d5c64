/*
 * Lists destination countries in a spinner, with a "select your destination" hint placed after the
 * sorted countries and left out of the count. Countries come from a JSON asset chosen by the
 * preferred language and are sorted by name, ignoring case. mSelectedItem starts at the hint's
 * index. While no country is chosen, getView colours the hint red or light gray depending on
 * showHintInRed, and getDropDownView highlights the selected row.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.Helper;
import be.alrator.android.partenamut.util.JsonParser;
import be.alrator.android.partenamut.util.PASharedPrefs;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class DestinationsSpinnerAdapter extends ArrayAdapter<DestinationsSpinnerAdapter.Country> {

    private LayoutInflater mLayoutInflater;
    private Country mHint;
    /**
     * -1 and getCount() both mean no country is chosen; the constructor sets getCount(), which is
     * the hint's index.
     */
    int mSelectedItem = -1;
    /**
     * Chooses between red and light gray for the hint while nothing is selected.
     */
    boolean showHintInRed;

    public DestinationsSpinnerAdapter(Context context) {
        super(context, 0);
        // The adapter starts empty, so the hint always ends up as the last stored item.
        clear();
        List<Country> countries = Country.countriesFromJson(context);
        addAll(countries);
        mLayoutInflater = LayoutInflater.from(context);
        mHint = new Country(context.getString(R.string.travel_documents_select_your_destination), null);
        add(mHint);
        // Example: with 200 countries, 201 items are stored and getCount returns 200, so
        // mSelectedItem becomes 200, the hint's index.
        mSelectedItem = getCount();
    }

    @Override
    public int getCount() {
        // The last stored item, the hint, is left out of the count so it never appears as a
        // choice, yet getItem(getCount()) still returns it.
        return super.getCount() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(getItem(position).getName());
        // Hint colours (red or light gray) apply only at position 0 or getCount(), and only while
        // mSelectedItem is -1 or getCount(), the hint's index. Every other case uses the brand
        // colour.
        if ((position == 0 || position == getCount()) && (mSelectedItem == getCount() || mSelectedItem == -1)) {
            if (showHintInRed) {
                textView.setTextColor(getContext().getResources().getColor(R.color.pa_red));
            } else {
                textView.setTextColor(getContext().getResources().getColor(R.color.pa_gray_light_hint));
            }
        } else {
            // Text colour for a chosen country depends on which brand build is running.
            if (Partenamut.IS_PARTENAMUT)
                textView.setTextColor(getContext().getResources().getColor(R.color.pa_orange));
            else
                textView.setTextColor(getContext().getResources().getColor(R.color.color_blue_account));
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(getItem(position).getName());
        // Only the row at mSelectedItem is drawn in orange; every other row uses the dark text
        // colour.
        if (position == mSelectedItem) {
            textView.setTextColor(getContext().getResources().getColor(R.color.pa_orange));
        } else {
            textView.setTextColor(getContext().getResources().getColor(R.color.pa_text_dark));
        }

        return convertView;
    }

    /**
     * Row of the countries JSON: the "country" key maps to name, and code stays null for the hint.
     */
    public static class Country {

        @JsonProperty("country")
        public String name;

        @Nullable
        public String code;

        public Country() {
        }

        public Country(String name, String code) {
            this.name = name;
            this.code = code;
        }

        public String getName() {
            return name;
        }

        @JsonProperty("country")
        public void setName(String country) {
            this.name = country;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public static List<Country> countriesFromJson(Context context) {
            // The asset name is "countries_" followed by the preferred language. Any failure here
            // is printed and yields an empty list, which leaves the spinner holding only the hint.
            String json = Helper.readFileFromAssets(context, "countries_" + PASharedPrefs.getInstance().getPreferredLanguage());
            try {
                List<Country> countries = JsonParser.listFromJsonArray(new JSONArray(json), Country.class);
                Collections.sort(countries, new Comparator<Country>() {
                    @Override
                    public int compare(Country country, Country country2) {
                        // A country with a null name throws here, and the catch below turns that
                        // into an empty list.
                        return country.name.compareToIgnoreCase(country2.name);
                    }
                });
                return countries;
            } catch (Exception e) {
                e.printStackTrace();
                return Collections.emptyList();
            }
        }

    }

    public int getSelectedItemPosition() {
        return mSelectedItem;
    }

    /**
     * Passing -1 or getCount() brings getView back to the hint colours.
     */
    public void setSelectedItem(int mSelectedItem) {
        this.mSelectedItem = mSelectedItem;
    }
}
