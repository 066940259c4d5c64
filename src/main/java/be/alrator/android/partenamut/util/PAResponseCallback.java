/*
 * Base OkHttp callback that can own a progress dialog, shown when it is constructed and hidden
 * when a response or failure arrives. For a response, the body is read on OkHttp's thread and
 * handed to onSuccessAsync there. Then onSuccess(String, int) or onFailure(String, int) is posted
 * to the main thread, depending on whether the status is 2xx. Subclasses override these empty
 * hooks.
 */
package be.alrator.android.partenamut.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import be.alrator.android.partenamut.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class PAResponseCallback implements Callback {

    /**
     * A static handler on the main looper is shared by all instances, so the hooks posted through
     * it run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private Class<?> mClasse;
    private MaterialDialog mProgressDialog;

    public PAResponseCallback() {
    }

    public PAResponseCallback(Class<?> classe) {
        super();
        mClasse = classe;
    }

    public PAResponseCallback(MaterialDialog progressDialog) {
        super();
        mProgressDialog = progressDialog;
    }

    public PAResponseCallback(Context context, String title, String message) {
        this(context, title, message, false);
    }

    /**
     * The dialog is built as an indeterminate spinner and shown at once, so this constructor needs
     * a context that can show dialogs and must run on the main thread. The title is shown, in red,
     * only if one is given.
     */
    public PAResponseCallback(Context context, String title, String message, boolean outsideCancelable) {
        super();

        MaterialDialog.Builder progressDialogBuilder = new MaterialDialog.Builder(context)
                .progress(true, 0)
                .canceledOnTouchOutside(outsideCancelable);
        if (title != null)
            progressDialogBuilder.titleColorRes(R.color.pa_dashboard_red)
                    .title(title);

        if (message != null)
            progressDialogBuilder.content(message);

        mProgressDialog = progressDialogBuilder.build();
        mProgressDialog.show();
    }

    /**
     * Transport failures, and a body that fails to read, only hide the dialog and log.
     * onFailure(String, int) is not called for them.
     */
    @Override
    public void onFailure(Request request, IOException e) {
        hideProgressDialog();
        Log.e("OKHttpClient", "onFailure");
        Log.e("OKHttpClient", request.urlString());
        Log.e("OKHttpClient", request.toString());
    }

    @Override
    public void onResponse(final Response response) {
        hideProgressDialog();
        try {

            // string() consumes the body, so it is read only once here and the same string is
            // passed to every hook. onSuccessAsync receives it whatever the status code. Example:
            // a 404 calls onSuccessAsync(body, 404) on the network thread, then onFailure(body,
            // 404) on the main thread.
            final String body = response.body().string();
            if (body != null) {
                onSuccessAsync(body, response.code());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!response.isSuccessful()) {
                            Log.e("OKHttpClient", getLogMessage(response, body));
                            onFailure(body, response.code());
                        } else {
                            Log.d("OkHttpClient", "////////////////////////////////////////////////////////////////////////////////////////////////////////");
                            Log.i("OKHttpClient", getLogMessage(response, body));
                            onSuccess(body, response.code());
                        }
                    }
                });
            } else {
                Log.e("OkHttpClient", "Response null");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failure to read the body falls back to the transport onFailure. The dialog was
            // already hidden above, and mProgressDialog is now null, so hiding again does nothing.
            onFailure(response.request(), e);
        }
    }

    private void hideProgressDialog() {
        // Clearing the field in finally means each dialog is dismissed at most once. Errors from
        // dismiss are ignored.
        Dialog progressDialog = mProgressDialog;
        if (progressDialog != null && progressDialog.isShowing())
        {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception ignored) {
            } finally {
                mProgressDialog = null;
            }
        }
    }

    /**
     * Formats the upper-cased HTTP method, the URL and the body between separator lines, for the
     * log calls above.
     */
    public static String getLogMessage(Response response, String result) {
        return " :\n////////////////////////////////////////////////////////////////////////////////////////////////////////\n" +
                response.request().method().toUpperCase() + "\tURL = " + response.request().url() + "\n" +
                result + "\n" +
                "\"////////////////////////////////////////////////////////////////////////////////////////////////////////";
    }

    public void onSuccessAsync(String body, int code) {

    }

    public void onFailure(String body, int code) {

    }

    public void onSuccess(Response response) {

    }

    public void onSuccess(Object result) {
    }

    public void onSuccess(String body, int code) {
    }
}
