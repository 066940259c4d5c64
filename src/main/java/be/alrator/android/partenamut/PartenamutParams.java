/*
 * Holds the app's shared state and service endpoints. Static constants build the web-service,
 * login, scan-upload and agency URLs from the production and brand flags of the application class.
 * Static lists cache reference codes and family IDs. One lazily created instance, returned by
 * getOmnimutParams, holds the session: connection flag, user ID, password, dossiers, agencies,
 * city suggestions, exids, pager position and the user's age. Screens such as the dossier list
 * read this instance rather than keeping their own copies.
 */
package be.alrator.android.partenamut;

import android.util.Log;

import be.alrator.android.partenamut.domain.Agence;
import be.alrator.android.partenamut.domain.CitySuggestion;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.domain.HospitaliaCode;
import be.alrator.android.partenamut.domain.InsuranceType;
import be.alrator.android.partenamut.domain.ProductCode;
import be.alrator.android.partenamut.util.PASharedPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.Years;

public class PartenamutParams {

    public static final String GOK_BASE_URL = "https://www.health-fund.example/omnimut-wsmobi-526";

    private static final String PARTENA_WEB_BASE_URL = "https://www.sickness-fund.example/MyAccount/%s/%s";

    /**
     * The first %s is filled with the preferred language from shared preferences and the second
     * with the given path, for example language "fr" and path "x" end in "/MyAccount/fr/x".
     */
    public static String getWebBaseUrl(String url) {
        return String.format(PARTENA_WEB_BASE_URL, PASharedPrefs.getInstance().getPreferredLanguage(), url);
    }

    private static PartenamutParams instance = null;
    /**
     * In production this uses https and the "ws" host prefix; otherwise it uses http and the
     * "beta" prefix.
     */
    public final static String API_BASE_URL = (Partenamut.IS_PRODUCTION ? "https://" : "http://") + (Partenamut.IS_PRODUCTION ? "ws" : "beta") + ".health-fund.example/partena-ws/rest/mobile/";
    /**
     * Appends the same "526" that getMutId returns.
     */
    public final static String PARTENA_WS_URL = API_BASE_URL + "526";


    /**
     * Non-production builds add "-ref" to the host, here and in the login base URL below.
     */
    public final static String FES_BASE_URL = "https://api" + (Partenamut.IS_PRODUCTION ? "" : "-ref") + ".mca-provider.example/mca/api/";

    public static final String FES_LOGIN_BASE_URL = "https://fes526" + (Partenamut.IS_PRODUCTION ? "" : "-ref") + ".mca-provider.example/login/oauth2/";
    public final static String FES_CLIENT_APP_TOKEN = FES_LOGIN_BASE_URL + "access_token?grant_type=client_credentials&realm=/526";
    public final static String FES_USER_CREDENTIALS_INFOS = FES_BASE_URL + "securitydata/credential/persons?username=";
    public final static String FES_USER_INSURANCES_URL = "insurancedata/insurances";
    public final static String FES_URL_RETRIEVE_ACCESS_TOKEN = FES_LOGIN_BASE_URL + "access_token";
    public final static String FES_URL_RETRIEVE_TOKEN_INFOS = FES_LOGIN_BASE_URL + "tokeninfo";
    public final static String FES_USER_INFOS_URL = API_BASE_URL + "526/person/%s";
    public final static String FES_USER_DATA_URL = FES_BASE_URL + "persondata/persons/%s";
    /**
     * Takes five arguments in order: person reference IDs, from, until, then page and size as
     * integers; passing a String for a %d makes String.format throw
     * IllegalFormatConversionException.
     */
    public final static String FES_USER_REFUNDINGS_URL = FES_BASE_URL + "refundingsdata/refunds?personRefIDs=%s&from=%s&until=%s&page=%d&size=%d";
    public final static String FES_USER_INDEMNITIES_URL = FES_BASE_URL + "indemnitydata/persons/%s/indemnities?accountingStatusCodes=8;9";
    /**
     * The procurationStatuses parameter is repeated so that both status values are requested.
     */
    public final static String FES_USER_PROCURATIONS = FES_BASE_URL + "procurationsdata/persons/%s/procurations?procurationStatuses=ACCEPTED&procurationStatuses=AUTOMATIC";
    public final static String FES_INSURANCE_TYPE_CODES = FES_BASE_URL + "catalog/referenceValues/INSURANCE_TYPE/referenceValueCodes";
    public final static String FES_INSURANCE_PRODUCT_CODES = FES_BASE_URL + "catalog/referenceValues/PRODUCT_CODE/referenceValueCodes";
    public static final String FES_INSURANCE_DISPENSATION_CHAPTER_CODES = FES_BASE_URL + "catalog/referenceValues/DISPENSATION_CHAPTER/referenceValueCodes";
    public static final String FES_CARE_PROVIDER_URL = FES_BASE_URL + "healthcaredata/careProviders/%s";
    public static final String FES_INSURANCE_SUMMARY_URL = FES_BASE_URL + "insurancedata/insuranceSummary/%s";
    /**
     * The single %s takes the whole query string.
     */
    public static final String FES_INSURANCE_NOMENCLATURE_URL = FES_BASE_URL + "healthcaredata/nomenclature?%s";
    /**
     * These four are not final, so other code can reassign them.
     */
    public static String URL_LOGIN = GOK_BASE_URL + "/login";
    public static String URL_MANDATORY_INSURANCE = FES_BASE_URL + "insurancedata/persons/%s/beneficiaryDetails/mandatoryFull";
    public static String URL_NOT_MANDATORY_INSURANCE = FES_BASE_URL + "insurancedata/persons/%s/beneficiaryDetails/nonMandatoryFull/%s";
    public static String URL_INSURANCES = FES_BASE_URL + "insurancedata/persons/%s/insurances";

    public final static String AUTH_USER = "WS_AUTH_USER_PLACEHOLDER";
    public final static String AUTH_PASSWORD = "WS_AUTH_PASSWORD_PLACEHOLDER";

    private static final String SBP_PROD_URL = "https://platform.health-fund.example/docs-upload/rest/document/%s";
    private static final String SBP_BETA_URL = "https://beta.health-fund.example/docs-upload/rest/document/%s";
    /**
     * The scan base already ends in a %s for the document, so the paths below take their arguments
     * in that order: for example, URL_SCAN_SESSION_CLOSE needs the document, then the claim, then
     * the session.
     */
    private static final String SCAN_BASE_URL = Partenamut.IS_PRODUCTION ? SBP_PROD_URL : SBP_BETA_URL;
    public final static String URL_SCAN_AC_CLAIMS = SCAN_BASE_URL + "/acClaim";
    public final static String URL_SCAN_SESSION_OPEN = SCAN_BASE_URL + "/acClaim/%s/uploadSession";
    public final static String URL_SCAN_SESSION_CLOSE = SCAN_BASE_URL + "/acClaim/%s/uploadSession/%s";
    public final static String URL_SCAN_UPLOAD = SCAN_BASE_URL + "/acClaim/%s/uploadSession/%s/file";

    /**
     * IS_PARTENAMUT is false because IS_PARTENA is true, so the second template is used and takes
     * three arguments.
     */
    public static String URL_AGENCES = Partenamut.IS_PARTENAMUT ?
            "http://ws.health-fund.example/partena-ws/rest/mobileV2/509/agencies/CityZipCode/%25"
            : "http://www.agency-tools.example/agenciesandmailboxes/CityV2?c=%s&p=%s&l=%s";
    public static String URL_AGENCES_LAT_LNG = Partenamut.IS_PARTENAMUT ?
            "http://ws.health-fund.example/partena-ws/rest/mobileV2/509/agencies/LatLong/%s/%s?p=1&nb=20"
            : "http://www.agency-tools.example/agenciesandmailboxes/GpsV2?lat=%s&long=%s&l=%s";
    /**
     * Zero until a location has been stored.
     */
    public static double latitude = 0;
    public static double longitude = 0;

    /**
     * Starts as an empty list, whereas the next two lists stay null until they are assigned.
     */
    public static List<HospitaliaCode> hospitaliaChapterCodes = new ArrayList<HospitaliaCode>();
    public static List<ProductCode> productCodes;
    public static List<InsuranceType> insuranceTypesValuesCodes;

    /**
     * Static, so it is shared by all code in the process, independently of the session instance.
     */
    public static List<String> familyRefIds = new ArrayList<String>();

    private ArrayList<Dossier> mDossiers;
    private ArrayList<Agence> agences;
    private ArrayList<CitySuggestion> citySuggestions;
    private String userId;
    private String mutId;
    private String password;
    private boolean connected = false;
    private int userAge = -1;

    private int pagerposition;

    /**
     * Filled one entry at a time by addExid; duplicates are ignored because it is a set.
     */
    private HashSet<String> exids = new HashSet<String>();

    public String maintenanceMessage;

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static PartenamutParams getOmnimutParams() {
        if (instance == null) {
            instance = new PartenamutParams();
        }
        return instance;
    }

    private PartenamutParams() {
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getUserId() {
        return userId;
    }

    public String getMutId() {
        // Returns a fixed "526", matching the service URLs; the value stored by setMutId is not
        // read here.
        return "526";
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void addExid(String exid) {
        exids.add(exid);
    }

    /**
     * Returns the live set, so changes made by the caller change the shared state.
     */
    public HashSet<String> getExids() {
        return exids;
    }

    public void setExids(HashSet<String> exids) {
        this.exids = exids;
    }

    public ArrayList<Dossier> getDossiers() {
        // Only debuggable builds create an empty list on demand; otherwise this returns null until
        // setDossiers is called.
        if (Partenamut.DEBUG) {
            if (mDossiers == null)
                mDossiers = new ArrayList<Dossier>();
        }
        return mDossiers;
    }

    public void setDossiers(ArrayList<Dossier> dossiers) {
        this.mDossiers = dossiers;
    }

    public ArrayList<Agence> getAgences() {
        return agences;
    }

    public void setAgences(ArrayList<Agence> agences) {
        this.agences = agences;
    }

    public int getUserAge() {
        return userAge;
    }

    /**
     * Parses ISO-like timestamps with milliseconds in the English locale; yearsBetween counts
     * whole years only, so a birthday not yet reached this year is not counted.
     */
    public void setUserAge(String date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        Date d;
        try {
            d = df.parse(date);
            LocalDate birthDate = new LocalDate(d);
            LocalDate now = new LocalDate();
            Years years = Years.yearsBetween(birthDate, now);
            userAge = years.getYears();
            Log.d("Age", "age = " + userAge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<CitySuggestion> getCitySuggestions() {
        return citySuggestions;
    }

    public void setCitySuggestions(ArrayList<CitySuggestion> citySuggestions) {
        this.citySuggestions = citySuggestions;
    }

    public int getPagerposition() {
        return pagerposition;
    }

    public void setPagerposition(int pagerposition) {
        this.pagerposition = pagerposition;
    }

    public void setMutId(String mutId) {
        this.mutId = mutId;
    }

    /**
     * True only when exactly one dossier is loaded; false when none have been set.
     */
    public boolean isUniqueMember() {
        return mDossiers != null && mDossiers.size() == 1;
    }

    /**
     * Three states: null means unknown, and true or false record the last known maintenance
     * status.
     */
    public Boolean isInMaintenance = null;

}
