/*
 * Fetches the insurance type reference codes off the main thread and stores the parsed list in the
 * static PartenamutParams.insuranceTypesValuesCodes for other code to read. It yields no result,
 * and a failed or unsuccessful call leaves that field as it was.
 */
package be.alrator.android.partenamut.network.tasks;

import android.os.AsyncTask;

import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.domain.InsuranceType;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.util.JsonParser;

import com.squareup.okhttp.Response;

/**
 * An {@link AsyncTask} that retrieves from the API the insurances reference values.
 */

public class InsurancesReferencesTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        Response response = null;
        try {
            response = ApiRetriever.getInstance().getAuthClient().getInsuranceTypeCodes();
            // The body string can be read only once, so it is parsed here in place, before the
            // body is closed below.
            if(response != null && response.isSuccessful()) {
                PartenamutParams.insuranceTypesValuesCodes = JsonParser.listFromJsonArray(response.body().string(), "referenceValueCodes", InsuranceType.class);
            }
            if(response != null) {
                response.body().close();
            }
        }
        catch(Exception e) {

        }
        return null;
    }
}
