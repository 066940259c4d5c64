/*
 * Sends GET requests for two service paths through ApiRetriever's shared client and
 * partenaWsBuilder, so they get the same Basic auth, language header and server override.
 * getMaintenanceMessage parses the answer itself and hands the message to a listener on the main
 * thread. getServiceCenterAvailability leaves all parsing to the caller's callback.
 */
package be.alrator.android.partenamut.network;

import android.os.Handler;
import android.os.Looper;

import be.alrator.android.partenamut.util.PAResponseCallback;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the partena-ws service messages: the maintenance message and the service centre's
 * availability. It uses the app's HTTP client (ApiRetriever), so it follows the same server
 * setting.
 */
public class KsoapClient {

    public interface KsoapCompletionListener {
        /**
         * Called on the main thread with the maintenance message (HTML), or null when there is no
         * maintenance. Not called when the service can't be reached.
         */
        void onComplete(String result);
    }

    private static KsoapClient instance;

    /**
     * Moves listener calls from OkHttp's background thread to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized KsoapClient getInstance() {
        if (instance == null) {
            instance = new KsoapClient();
        }
        return instance;
    }

    public void getMaintenanceMessage() {
        // With no listener, the request still runs and its body is read, but nothing is reported.
        getMaintenanceMessage(null);
    }

    public void getMaintenanceMessage(final KsoapCompletionListener listener) {
        newCall("maintenanceMessage", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Failures are only logged; the listener is not called.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Read before the checks, so the body is consumed even when the answer is ignored.
                String body = response.body().string();
                if (!response.isSuccessful() || listener == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing key, a JSON null or an empty string all give null, e.g.
                    // {"message":""} reports no maintenance.
                    final String message = json.isNull("message") || json.getString("message").isEmpty() ? null : json.getString("message");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(message);
                        }
                    });
                } catch (JSONException e) {
                    // A body that is not JSON is logged, and the listener is not called.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The answer is a JSON object with Message, Availability, MessageActive, From and Until.
     */
    public void getServiceCenterAvailability(PAResponseCallback callback) {
        newCall("serviceCenterAvailability", callback);
    }

    private void newCall(String path, Callback callback) {
        ApiRetriever retriever = ApiRetriever.getInstance();
        // partenaWsBuilder appends the path to PARTENA_WS_URL, e.g. maintenanceMessage.
        retriever.getAuthClient().newCall(retriever.partenaWsBuilder(path).get().build()).enqueue(callback);
    }
}
