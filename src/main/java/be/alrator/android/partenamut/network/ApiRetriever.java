/*
 * Singleton that builds every backend request and sends it through one shared PAAuthOkHttpClient.
 * Each public method builds its request with partenaWsBuilder (the app's Basic auth) or
 * documentServiceBuilder (the user's bearer token); both add the preferred language. Most methods
 * enqueue the request with the caller's callback, while sendDocuments runs a chain of blocking
 * calls on its own thread. requestDocuments and addCompletion share the main-looper Handler, so
 * result lists are filled on the main thread. The optional server override is read once, when the
 * instance is created, and an interceptor applies it to every call.
 */
package be.alrator.android.partenamut.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import be.alrator.android.partenamut.AppConstants;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.domain.models.PADate;
import be.alrator.android.partenamut.domain.models.PADeclaration;
import be.alrator.android.partenamut.domain.models.PATempImage;
import be.alrator.android.partenamut.events.DocumentCompletion;
import be.alrator.android.partenamut.util.PAResponseCallback;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the backend calls: the FES client, and the calls to partena-ws (Basic auth), the
 * agencies service and the document-upload service (bearer token of the user).
 * <p>
 * When the system property {@value #SERVER_PROPERTY} names a server, for example
 * "http://127.0.0.1:8080", every request is sent to that scheme, host and port instead, with its
 * path and query kept.
 */
public class ApiRetriever {

    /**
     * Read once in the constructor, so setting the property after the first getInstance has no
     * effect.
     */
    public static final String SERVER_PROPERTY = "partenamut.server";
    /**
     * The mutuality's code in the partena-ws and document-service paths.
     */
    private static final String MUTUALITY = "526";

    private static ApiRetriever instance;

    /**
     * Public and shared: KsoapClient and the download tasks send through this same client, so the
     * interceptor added here applies to their calls too.
     */
    public PAAuthOkHttpClient mAuthClient;

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread in the order they
     * were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiRetriever() {
        mAuthClient = new PAAuthOkHttpClient();
        final String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            // Added to interceptors(), so it runs for every call made with this client.
            mAuthClient.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    URL target = new URL(server);
                    URL url = new URL(target.getProtocol(), target.getHost(), target.getPort(), encodeUnsafe(chain.request().url().getFile()));
                    return chain.proceed(chain.request().newBuilder().url(url).build());
                }
            });
        }
    }

    /**
     * Synchronized so two threads reaching it at first use cannot create two clients.
     */
    public static synchronized ApiRetriever getInstance() {
        if (instance == null) {
            instance = new ApiRetriever();
        }
        return instance;
    }

    public PAAuthOkHttpClient getAuthClient() {
        return mAuthClient;
    }

    /**
     * GET of a ready-made agencies URL (by city or by position); the answer is a JSON array.
     */
    public void searchAgenciesWithCoordinates(String url, PAResponseCallback callback) {
        // The URL is used as given, so the caller must have encoded it already; the override
        // interceptor still escapes spaces and non-ASCII characters.
        mAuthClient.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }

    public void sendFormulaire(Context context, String firstName, String lastName, String email, String phone,
                               String question, PAResponseCallback callback) {
        // A JSONException is only logged, so the form is still sent with the fields put before the
        // failure.
        JSONObject form = new JSONObject();
        try {
            form.put("firstName", firstName)
                    .put("lastName", lastName)
                    .put("email", email)
                    .put("phone", phone)
                    .put("question", question);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAuthClient.newCall(partenaWsBuilder("contactForm").post(jsonBody(form)).build()).enqueue(callback);
    }

    /**
     * Orders a document of the given kind ("label" for stickers, "europeanCard" for the travel
     * card) for one member. Before the callback's onAnyResponse runs, one DocumentCompletion is
     * added to completions: success, the server's refusal, or the transport error.
     */
    @SuppressWarnings("unchecked")
    public void requestDocuments(final List completions, final Dossier dossier, String kind, final ResponseCallback callback) {
        // The member is identified both in the body and, through refId, in the path below.
        JSONObject member = new JSONObject();
        try {
            member.put("refId", dossier.getRefId())
                    .put("exid", dossier.getExid())
                    .put("firstName", dossier.getFirstName())
                    .put("lastName", dossier.getLastName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // E.g. kind "label" and refId 17 give the path documents/label/17 under PARTENA_WS_URL.
        Request request = partenaWsBuilder("documents/" + kind + "/" + dossier.getRefId()).post(jsonBody(member)).build();
        mAuthClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Records the transport error with the exception's message before handing the
                // failure on.
                addCompletion(completions, new DocumentCompletion(false, null, e.getMessage(), dossier));
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body;
                try {
                    // The body can be read only once, so it is kept as a string for both the
                    // refusal parsing and the rebuilt response below.
                    body = response.body().string();
                } catch (IOException e) {
                    // A failed read is treated as a transport failure: it adds a failed completion
                    // and calls callback.onFailure, and nothing more runs here.
                    onFailure(response.request(), e);
                    return;
                }
                if (response.isSuccessful()) {
                    addCompletion(completions, new DocumentCompletion(true, dossier));
                } else {
                    JSONObject refusal = new JSONObject();
                    try {
                        // A body that is not JSON leaves refusal empty, so the fallbacks below
                        // apply.
                        refusal = new JSONObject(body);
                    } catch (JSONException ignored) {
                    }
                    // code falls back to the HTTP status, e.g. a 503 without a JSON body gives
                    // code "503" and a null message.
                    addCompletion(completions, new DocumentCompletion(false, refusal.optString("code", String.valueOf(response.code())),
                            refusal.optString("message", null), dossier));
                }
                // The original body is consumed, so the callback gets a copy of the response whose
                // body is rebuilt from the saved string and content type.
                callback.onResponse(response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build());
            }
        });
    }

    /**
     * Posted to the main looper before the callback posts its own answer there, so the list is
     * complete when onAnyResponse reads it.
     */
    private void addCompletion(final List<DocumentCompletion> completions, final DocumentCompletion completion) {
        // Posting instead of adding here keeps every change to the list on the main thread, in the
        // order the answers arrived.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                completions.add(completion);
            }
        });
    }

    /**
     * The document types of the scan-by-phone declarations, as XML.
     */
    public void getAdvantages(Callback callback) {
        // Uses the user's bearer token, not the app's Basic auth.
        mAuthClient.newCall(documentServiceBuilder(String.format(PartenamutParams.URL_SCAN_AC_CLAIMS, MUTUALITY)).get().build()).enqueue(callback);
    }

    /**
     * Answers a text such as "12,4 km".
     */
    public void calculateDistanceBetweenAddresses(String from, String to, PAResponseCallback callback) {
        // Both addresses are form-encoded, so a space becomes +, e.g. "Rue Haute 1" gives
        // Rue+Haute+1.
        String url = String.format(PartenamutParams.URL_SCAN_AC_CLAIMS, MUTUALITY) + "/distance?from=" + encode(from) + "&to=" + encode(to);
        mAuthClient.newCall(documentServiceBuilder(url).get().build()).enqueue(callback);
    }

    /**
     * Sends the declaration of ScanByPhoneHelper: opens an upload session, uploads every page, then
     * closes the session with the declaration's data, which marks it sent. The callback gets the
     * first unsuccessful answer or the closing one, on a background thread.
     */
    public void sendDocuments(Activity activity, final Callback callback) {
        // Every step reads or writes this shared helper, so it must already hold the member,
        // document type, pages and declaration.
        final ScanByPhoneHelper helper = ScanByPhoneHelper.getInstance();
        // A plain thread, because the steps must run in order, each waiting with execute() for the
        // previous answer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds the latest request so that a failure reports the step that failed.
                Request request = null;
                try {
                    String typeId = helper.getDocumentType().getId();
                    request = documentServiceBuilder(String.format(PartenamutParams.URL_SCAN_SESSION_OPEN, MUTUALITY, typeId))
                            .post(jsonBody(new JSONObject().put("memberRefId", helper.getMember().getRefId()))).build();
                    Response response = mAuthClient.newCall(request).execute();
                    // Stops at the first refusal and hands that response to the callback unread;
                    // no later step runs.
                    if (!response.isSuccessful()) {
                        callback.onResponse(response);
                        return;
                    }
                    // Stores the session id in the helper, because the upload and closing URLs and
                    // cancelSession all need it.
                    helper.setSessionId(new JSONObject(response.body().string()).getString("id"));

                    for (PATempImage image : helper.getDocumentsUri()) {
                        File file = new File(image.getImagePath());
                        // The check ignores case: scan.PNG is sent as image/png, and any other
                        // extension, including .jpg or none, as image/jpeg.
                        String type = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
                        request = documentServiceBuilder(String.format(PartenamutParams.URL_SCAN_UPLOAD, MUTUALITY, typeId, helper.getSessionId())
                                + "?fileName=" + encode(file.getName()))
                                .post(RequestBody.create(MediaType.parse(type), file)).build();
                        response = mAuthClient.newCall(request).execute();
                        if (!response.isSuccessful()) {
                            callback.onResponse(response);
                            return;
                        }
                        // Closing each successful upload answer frees its connection before the
                        // next page is sent.
                        response.body().close();
                    }

                    request = documentServiceBuilder(String.format(PartenamutParams.URL_SCAN_SESSION_CLOSE, MUTUALITY, typeId, helper.getSessionId()))
                            .put(jsonBody(declarationJson(helper))).build();
                    response = mAuthClient.newCall(request).execute();
                    // Only a successful close marks the declaration sent and saves that state; the
                    // response goes to the callback either way.
                    if (response.isSuccessful()) {
                        helper.getDeclaration().setSent(true);
                        helper.saveProgress();
                    }
                    callback.onResponse(response);
                } catch (IOException e) {
                    callback.onFailure(request, e);
                } catch (JSONException e) {
                    // A malformed session answer or declaration is reported as an IOException, so
                    // callers handle a single failure type.
                    callback.onFailure(request, new IOException(e));
                }
            }
        }).start();
    }

    /**
     * Cancels the upload session opened by sendDocuments.
     */
    public void cancelSession(Callback callback) {
        ScanByPhoneHelper helper = ScanByPhoneHelper.getInstance();
        // Needs the session id stored by sendDocuments; it is the same URL as the closing PUT,
        // sent as DELETE.
        String url = String.format(PartenamutParams.URL_SCAN_SESSION_CLOSE, MUTUALITY, helper.getDocumentType().getId(), helper.getSessionId());
        mAuthClient.newCall(documentServiceBuilder(url).delete().build()).enqueue(callback);
    }

    private JSONObject declarationJson(ScanByPhoneHelper helper) throws JSONException {
        PADeclaration declaration = helper.getDeclaration();
        JSONArray dates = new JSONArray();
        for (PADate date : declaration.getDates()) {
            dates.put(new JSONObject()
                    .put("date", formatDate(date.getDate()))
                    .put("amount", date.getAmount()));
        }
        // JSONObject.put with a null value removes the key, so fields whose getter answers null,
        // such as a missing date, are left out of the body.
        return new JSONObject()
                .put("memberRefId", helper.getMember().getRefId())
                .put("member", declaration.getMember())
                .put("documentType", helper.getDocumentType().getId())
                .put("databangFlow", helper.getDocumentType().getDatabangFlow())
                .put("title", declaration.getTitle())
                .put("amount", declaration.getAmount())
                .put("date", formatDate(declaration.getDate()))
                .put("dates", dates)
                .put("providerName", declaration.getProviderName())
                .put("reason", declaration.getReason())
                .put("distance", declaration.getDistance())
                .put("fromStreet", declaration.getFromStreet())
                .put("fromPostCode", declaration.getFromPostCode())
                .put("toStreet", declaration.getToStreet())
                .put("toPostCode", declaration.getToPostCode());
    }

    private static String formatDate(java.util.Date date) {
        // Null passes through as null, which then omits the field from the JSON.
        return date == null ? null : AppConstants.FES_DATE_FORMAT.format(date);
    }

    /**
     * A partena-ws request (Basic auth of the app, preferred language) to the path under PARTENA_WS_URL.
     */
    Request.Builder partenaWsBuilder(String path) {
        // Package-private so KsoapClient can build its requests the same way; Credentials.basic
        // encodes the app's user and password constants into the Basic header value.
        return new Request.Builder()
                .header("Authorization", Credentials.basic(PartenamutParams.AUTH_USER, PartenamutParams.AUTH_PASSWORD))
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(PartenamutParams.PARTENA_WS_URL + "/" + path);
    }

    private Request.Builder documentServiceBuilder(String url) {
        // The bearer header is computed each time a builder is made, so each request carries the
        // token current at that moment.
        return new Request.Builder()
                .header("Authorization", PAAuthOkHttpClient.bearerHeader())
                .header("Accept-Language", PASharedPrefs.getInstance().getPreferredLanguage())
                .url(url);
    }

    private static RequestBody jsonBody(JSONObject json) {
        return RequestBody.create(PAAuthOkHttpClient.MEDIA_TYPE_JSON, json.toString());
    }

    private static String encode(String value) {
        try {
            // Form encoding: spaces become + and reserved characters become %XX; if the exception
            // occurs, the raw value is used.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Percent-encodes the spaces and non-ASCII characters that the app's URL templates can leave in
     * a path or query, e.g. a city name; what is already encoded stays as it is.
     */
    private static String encodeUnsafe(String file) throws UnsupportedEncodingException {
        StringBuilder encoded = new StringBuilder();
        // Works char by char: printable ASCII from ! to ~ is kept, including %, so existing
        // escapes survive; a space, a control character, DEL or a non-ASCII character is replaced
        // by its UTF-8 bytes.
        for (char c : file.toCharArray()) {
            if (c > ' ' && c < 127) {
                encoded.append(c);
            } else {
                for (byte b : String.valueOf(c).getBytes("UTF-8")) {
                    // %02X prints a negative byte as unsigned hex, so é (bytes C3 A9) becomes
                    // %C3%A9 and a space becomes %20.
                    encoded.append(String.format("%%%02X", b));
                }
            }
        }
        return encoded.toString();
    }
}
