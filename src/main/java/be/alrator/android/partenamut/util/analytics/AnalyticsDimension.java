/*
 * Builds lists of numbered custom dimensions, each an index slot plus a string value, describing
 * the current session and, when logged in, the user's first dossier. getRightDimensions is the
 * entry point: it reads the connection flag from the global params and returns either the session
 * entries alone or the session entries followed by the dossier-derived ones. Values are read from
 * shared preferences and the params object at call time, so each call reflects whatever state
 * those hold then.
 */
package be.alrator.android.partenamut.util.analytics;

import android.content.Context;

import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.util.PASharedPrefs;

import java.util.ArrayList;
import java.util.Locale;

public class AnalyticsDimension {

    /**
     * Slot numbers used as index.
     */
    public static final int USER_ID = 1;
    public static final int GENDER = 2;
    public static final int AGE_GROUP = 3;
    public static final int STATUS = 4;
    public static final int LOGIN_STATE = 5;
    public static final int ORGANISATION = 6;
    public static final int FAMILY_BASIC = 7;
    public static final int LANGUAGE = 8;


    /**
     * Slot number, expected to be one of the constants above; the constructor does not check it.
     */
    private int index;
    private String value;


    public AnalyticsDimension(int index, String value){
        this.index = index;
        this.value = value;
    }


    public int getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }


    /**
     * LOGIN_STATE is always added. LANGUAGE is added before it only when a preferred language is
     * stored, so the list has one or two entries.
     */
    public static ArrayList<AnalyticsDimension> sessionDimensions(Context context){

        ArrayList<AnalyticsDimension> dimensions = new ArrayList<>();

        String language = PASharedPrefs.getInstance(context).getPreferredLanguage();

        if(language != null)
            dimensions.add(new AnalyticsDimension(LANGUAGE, language.toUpperCase(Locale.getDefault())));

        dimensions.add(new AnalyticsDimension(LOGIN_STATE, PartenamutParams.getOmnimutParams().isConnected() ? "logged" : "not-logged"));

        return dimensions;
    }

    /**
     * A null or empty dossier list, or a null first element, leaves only the session entries.
     */
    public static ArrayList<AnalyticsDimension> userDimensions(Context context){

        ArrayList<AnalyticsDimension> dimensions = sessionDimensions(context);

        ArrayList<Dossier> dossiers = PartenamutParams.getOmnimutParams().getDossiers();

        if(dossiers != null && dossiers.size() > 0){

            // Only the first dossier feeds the user dimensions; any others are ignored.
            Dossier dossier = dossiers.get(0);

            if(dossier != null)
                dimensions.addAll(getUserDimensions(dossier));

        }

        return dimensions;
    }

    /**
     * USER_ID and FAMILY_BASIC are always added, USER_ID even when the exid is null. GENDER,
     * STATUS, ORGANISATION and AGE_GROUP are skipped when their source is null, or -1 for the age,
     * so the list holds two to six entries.
     */
    public static ArrayList<AnalyticsDimension> getUserDimensions(Dossier dossier){

        ArrayList<AnalyticsDimension> dimensions = new ArrayList<>();

        dimensions.add(new AnalyticsDimension(USER_ID, dossier.getExid()));

        if(dossier.getGenderDimension() != null)
            dimensions.add(new AnalyticsDimension(GENDER, dossier.getGenderDimension()));

        if(dossier.isTitular() != null)
            dimensions.add(new AnalyticsDimension(STATUS, dossier.isTitular() ? "true" : "false"));

        if(PartenamutParams.getOmnimutParams().getMutId() != null)
            dimensions.add(new AnalyticsDimension(ORGANISATION, PartenamutParams.getOmnimutParams().getMutId()));

        // -1 marks an unknown age. Otherwise the raw number is sent as text, e.g. 34 becomes "34".
        if(PartenamutParams.getOmnimutParams().getUserAge() != -1)
            dimensions.add(new AnalyticsDimension(AGE_GROUP, String.valueOf( PartenamutParams.getOmnimutParams().getUserAge())));

        dimensions.add(new AnalyticsDimension(FAMILY_BASIC, dossier.isMemberFamilyBasic() ? "true" : "false"));

        return dimensions;
    }


    /**
     * Choosing by isConnected keeps the dossier fields out of dimensions built while logged out.
     */
    public static ArrayList<AnalyticsDimension> getRightDimensions(Context context){

        if(!PartenamutParams.getOmnimutParams().isConnected())
            return sessionDimensions(context);
        else
            return userDimensions(context);
    }
}
