/*
 * Represents one postal code with its Dutch and French city names. Jackson's CSV reader loads the
 * entries from the bundled asset cities_suggestions.csv into a list cached on the PartenamutParams
 * object returned by getOmnimutParams. Each entry is then formatted for display in the user's
 * preferred language. loadFromCSVAssets must run before that cached list is read.
 */
package be.alrator.android.partenamut.domain;

import android.content.Context;

import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.PASharedPrefs;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CitySuggestion {
    private String postalCode;
    private String cityNL;
    private String cityFR;


    public CitySuggestion(String postalCode, String cityNL, String cityFR) {
        this.postalCode = postalCode;
        this.cityNL = cityNL;
        this.cityFR = cityFR;
    }

    public CitySuggestion() {
    }

    /**
     * The row's columns are taken in the order postal code, Dutch name, French name, so the row
     * needs at least three elements.
     */
    public static CitySuggestion fromCsvRow(String[] row) {
        return new CitySuggestion(row[0], row[1], row[2]);
    }

    public String getPostalCode() {
        return postalCode;

    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCityNL() {
        return cityNL;
    }

    public void setCityNL(String cityNL) {
        this.cityNL = cityNL;
    }

    public String getCityFR() {
        return cityFR;
    }

    public void setCityFR(String cityFR) {
        this.cityFR = cityFR;
    }

    public static void loadFromCSVAssets(Context context) {

        PartenamutParams params = PartenamutParams.getOmnimutParams();

        // Loading happens only while nothing is cached. Even after a read error, the rows gathered
        // so far are stored (possibly none), so later calls do not retry.
        if (params.getCitySuggestions() == null) {

            ArrayList<CitySuggestion> suggestions = new ArrayList<>();

            try {
                InputStream is = context.getAssets().open("cities_suggestions.csv");

                CsvMapper mapper = new CsvMapper();
                // WRAP_AS_ARRAY makes each CSV line arrive as a String array of its columns.
                mapper.enable(CsvParser.Feature.WRAP_AS_ARRAY); // to read it as `String[]`
                MappingIterator<String[]> it = null;
                try {
                    it = mapper.readerFor(String[].class).readValues(is);
                    while (it.hasNext()) {
                        String[] row = it.next();
                        // Rows with more or fewer than three columns are skipped without notice.
                        if (row.length == 3) {
                            suggestions.add(CitySuggestion.fromCsvRow(row));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            params.setCitySuggestions(suggestions);
        }

    }

    @Override
    public String toString() {
        return "CitySuggestion{" +
                "postalCode='" + postalCode + '\'' +
                ", cityNL='" + cityNL + '\'' +
                ", cityFR='" + cityFR + '\'' +
                '}';
    }

    /**
     * A placeholder entry whose French name equals the agencies_suggestions_no_result string is
     * shown unchanged. Otherwise, for postal code 1000 with cityNL "Brussel" and cityFR
     * "Bruxelles", the result is "1000 - Brussel" when the language is "nl" and "1000 - Bruxelles"
     * for any other language.
     */
    public String displayResultSuggestion(Context context){
        String language = PASharedPrefs.getInstance(context).getPreferredLanguage();
        if(getCityFR().equals(context.getString(R.string.agencies_suggestions_no_result))){
            return getCityFR();
        }

        return (language.equals("nl"))? getPostalCode() + " - " +getCityNL(): getPostalCode() + " - " + getCityFR();
    }

    /**
     * Applies the same language rule as displayResultSuggestion but separates the parts with a
     * single space, for example "1000 Bruxelles", and has no check for the placeholder entry.
     */
    public String displayFullCity(){
        String language = PASharedPrefs.getInstance().getPreferredLanguage();
        return (language.equals("nl"))? getPostalCode() + " " +getCityNL(): getPostalCode() + " " + getCityFR();
    }
}
