/*
 * Builds the JSON payload for an indemnity request form from a Dossier, a destination country code
 * and a trip date range. The constructor stores the four values. toJson reads them, adds the
 * preferred language from PASharedPrefs, and uses addObjectsToArray to turn each field into an
 * entry with "value" and "id" keys in the autoformParameters array. It returns the serialized
 * object, or null when building it throws.
 */
package be.alrator.android.partenamut.network.requestwrapper;

import be.alrator.android.partenamut.AppConstants;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.util.PASharedPrefs;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A wrapper for the data to begin an indemnity demand, sent to the server
 */

public class EZVKIndemnityRequest {

    private Dossier dossier;
    private String destinationCountryCode;
    private Date startDate;
    private Date endDate;

    public EZVKIndemnityRequest(Dossier dossier, String destinationCountryCode, Date startDate, Date endDate) {
        this.dossier = dossier;
        this.destinationCountryCode = destinationCountryCode;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Dossier getDossier() {
        return dossier;
    }

    public String getDestinationCountryCode() {
        return destinationCountryCode;
    }

    /**
     * Returns null rather than a string if anything in the try block throws, for example a null
     * dossier, so callers must handle a null result.
     */
    public String toJson() {
        final JSONObject commande = new JSONObject();
        try {
            commande.put("targetType", "1");
            commande.put("language", PASharedPrefs.getInstance().getPreferredLanguage());
            commande.put("autoformId", "61");
            final JSONArray outerArray = new JSONArray();

            // Entries are appended in call order, so the array is sent with exid first and subject
            // last.
            addObjectsToArray("exid", dossier.getExid(), outerArray);
            addObjectsToArray("lastname", dossier.getLastName(), outerArray);
            addObjectsToArray("firstName", dossier.getFirstName(), outerArray);
            addObjectsToArray("nrn", dossier.getNrn(), outerArray);
            addObjectsToArray("email", dossier.getEmail(), outerArray);
            addObjectsToArray("destination", destinationCountryCode, outerArray);
            addObjectsToArray("datefrom", AppConstants.DEFAULT_DATE_FORMAT.format(startDate), outerArray);
            addObjectsToArray("dateto", AppConstants.DEFAULT_DATE_FORMAT.format(endDate), outerArray);
            addObjectsToArray("phone", dossier.getPhone(), outerArray);
            addObjectsToArray("gsm", dossier.getGsm(), outerArray);

            // there is no subject, it's hardcoded value
            addObjectsToArray("subject", "Votre demande de se\u0301jour a\u0300 l'e\u0301tranger.", outerArray);

            commande.put("autoformParameters", outerArray);
        } catch (Exception e) {
            return null;
        }
        return commande.toString();
    }

    /**
     * A null value is sent as an empty string, so every id still carries a value key. If a put
     * throws, the stack trace is printed and this entry is skipped, but later calls still add
     * theirs.
     */
    public void addObjectsToArray(String id, String value, JSONArray array) {
        try {
            JSONObject innerObject = new JSONObject();
            if (value == null) {
                value = "";
            }
            innerObject.put("value", value);
            innerObject.put("id", id);
            array.put(innerObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
