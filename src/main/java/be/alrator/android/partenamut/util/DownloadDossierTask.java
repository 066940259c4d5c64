/*
 * Runs blocking calls on the AsyncTask background thread through ApiRetriever's shared client:
 * first the mandatory insurance, then the list of insurances, then one detail call per insurance
 * for its waiting-period end date. Every answer passes through read, which yields JSON or null and
 * always closes the response. A failed step therefore leaves that part of the dossier as it was,
 * and the rest still runs. The filled dossier is posted on the main thread as a
 * DossierCompletedEvent.
 */
package be.alrator.android.partenamut.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import be.alrator.android.partenamut.domain.AOInsurance;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.domain.Insurance;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.network.PAAuthOkHttpClient;

import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Fills a dossier with its insurances: the mandatory one, the others, and the waiting period of
 * each. The dossier given is the one returned and posted, filled as far as the answers allow.
 */
public class DownloadDossierTask extends AsyncTask<Dossier, Void, Dossier> {

    public static class DossierCompletedEvent {
        public Dossier dossier;

        public DossierCompletedEvent(Dossier dossier) {
            this.dossier = dossier;
        }
    }

    public DownloadDossierTask(Context context) {
    }

    @Override
    protected Dossier doInBackground(Dossier... dossiers) {
        // Only the first dossier passed to execute is used.
        Dossier dossier = dossiers[0];
        PAAuthOkHttpClient client = ApiRetriever.getInstance().getAuthClient();

        JSONObject mandatory = read(client.getMandatoryInsurance(dossier.getRefId()), client);
        if (mandatory != null) {
            dossier.setAoInsurance(JsonParser.objectFromJson(mandatory, AOInsurance.class));
        }

        JSONObject insurances = read(client.getUserInsurances(dossier.getRefId()), client);
        if (insurances != null) {
            // The object is turned back into text because listFromJsonArray takes a string, and it
            // reads the array under the insurances key.
            ArrayList<Insurance> list = new ArrayList<>(JsonParser.listFromJsonArray(insurances.toString(), "insurances", Insurance.class));
            for (Insurance insurance : list) {
                // One detail call per insurance, in sequence, keyed by its product code; a failed
                // detail call keeps the insurance in the list but without a waiting-period end
                // date.
                JSONObject details = read(client.getInsuranceDetails(dossier.getRefId(), String.valueOf(insurance.getProductCode())), client);
                Insurance detailed = details == null ? null : JsonParser.objectFromJson(details, Insurance.class);
                if (detailed != null) {
                    insurance.setWaitingPeriodEndDate(detailed.getWaitingPeriodEndDate());
                }
            }
            // Set only when the list call succeeded; otherwise the dossier keeps the insurances it
            // had.
            dossier.setInsurances(list);
        }
        return dossier;
    }

    /**
     * @return the JSON of a successful answer, else null; the answer is closed either way
     */
    private JSONObject read(Response response, PAAuthOkHttpClient client) {
        try {
            // A null response or an error status falls through to return null.
            if (response != null && response.isSuccessful()) {
                return new JSONObject(response.body().string());
            }
        } catch (IOException | JSONException e) {
            Log.e("DownloadDossierTask", "Could not read " + response.request().urlString(), e);
        } finally {
            // Runs on every path, including a successful parse, so no answer is left open.
            client.closeResponse(response);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Dossier dossier) {
        // onPostExecute runs on the main thread, so subscribers receive the event there.
        EventBus.getDefault().post(new DossierCompletedEvent(dossier));
    }
}
