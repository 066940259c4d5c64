/*
 * Logs a user in on a background thread and fills the shared PartenamutParams and preferences with
 * the data the app needs afterwards. It stores the credentials and requests an access token, then
 * reads token info into the shared prefs. Next it builds the family reference-ID list from
 * procurations and loads a Dossier with preferences for each ID. Last it fetches analytics address
 * data and the reference code lists. It returns false with errorMessage set when credentials are
 * rejected or the service answers 404 or 500. Any exception outside the inner handlers also
 * returns false, with the API maintenance message.
 */
package be.alrator.android.partenamut.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.domain.HospitaliaCode;
import be.alrator.android.partenamut.domain.InsuranceType;
import be.alrator.android.partenamut.domain.ProductCode;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.network.PAAuthOkHttpClient;
import be.alrator.android.partenamut.network.ResponseCallback;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;

import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the login as params[0] and the password as params[1], and returns true unless one of the
 * failure paths below returns false.
 */
public class LoginTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Keeps the application context rather than the context passed in.
     */
    private Context mApplicationContext;

    /**
     * Set only on paths that return false.
     */
    protected String errorMessage;

    public LoginTask(Context context) {
        mApplicationContext = context.getApplicationContext();

    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {


            final PAAuthOkHttpClient madicMutClient = ApiRetriever.getInstance().getAuthClient();

            // With fewer than two params this throws ArrayIndexOutOfBoundsException, which the
            // outer catch turns into the API maintenance message.
            String login = params[0];
            String password = params[1];
            // The credentials are stored before authentication, so they stay set even when the
            // login fails.
            PartenamutParams.getOmnimutParams().setUserId(login);
            PartenamutParams.getOmnimutParams().setPassword(password);

            Response authResponse = madicMutClient.retrieveAccessTokenForUser(login, password);
            PASharedPrefs prefs = PASharedPrefs.getInstance(mApplicationContext);


            if (authResponse != null && authResponse.isSuccessful()) {
                // The access token is read from the shared prefs right after the auth call. A
                // failed token-info call is only logged, and the login goes on.
                Response tokenInfoResponse = madicMutClient.retrieveTokenInfos(prefs.getAccessToken());
                if (tokenInfoResponse != null && tokenInfoResponse.isSuccessful()) {
                    String json = tokenInfoResponse.body().string();
                    if (Partenamut.DEBUG)
                        Log.d("response", json);
                    prefs.setUserExid(AppUtils.valueFromJson(json, "mtExID"));
                    prefs.setMtRefId(AppUtils.valueFromJson(json, "mtRefID"));

                } else if (tokenInfoResponse != null && !tokenInfoResponse.isSuccessful()) {
                    Log.e("Login", "exid response : " + tokenInfoResponse.body().string());

                }

            } else if (authResponse == null || !authResponse.isSuccessful()) {
                // The error body must be JSON with an "error" field, or getString throws and the
                // outer catch applies. invalid_grant is checked before the status code, so a 500
                // whose body says invalid_grant still shows the credentials message. Other error
                // statuses fall through to the rest of the flow.
                if (authResponse != null) {
                    String json = authResponse.body().string();
                    Log.e("Login", "token response : " + json);

                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("error").equals("invalid_grant")) {
                        errorMessage = mApplicationContext.getString(R.string.login_dialog_error_credentials_message);
                        return false;
                    } else if (authResponse.code() == 404 || authResponse.code() == 500) {
                        errorMessage = mApplicationContext.getString(R.string.login_dialog_error_maintenance);
                        return false;

                    }
                } else {
                    // No auth response at all gets the credentials message.
                    errorMessage = mApplicationContext.getString(R.string.login_dialog_error_credentials_message);
                    return false;
                }
            }

            // This static list is reset on each login and starts with the user's own reference ID,
            // so the dossier loop tries that ID first.
            PartenamutParams.familyRefIds.clear();
            PartenamutParams.familyRefIds.add(PASharedPrefs.getInstance().getMtRefId());

            // Holds a titular flag per reference ID, taken from both grantees and subjects; a
            // later put for the same ID overwrites an earlier one.
            HashMap<String, Boolean> titularPerRefIDs = new HashMap<>();

            // TO manage family procuration, we get the userProcuration data
            try {
                Response granteeResponse = madicMutClient.getUserProcurationsData();

                // A missing, 404 or 500 response, or any other non-success response, ends the
                // login with the maintenance message.
                if (granteeResponse == null || granteeResponse.code() == 404 || granteeResponse.code() == 500) {
                    if (granteeResponse != null) granteeResponse.body().close();
                    errorMessage = mApplicationContext.getString(R.string.login_dialog_error_maintenance);
                    return false;
                } else if (granteeResponse == null || !granteeResponse.isSuccessful()) {
                    errorMessage = mApplicationContext.getString(R.string.login_dialog_error_maintenance);
                    granteeResponse.body().close();
                    return false;
                } else if (granteeResponse.isSuccessful()) {
                    JSONObject procurationsData = new JSONObject(granteeResponse.body().string());

                    JSONArray procurationsArray = procurationsData.getJSONArray("procurations");
                    for (int i = 0; i < procurationsArray.length(); i++) {
                        JSONObject procuration = procurationsArray.getJSONObject(i);
                        String granteeMtRefID = null;
                        // A procuration without a readable grantee is still handled; only its
                        // titular entry is skipped.
                        try {
                            JSONObject grantee = procuration.getJSONObject("grantee");
                            granteeMtRefID = grantee.getString("referenceID");
                            titularPerRefIDs.put(granteeMtRefID, grantee.getBoolean("titular"));
                        } catch (JSONException e) {
                        }
                        String status = procuration.getString("status");

                        // Only ACCEPTED and AUTOMATIC procurations add their subjects to the
                        // family list; other statuses contribute at most the grantee's titular
                        // flag.
                        if ("ACCEPTED".equals(status) || "AUTOMATIC".equals(status)) {

                            JSONArray subjectsArray = procuration.getJSONArray("subjects");
                            for (int j = 0; j < subjectsArray.length(); j++) {
                                JSONObject subject = subjectsArray.getJSONObject(j);

                                String subjectMtRefId = subject.getString("referenceID");
                                try {
                                    titularPerRefIDs.put(subjectMtRefId, subject.getBoolean("titular"));
                                } catch (JSONException e) {
                                }
                                // Skips duplicates while keeping first-seen order, so an ID shared
                                // by several procurations is loaded only once.
                                if (!PartenamutParams.familyRefIds.contains(subjectMtRefId)) {
                                    PartenamutParams.familyRefIds.add(subjectMtRefId);
                                }

                            }

                        }
                    }


                }
                granteeResponse.body().close();

            } catch (Exception e) {
                // code couldn't be retrieved, no family procuration
                // we pass
            }

            // The user is marked connected before any dossier is loaded, so a login that loads no
            // dossiers still counts as connected.
            PartenamutParams.getOmnimutParams().setConnected(true);

            ArrayList<Dossier> dossiers = new ArrayList<>();


            // The first dossier that parses supplies the card name and exid. If the user's own
            // data fails, the first subject's dossier takes that role.
            boolean firstDossier = true;
            for (String userMatricule : PartenamutParams.familyRefIds) {
                Response userDataResponse = madicMutClient.getUserDataResponse(userMatricule);
                if (userDataResponse != null && userDataResponse.isSuccessful()) {
                    try {
                        Dossier dossier = JsonParser.objectFromJson(new JSONObject(userDataResponse.body().string()), Dossier.class);
                        if (dossier == null) {
                            continue;
                        }

                        if (firstDossier) {
                            prefs.setCardFirstName(dossier.getFirstName());
                            prefs.setCardLastName(dossier.getLastName());
                            PartenamutParams.getOmnimutParams().addExid(dossier.getExid());


                            PASharedPrefs.getInstance(mApplicationContext).setUserExid(dossier.getExid());
                            TealiumHelper.setUserExId(dossier.getExid());
                            PartenamutParams.getOmnimutParams().setUserAge(dossier.getBirthdate());
                            firstDossier = false;
                        }


                        try {
                            // IDs missing from the map give null. The NullPointerException this
                            // raises is caught, and those dossiers are marked non-titular.
                            dossier.setTitular(titularPerRefIDs.get(userMatricule));
                        } catch (NullPointerException e) {
                            dossier.setTitular(false);
                        }
                        Response userPrefResponse = madicMutClient.getUserPreferences(userMatricule);
                        // A preference body lacking eInvoicing or refundmail throws JSONException.
                        // The catch below then drops the whole dossier, not just its preference
                        // values.
                        if (userPrefResponse != null && userPrefResponse.isSuccessful()) {
                            JSONObject body = new JSONObject(userPrefResponse.body().string());
                            dossier.setInfobox(body.getBoolean("eInvoicing"));
                            dossier.setRefundingMail(body.getBoolean("refundmail"));

                        }

                        if (userPrefResponse != null) {
                            userPrefResponse.body().close();
                        }
                        dossiers.add(dossier);

                    } catch (Exception e) {
                        // A failure drops only this dossier, and the loop goes on with the next
                        // reference ID.
                        e.printStackTrace();
                    }
                }
                if (userDataResponse != null) {
                    userDataResponse.body().close();
                }
            }

            if (Partenamut.IS_PARTENAMUT) {
                //get address of user for analytics
                Response addressResponse = ApiRetriever.getInstance().getAuthClient().getUserAddresses();
                if (addressResponse != null) {
                    if (addressResponse.isSuccessful()) {

                        try {
                            String addressBody = addressResponse.body().string();
                            JSONArray userAddressesJsonArray = new JSONObject(addressBody).getJSONArray("contactInformationAddresses");
                            if (userAddressesJsonArray.length() > 0) {
                                JSONObject currentAddress = userAddressesJsonArray.getJSONObject(0);
                                TealiumHelper.setPostalCode(AppUtils.valueFromJson(currentAddress, "zip"));
                                TealiumHelper.setCountry(AppUtils.valueFromJson(currentAddress, "country"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    addressResponse.body().close();
                }
            }
            // The list is handed over before the callbacks below run. Those callbacks change
            // entries of this same list, such as dossiers.get(0).
            PartenamutParams.getOmnimutParams().setDossiers(dossiers);

            // The result is handled in the callback. Exceptions raised there are caught inside it
            // and do not reach this task's outer catch.
            ApiRetriever.getInstance().getAuthClient().getUserData(prefs.getMtRefId(), new ResponseCallback() {
                @Override
                public void onSuccess(String content, int code) {
                    super.onSuccess(content, code);

                    // Guards get(0) when no dossier was loaded.
                    if (dossiers.size() > 0) {
                        try {
                            JSONObject response = new JSONObject(content);
                            if (Partenamut.IS_PARTENAMUT) {
                                dossiers.get(0).setGender(AppUtils.valueFromJson(response, "gender"));
                                TealiumHelper.setGender(dossiers.get(0).getGender());
                            } else {

                                PASharedPrefs.getInstance().setFormFirstName(AppUtils.valueFromJson(response, "firstName"));
                                PASharedPrefs.getInstance().setFormLastName(AppUtils.valueFromJson(response, "lastName"));

                                // Looks up the dossier for the user's own reference ID, which may
                                // differ from dossiers.get(0) when the user's own data failed to
                                // load.
                                final Dossier currentDossier = Dossier.find(prefs.getMtRefId());

                                ApiRetriever.getInstance().getAuthClient().getUserContactInfos(currentDossier, new ResponseCallback() {
                                    @Override
                                    public void onSuccess(String content, int code) {
                                        super.onSuccess(content, code);

                                        // The phone and email are copied from the dossier only
                                        // after the contact-info call reports success.
                                        PASharedPrefs.getInstance().setFormPhone(currentDossier.getGsm());
                                        PASharedPrefs.getInstance().setFormEmail(currentDossier.getEmail());
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            });


            if (Partenamut.IS_PARTENAMUT) {
                for (Dossier dossier : dossiers) {

                    // A plain ResponseCallback is passed, so this loop adds nothing to handle the
                    // results.
                    ApiRetriever.getInstance().getAuthClient().getUserContactInfos(dossier, new ResponseCallback());

                }
            }

            // Failures in the reference code block do not fail the login; they are printed only in
            // debug builds.
            try {
                Response mtCodeResponse = ApiRetriever.getInstance().getAuthClient().getInsuranceProductTypeCodes();
                if (mtCodeResponse != null && mtCodeResponse.isSuccessful()) {
                    // Product and insurance type lists are swapped for new lists, while the
                    // chapter code list is cleared and refilled in place.
                    PartenamutParams.productCodes = JsonParser.listFromJsonArray(mtCodeResponse.body().string(), "referenceValueCodes", ProductCode.class);
                }
                if (mtCodeResponse != null)
                    mtCodeResponse.body().close();

                Response omnimutCodeResponse = ApiRetriever.getInstance().getAuthClient().getInsuranceTypeCodes();
                if (omnimutCodeResponse != null && omnimutCodeResponse.isSuccessful()) {
                    PartenamutParams.insuranceTypesValuesCodes = JsonParser.listFromJsonArray(omnimutCodeResponse.body().string(), "referenceValueCodes", InsuranceType.class);
                    omnimutCodeResponse.body().close();
                }
                if (omnimutCodeResponse != null)
                    omnimutCodeResponse.body().close();

                Response omnimutChapterCodeResponse = ApiRetriever.getInstance().getAuthClient().getHospitaliaDispensationChapterCodes();

                if (omnimutChapterCodeResponse != null) {
                    if (omnimutChapterCodeResponse.isSuccessful()) {
                        PartenamutParams.hospitaliaChapterCodes.clear();
                        PartenamutParams.hospitaliaChapterCodes.addAll(JsonParser.listFromJsonArray(omnimutChapterCodeResponse.body().string(), "referenceValueCodes", HospitaliaCode.class));
                    }
                    omnimutChapterCodeResponse.body().close();

                }

            } catch (Exception e) {
                if (Partenamut.DEBUG)
                    e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = mApplicationContext.getString(R.string.error_api_maintenance);
            return false;
        }
        // Reached even when token info, the family procurations, some dossiers or the code lists
        // failed.
        return true;
    }
}
