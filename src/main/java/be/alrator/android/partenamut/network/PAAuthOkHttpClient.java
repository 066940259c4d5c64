/*
 * Wraps an OkHttp client with request builders for the back-end's REST endpoints. One call fetches
 * a client-app token with Basic authentication, and one exchanges a username and password for a
 * user access token that it stores in shared preferences. Most of the other calls send that stored
 * token as a Bearer header. Synchronous methods run on the calling thread and return the Response,
 * or null when execution throws IOException, and the caller must close it, for instance through
 * closeResponse. Asynchronous methods enqueue with a ResponseCallback or PAResponseCallback, and
 * every request is created through the overridden newCall.
 */
package be.alrator.android.partenamut.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import be.alrator.android.partenamut.AppConstants;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.network.requestwrapper.EZVKIndemnityRequest;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.PAResponseCallback;
import be.alrator.android.partenamut.util.PASharedPrefs;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAAuthOkHttpClient extends OkHttpClient {

    private static final String AGENT_PARTENA_REF = "BASIC_AUTH_PARTENA_REF_PLACEHOLDER";
    private static final String AGENT_PARTENA_PROD = "BASIC_AUTH_PARTENA_PROD_PLACEHOLDER";
    private static final String AGENT_PARTENAMUT_PROD = "BASIC_AUTH_PARTENAMUT_PROD_PLACEHOLDER";
    private static final String AGENT_PARTENAMUT_REF = "BASIC_AUTH_PARTENAMUT_REF_PLACEHOLDER";

    /**
     * Picks the credential by the production flag: the production value in production builds and
     * the reference value otherwise. AGENT_PARTENAMUT below follows the same rule.
     */
    private static final String AGENT_PARTENA =
            Partenamut.IS_PRODUCTION ? AGENT_PARTENA_PROD : AGENT_PARTENA_REF;
    private static final String AGENT_PARTENAMUT =
            Partenamut.IS_PRODUCTION ? AGENT_PARTENAMUT_PROD : AGENT_PARTENAMUT_REF;

    /**
     * The brand flag then chooses between the two results above, so this resolves to one of the
     * four constants. For example, a production build with IS_PARTENAMUT set uses
     * AGENT_PARTENAMUT_PROD.
     */
    public static final String FES_BASIC_AUTH = Partenamut.IS_PARTENAMUT ? AGENT_PARTENAMUT : AGENT_PARTENA;

    // HTTP types
    public static final MediaType MEDIA_TYPE_JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Starting point for Basic-authenticated calls. FES_BASIC_AUTH is appended verbatim after
     * "Basic ", so it must already be in the encoded form that header expects. The language is
     * read from the stored preference each time a builder is made.
     */
    public Request.Builder defaultBuilder() {
        return new Request.Builder()
                .header("Authorization", "Basic " + FES_BASIC_AUTH)
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .header("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Requests a client-app token by POST with the Basic headers. The raw Response is returned for
     * the caller to parse and close, and null means execution threw IOException.
     */
    public Response getClientAppToken() {
        Request.Builder builder = defaultBuilder().url(PartenamutParams.FES_CLIENT_APP_TOKEN)
                .post(null);

        Request request = builder.build();
        try {
            return newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Authenticates with the caller's client token instead of the stored access token, and asks
     * for JSON.
     */
    public Response getUserCredentialsInfos(String idNat, String clientToken) {
        String url = PartenamutParams.FES_USER_CREDENTIALS_INFOS;
        try {
            // The identifier is URL-encoded before being appended; if encoding throws, the raw
            // value is used.
            idNat = URLEncoder.encode(idNat, "UTF-8");
        } catch (Exception e) {}
        // The identifier is appended directly with no separator, so the base URL constant must end
        // exactly where the identifier belongs.
        url += idNat;
        Request.Builder builder = new Request.Builder()
                .header("Authorization", "Bearer " + clientToken)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .url(url).get();

        try {
            return newCall(builder.build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Password grant: exchanges the credentials for an access token and stores it in
     * PASharedPrefs, where bearerHeader reads it for every later Bearer request.
     */
    public Response retrieveAccessTokenForUser(String username, String password) {
        try {
            // Both values are form-encoded so that characters such as '&' or '=' in a password
            // cannot split the body. For example, "a&b" becomes "a%26b".
            username = URLEncoder.encode(username, "UTF-8");
        } catch (Exception e) {}
        try {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (Exception e) {}
        Request.Builder builder = defaultBuilder()
                .url(PartenamutParams.FES_URL_RETRIEVE_ACCESS_TOKEN);

        MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded");
        // Only the encoded password and username vary; grant_type and realm are fixed.
        RequestBody body = RequestBody.create(MEDIA_TYPE_FORM,
                "grant_type=password"
                + "&realm=526"
                + "&password=" + password
                + "&username=" + username);

        builder.post(body);

        Request request = builder.build();
        try {
            Response response = newCall(request).execute();
            // On success the body is read here to extract access_token and then closed, so the
            // returned response's body is already consumed and callers can rely only on its
            // status. On failure the body is left open for the caller.
            if (response.isSuccessful()) {
                String accessToken = (String) AppUtils.valueFromJson(response.body().string(), "access_token");
                PASharedPrefs.getInstance().setAccessToken(accessToken);
                response.body().close();
            }
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Response retrieveTokenInfos(String token) {
        // Sends the stored access token through bearerHeader, with the same language and form
        // content-type headers as defaultBuilder but without Basic authentication.
        Request.Builder builder = new Request.Builder()
                .header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(PartenamutParams.FES_URL_RETRIEVE_TOKEN_INFOS).get();

        try {
            return newCall(builder.build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Response getInsuranceTypeCodes() {
        // This reference-code lookup and the two that follow are plain Bearer GETs with no
        // parameters. Each returns the raw Response, or null on IOException.
        Request.Builder builder = new Request.Builder()
                .header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(PartenamutParams.FES_INSURANCE_TYPE_CODES).get();

        try {
            return newCall(builder.build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Response getInsuranceProductTypeCodes() {
        Request.Builder builder = new Request.Builder()
                .header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(PartenamutParams.FES_INSURANCE_PRODUCT_CODES).get();

        try {
            return newCall(builder.build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Response getHospitaliaDispensationChapterCodes() {
        Request.Builder builder = new Request.Builder()
                .header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(PartenamutParams.FES_INSURANCE_DISPENSATION_CHAPTER_CODES).get();

        try {
            return newCall(builder.build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Response getUserProcurationsData() {

        // The logged-in member's reference id is read from preferences and fills the URL
        // template's placeholder.
        Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(String.format(PartenamutParams.FES_USER_PROCURATIONS, PASharedPrefs.getInstance().getMtRefId()));
        builder.get();

        Request request = builder.build();
        try {
            return newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Response getUserInsurances(String mtNumber) {
        // mtNumber fills the template as given without URL-encoding, so it must already be
        // URL-safe.
        Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(String.format(PartenamutParams.URL_INSURANCES, mtNumber));
        builder.get();

        Request request = builder.build();
        try {
            return newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Response getMandatoryInsurance(String refId) {
        Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(String.format(PartenamutParams.URL_MANDATORY_INSURANCE, refId));
        builder.get();

        Request request = builder.build();
        try {
            return newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Response getInsuranceDetails(String refId, String productCode32) {
        // refId and productCode32 fill the template's placeholders in that order.
        Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(String.format(PartenamutParams.URL_NOT_MANDATORY_INSURANCE, refId, productCode32));
        builder.get();

        Request request = builder.build();
        try {
            return newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getInsuranceIndemnities(final String refId, final PAResponseCallback responseCallback) {
        // Unlike the ResponseCallback methods below, nothing is posted to the main looper here;
        // getUrlAsync enqueues from the calling thread.
        this.getUrlAsync(String.format(PartenamutParams.FES_USER_INDEMNITIES_URL, refId), responseCallback);
    }

    public Response getUserRefunds(final int page) {
        // Shared static list of family reference ids. An empty list yields an empty id field, and
        // a null list throws NullPointerException in the loop.
        List<String> familyRefIds = PartenamutParams.familyRefIds;
        final Calendar ending = Calendar.getInstance();
        final Calendar beginning = Calendar.getInstance();
        // The window runs from three calendar months before now up to now. If the earlier month is
        // shorter, Calendar clamps the day; a call on the 31st, for example, starts on that
        // month's last day.
        beginning.add(Calendar.MONTH, -3);
        StringBuilder refCsv = new StringBuilder();
        // Joins the ids with ';' and adds no trailing separator. For example, [A, B, C] gives
        // "A;B;C", and a single id gives just that id.
        for (int i = 0; i < familyRefIds.size(); i++) {
            refCsv.append(familyRefIds.get(i));
            if (i < familyRefIds.size() - 1) {
                refCsv.append(";");
            }
        }

        // The arguments fill the URL template's placeholders in order: ids, begin date, end date,
        // page, then 7.
        String urlRefundingsIDs = String.format(PartenamutParams.FES_USER_REFUNDINGS_URL,
                                                    refCsv.toString(),
                                                    AppConstants.FES_DATE_FORMAT.format(beginning.getTime()),
                                                    AppConstants.FES_DATE_FORMAT.format(ending.getTime()),
                                                    page,
                                                    7);

        // The status filter depends on the brand: codes 8 and 9 under IS_PARTENA, only 9
        // otherwise. It is appended with '&', so the formatted template must already contain a
        // query string.
        if (Partenamut.IS_PARTENA) {
            urlRefundingsIDs += "&accountingStatusCodes=8;9";
        } else {
            urlRefundingsIDs += "&accountingStatusCodes=9";
        }

        Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                                                        .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                                                        .url(urlRefundingsIDs);
        builder.get();

        Request request = builder.build();
        try {
            return newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The enqueue runs inside a runnable posted to the main looper, so this may be called from any
     * thread. OkHttp still performs the request on its own threads, and ResponseCallback posts the
     * results back to the main thread.
     */
    public void getUserData(final String refId, final ResponseCallback responseCallback) {
        final Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(String.format(PartenamutParams.FES_USER_DATA_URL, refId));
        builder.get();

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            public void run() {
                newCall(builder.build()).enqueue(responseCallback);
            }
        };
        mainHandler.post(myRunnable);
    }

    public Response getUserAddresses() {
        // Synchronous: appends "/addresses" to the member-data URL for the stored reference id and
        // fetches it through getUrl.
        return getUrl(String.format(PartenamutParams.FES_USER_DATA_URL, PASharedPrefs.getInstance().getMtRefId()) + "/addresses");
    }

    /**
     * Blocking counterpart of getUserData with the same URL and headers. It returns the Response,
     * or null on IOException.
     */
    public Response getUserDataResponse(final String refId) {
        final Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(String.format(PartenamutParams.FES_USER_DATA_URL, refId));
        builder.get();

        final Request request = builder.build();
        try {
            return newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches contact information and copies phone, GSM and email into userDossier before handing
     * the result to the caller's callback.
     */
    public void getUserContactInfos(final Dossier userDossier, final ResponseCallback responseCallback) {
        final Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(String.format(PartenamutParams.FES_USER_DATA_URL + "/contactInformation", userDossier.getRefId()));
        builder.get();

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            public void run() {
                newCall(builder.build()).enqueue(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json, int code) {
                        // Runs on the main thread, because the wrapping ResponseCallback delivers
                        // onSuccess there. The dossier is therefore updated on that thread before
                        // responseCallback.onSuccess sees it.
                        super.onSuccess(json, code);
                        try {
                            JSONObject root = new JSONObject(json);
                            if (root.has("phoneNumbers")) {
                                JSONArray array = root.getJSONArray("phoneNumbers");
                                if (array != null && array.length() > 0) {
                                    org.json.JSONObject object;
                                    for (int i = 0; i < array.length(); i++) {
                                        object = array.getJSONObject(i);
                                        // Each MOBILE entry overwrites the GSM, so the last one
                                        // wins. Other types set the phone only while it is still
                                        // null, so the first such number is kept and an existing
                                        // phone is never replaced. For example, [FIX a, MOBILE b,
                                        // MOBILE c] gives phone a (if unset) and GSM c.
                                        if ("MOBILE".equals(object.getString("type"))) {
                                            String number = object.getString("number");
                                            userDossier.setGsm(number);
                                        } else {
                                            String number = object.getString("number");
                                            if (userDossier.getPhone() == null) {
                                                userDossier.setPhone(number);
                                            }
                                        }
                                    }
                                }
                            }
                            // Takes only the first non-empty email and stops at it, ignoring the
                            // rest.
                            if (root.has("emailAddresses")) {
                                JSONArray array = root.getJSONArray("emailAddresses");
                                if (array != null && array.length() > 0) {
                                    org.json.JSONObject object;
                                    for (int i = 0; i < array.length(); i++) {
                                        object = array.getJSONObject(i);
                                        String email = object.getString("email");
                                        if (email != null && email.length() > 0) {
                                            userDossier.setEmail(email);
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        responseCallback.onSuccess(json, code);
                    }

                    @Override
                    public void onFailure(String json, int code) {
                        // Failures pass straight through with the body and status, and the dossier
                        // is left untouched.
                        super.onFailure(json, code);
                        responseCallback.onFailure(json, code);
                    }
                });
            }
        };
        mainHandler.post(myRunnable);
    }


    public Response getUserPreferences(final String refId) {
        // Synchronous GET of the "/userPreferences" sub-resource for the given reference id.
        final Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(String.format(PartenamutParams.FES_USER_DATA_URL + "/userPreferences", refId));
        builder.get();

        Request request = builder.build();
        try {
            return newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getRefundCareProvider(String firmId, Date date, final ResponseCallback responseCallback) {
        // When a date is given, it is formatted with FES_DATE_FORMAT and added as the only query
        // parameter. A null date gives the bare URL.
        String url = String.format(PartenamutParams.FES_CARE_PROVIDER_URL, firmId) + (date != null ? "?date=" + AppConstants.FES_DATE_FORMAT.format(date) : "");
        if (Partenamut.DEBUG) {
            Log.i("URL", url);
        }

        final Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(url);
        builder.get();

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            public void run() {
                newCall(builder.build()).enqueue(responseCallback);
            }
        };
        mainHandler.post(myRunnable);
    }

    public void getRefundInsuranceSummary(final String insuranceCodeId, final ResponseCallback responseCallback) {
        // Follows the same main-looper enqueue pattern as getUserData, as does the nomenclature
        // lookup below, each with its id substituted into the URL template.
        final Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(String.format(PartenamutParams.FES_INSURANCE_SUMMARY_URL, insuranceCodeId));
        builder.get();

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            public void run() {
                newCall(builder.build()).enqueue(responseCallback);
            }
        };
        mainHandler.post(myRunnable);
    }

    public void getInsuranceNomenclatureDetails(final String code, final ResponseCallback responseCallback) {
        final Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(String.format(PartenamutParams.FES_INSURANCE_NOMENCLATURE_URL, code));
        builder.get();

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            public void run() {
                newCall(builder.build()).enqueue(responseCallback);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public Call newCall(Request request) {
        if (Partenamut.DEBUG) {
            Log.d("AuthClient", request.method().toUpperCase() + " " + request.urlString());
        }
        return super.newCall(request);
    }

    /**
     * Shared synchronous Bearer GET behind getUserAddresses. It returns null when execution throws
     * IOException.
     */
    private Response getUrl(String url) {
        Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(url);
        builder.get();

        Request request = builder.build();
        try {
            return newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared asynchronous Bearer GET. It enqueues on the calling thread with no hop to the main
     * looper.
     */
    private void getUrlAsync(String url, PAResponseCallback responseCallback) {
        Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(url);
        builder.get();

        newCall(builder.build()).enqueue(responseCallback);
    }

    public void createTaskForIndemnityEZVK_CEAM(EZVKIndemnityRequest request, PAResponseCallback responseCallback) {

        // POSTs the request's JSON to taskdata/tasks/ plus the dossier's reference id, so
        // request.getDossier() must be non-null.
        String url = PartenamutParams.FES_BASE_URL + "taskdata/tasks/" + request.getDossier().getRefId();

        Request.Builder builder = new Request.Builder().header("Authorization", bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(url);

        // MEDIA_TYPE_JSON declares charset utf-8, so OkHttp encodes the JSON string as UTF-8.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, request.toJson());
        builder.post(body);

        newCall(builder.build()).enqueue(responseCallback);

    }

    /**
     * Read each time a request is built, so a token stored by retrieveAccessTokenForUser applies
     * to every request built after it.
     */
    public static String bearerHeader() {
        return "Bearer " + PASharedPrefs.getInstance().getAccessToken();
    }

    /**
     * Closing the body releases the response's connection. Null is ignored and any exception is
     * swallowed, so calling this on a body that retrieveAccessTokenForUser already closed raises
     * nothing.
     */
    public void closeResponse(Response response) {
        if (response != null) {
            try {
                response.body().close();
            } catch (Exception e) {}
        }
    }

}
