/*
 * Background task that checks an account's state. It first obtains an application token, then
 * queries the user's credential info with that token. A 204 or 401 answer yields an AccountInfos
 * with wrongPassword set, while a parsed body fills active, locked, deactivationReason and the
 * password change date. A null result means the token or user call failed or the body could not be
 * parsed.
 */
package be.alrator.android.partenamut.util;

import android.os.AsyncTask;
import android.util.Log;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.network.PAAuthOkHttpClient;

import com.squareup.okhttp.Response;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPasswordTask extends AsyncTask<String, Void, CheckPasswordTask.AccountInfos> {
    public static class AccountInfos {
        public boolean active;
        public boolean locked;
        public String deactivationReason;
        public Date passwordChangedDate;
        public boolean wrongPassword;
        /**
         * Only code in this package or in subclasses can create instances.
         */
        protected AccountInfos(){}
    }

    @Override
    protected AccountInfos doInBackground(String... params) {
        // Expects the username at index 0 and the password at index 1. Fewer params throw here,
        // outside the try.
        String username = params[0];
        String password = params[1];

        PAAuthOkHttpClient httpAuthClient = ApiRetriever.getInstance().getAuthClient();
        try {
            String accessToken;
            String response;
            int code;

            Response resp = ApiRetriever.getInstance().getAuthClient().getClientAppToken();

            if(resp.isSuccessful()){
                accessToken = AppUtils.valueFromJson(resp.body().string(), "access_token");
            } else {
                accessToken = null;
            }
            // The body is closed on both paths before resp is reused for the next request.
            resp.body().close();

            if(accessToken == null) return null;

            resp = httpAuthClient.getUserCredentialsInfos(username, accessToken);
            code = resp.code();

            AccountInfos credentialsInfos = new AccountInfos();
            // Both codes are treated as a wrong password, and the other fields stay false or null.
            if (code == 204 || code == 401){
                //wrong password
                credentialsInfos.wrongPassword = true;
                resp.body().close();
                return credentialsInfos;
            }

            if(Partenamut.DEBUG) {
                Log.e("error request", resp.toString());
                Log.e("error request", resp.request().toString());
            }

            response = resp.body().string();
            try {
                if (Partenamut.DEBUG) Log.i("credentialsInfos", response);
                JSONObject credentials = new JSONObject(response);
                // pwdChangedTime is read as epoch milliseconds for the Date. A missing field
                // throws JSONException, and the task ends in null.
                long changePwdDate = credentials.getLong("pwdChangedTime");
                credentialsInfos.active = credentials.getBoolean("active");
                credentialsInfos.locked = credentials.getBoolean("locked");
                credentialsInfos.deactivationReason = credentials.getString("deactivationReason");
                credentialsInfos.passwordChangedDate = new Date(changePwdDate);
                return credentialsInfos;
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            // Reached only after a parse failure.
            resp.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
