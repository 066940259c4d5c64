/*
 * Sends a declaration from the review step and checks the result page and the backend server's
 * record of the upload. The sent field holds the request count from before the send, so
 * requests(pathPart) sees only requests made by that send and the retries after it. lastClaim
 * reads the newest claim the server stored, as Jackson JSON. Two tests change the server's data or
 * the page file for one send, under the data lock for the server data, and restore the data in
 * finally so later tests see it unchanged.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import be.alrator.android.partenamut.util.ScanByPhoneHelper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.BackendServer;

/**
 * Sending the declaration through an upload session, and the result page: success, failure with
 * retry, cancel.
 */
public class ScanByPhoneSendTest extends ScanTestCase {

    /** The requests received before this send are left out of requests(). */
    private int sent;

    /**
     * Waits for both step 5 and a non-empty message, so the checks see the send's final outcome.
     */
    private View send(View review) {
        sent = server.requests().size();
        review.findViewById(R.id.resume_next_button).performClick();
        waitFor(() -> currentStep() == 5 && !message().isEmpty());
        return step(5);
    }

    private String message() {
        return ((TextView) step(5).findViewById(R.id.scan_result_message_textview)).getText().toString();
    }

    /**
     * Matches a substring of the path and returns each request's string form, which the assertions
     * compare as method and path.
     */
    private List<String> requests(String pathPart) {
        List<String> found = new ArrayList<>();
        for (BackendServer.Recorded request : requestsSince(sent)) {
            if (request.path.contains(pathPart)) {
                found.add(request.toString());
            }
        }
        return found;
    }

    /**
     * With no claim stored, get(-1) returns null.
     */
    private JsonNode lastClaim() {
        JsonNode claims = server.data().path("received").path("claims");
        return claims.get(claims.size() - 1);
    }

    @Test
    public void aSentDeclarationShowsTheResultAndIsNotOfferedAgain() throws Exception {
        openWizard();
        toScanStep();
        long id = ScanByPhoneHelper.getInstance().getDeclaration().getId();

        View result = send(toReview(picture("page1.jpg", 40, 60), picture("page2.jpg", 40, 60)));

        assertEquals("Your request \"" + PSY + "\" for Lambert Anne has been sent.", message());
        assertEquals("A confirmation will be sent to marc.dubois@example.be.",
                ((TextView) result.findViewById(R.id.scan_result_new_email_textview)).getText().toString());
        String session = requests("/uploadSession").get(0);
        assertEquals("POST /docs-upload/rest/document/526/acClaim/1002/uploadSession", session);
        // Four requests go to this type's upload session path for the two pages.
        assertEquals(4, requests("/acClaim/1002/uploadSession").size());
        JsonNode claim = lastClaim();
        // Files keep their names and their page order in the claim.
        assertEquals("page1.jpg", claim.at("/files/0/fileName").asText());
        assertEquals("page2.jpg", claim.at("/files/1/fileName").asText());
        assertEquals("100284512", claim.get("refId").asText());
        assertEquals(10.5, claim.at("/declaration/dates/0/amount").asDouble(), 0);

        // After a restart the sent declaration is not offered again: a declaration with another id
        // opens and no type is chosen.
        scan.finish();
        restartProcess();
        reopenWizard();
        assertNotEquals(id, (long) ScanByPhoneHelper.getInstance().getDeclaration().getId());
        assertNull(ScanByPhoneHelper.getInstance().getDocumentType());
    }

    @Test
    public void aRefusedSendShowsTheFailureAndCanBeRetried() throws Exception {
        openWizard();
        toScanStep();
        View review = toReview(picture("page1.jpg", 40, 60));
        // Entry 1 of the server's document types is taken out for this send so the server refuses
        // it, and put back in finally even when the send throws, under the same lock.
        ArrayNode types = (ArrayNode) server.data().get("documentTypes");
        JsonNode psy;
        synchronized (server.data()) {
            psy = types.remove(1);
        }
        View result;
        try {
            result = send(review);
        } finally {
            synchronized (server.data()) {
                types.insert(1, psy);
            }
        }
        assertEquals(scan.getString(R.string.scan_result_error_title), message());
        assertEquals(scan.getString(R.string.scan_retry), ((TextView) result.findViewById(R.id.result_next_button)).getText().toString());

        // Retry sends again with the types restored and succeeds with the same type id.
        result.findViewById(R.id.result_next_button).performClick();
        waitFor(() -> message().contains("has been sent"));

        assertEquals("1002", lastClaim().get("docTypeId").asText());
        assertEquals(scan.getString(R.string.scan_new_request),
                ((TextView) result.findViewById(R.id.scan_result_new_request_button)).getText().toString());
    }

    @Test
    public void aBrokenSendCancelsItsSessionAndCancellingEndsTheDeclaration() throws Exception {
        openWizard();
        toScanStep();
        File page = picture("page1.jpg", 40, 60);
        View review = toReview(page);
        // Deleting the page file after review makes the upload fail after its session was created.
        page.delete();

        View result = send(review);
        assertEquals(scan.getString(R.string.scan_result_error_title), message());
        // The session id kept by the helper is the one the app cancels with a DELETE on its path.
        String session = ScanByPhoneHelper.getInstance().getSessionId();
        waitFor(() -> requests("/uploadSession/" + session).contains("DELETE /docs-upload/rest/document/526/acClaim/1002/uploadSession/" + session));

        // After a failure, the new-request button ends the declaration: the activity finishes and
        // the declaration row is deleted.
        result.findViewById(R.id.scan_result_new_request_button).performClick();
        waitFor(() -> requests("/uploadSession/" + session).size() == 2);

        assertTrue(scan.isFinishing());
        assertEquals(0, Partenamut.daoSession.getPADeclarationDao().count());
    }
}
