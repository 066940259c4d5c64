/*
 * Checks that the app's own HTTP client, once the base class has set the server property, sends
 * its token request to the test BackendServer. The answer must be a 200 with a non-empty
 * access_token, and the server's last recorded request must be the token POST.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import be.alrator.android.partenamut.network.ApiRetriever;

import com.squareup.okhttp.Response;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import standin.BackendServer;

public class BackendSettingTest extends AppTestCase {

    @Test
    public void theAppsClientGoesToTheConfiguredServer() throws Exception {
        Response response = ApiRetriever.getInstance().getAuthClient().getClientAppToken();

        assertEquals(200, response.code());
        assertFalse(new JSONObject(response.body().string()).getString("access_token").isEmpty());
        List<BackendServer.Recorded> requests = server.requests();
        // The last request is taken because the server and its record are shared with the earlier
        // tests of this class loader.
        BackendServer.Recorded last = requests.get(requests.size() - 1);
        assertEquals("POST /login/oauth2/access_token", last.method + " " + last.path);
    }
}
