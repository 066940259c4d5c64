/*
 * Adapts OkHttp's Callback into simpler hooks. The body is read on the OkHttp thread and passed to
 * onSuccessAsync there. Then onSuccess or onFailure is chosen by HTTP status and run on the main
 * thread, followed by onAnyResponse, which dismisses an optional progress dialog. Network failures
 * skip the body hooks and only run onAnyResponse on the main thread. Subclasses override only the
 * hooks they need, and the defaults do nothing.
 */
package be.alrator.android.partenamut.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ResponseCallback<T> implements Callback {
    private MaterialDialog mDialog;
    private Class<T> mClasse;
    private boolean shouldParseJson = false;
    private String locale;
    /**
     * Bound to the main looper, so hooks posted through it run on the UI thread whatever thread
     * OkHttp calls from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ResponseCallback() {}

    public ResponseCallback(MaterialDialog dialog) {
        mDialog = dialog;
    }

    public ResponseCallback(Class<T> classe) {
        shouldParseJson = true;
        mClasse = classe;
    }

    /**
     * Produces "METHOD\t URL" for logging and leaves the body out.
     */
    public static String getLogMessage(Response response, String json) {
        String method = response.request().method().toUpperCase();
        StringBuilder sb = new StringBuilder();
        sb.append(method).append("\t ").append(response.request().url());
        return sb.toString();
    }

    /**
     * Clears the reference after dismissing, so repeated onAnyResponse calls dismiss only once.
     */
    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Runs on OkHttp's background thread before the main-thread hooks, and is called for both
     * success and error statuses.
     */
    public void onSuccessAsync(final String json, final int statusCode) {
        /* NOP */
    }
    public void onSuccess(final String json, final int statusCode) {
        /* NOP */
    }

    public void onFailure(final String json, final int statusCode) {
        /* NOP */
    }

    /**
     * Overrides should call super so the dialog is dismissed.
     */
    public void onAnyResponse() {
        dismissDialog();
    }

    @Override
    public void onFailure(Request request, IOException e) {
        Log.e("OKHttpClient", "onFailure");
        Log.e("OKHttpClient", request.url().toString());
        Log.e("OKHttpClient", request.toString());
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAnyResponse();
            }
        });
    }

    @Override
    public void onResponse(final Response response) throws IOException {
        try {
            final String body = response.body().string();
            if (body != null) {
                onSuccessAsync(body, response.code());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A status outside 200 to 299 counts as failure even though a body
                        // arrived.
                        if (!response.isSuccessful()) {
                            Log.e("OKHttpClient", ResponseCallback.getLogMessage(response, body));
                            onFailure(body, response.code());
                        } else {
                            Log.i("OKHttpClient", ResponseCallback.getLogMessage(response, body));
                            onSuccess(body, response.code());
                        }
                        onAnyResponse();
                    }
                });
            } else {
                Log.e("OkHttpClient", "Response null");
                onAnyResponse();
            }
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failure while reading the body is routed to the network-failure path, so only
            // onAnyResponse runs afterwards.
            onFailure(response.request(), e);
        }
    }
}
