/*
 * Tests the contact form opened by the contact tab's button in MainPagerActivity. A form prefilled
 * from a logged-in account posts to the contactForm endpoint and shows the thanks screen. Invalid
 * input shows a dialog and sends nothing, and a refused form shows the error text and stays open.
 * openForm sets the form field that field, send and shown read, so it runs first in every test.
 * Requests are checked against the test server's recorded list.
 */
package be.alrator.android.partenamut.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import be.alrator.android.partenamut.AppTestCase;
import be.alrator.android.partenamut.MainPagerActivity;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.PASharedPrefs;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/**
 * The contact form, opened from the contact tab.
 */
public class FormulaireActivityTest extends AppTestCase {

    /**
     * Set by openForm; the helpers below always act on the form opened last.
     */
    private FormulaireActivity form;

    /** Goes to the contact tab and taps the form's button. */
    private void openForm(MainPagerActivity main) {
        // Position 2 is the contact tab. Idling lets the pager build that page before its view is
        // used.
        main.getViewPager().setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        page(main, 2).getView().findViewById(R.id.contact_formulaire).performClick();
        // The intent started by the button is opened as a live FormulaireActivity.
        form = open(FormulaireActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private EditText field(int id) {
        return form.findViewById(id);
    }

    /** Taps send and waits for the screen it opens. */
    private Intent send() {
        form.findViewById(R.id.formulaire_send_button).performClick();
        final Intent[] next = new Intent[1];
        // The next screen starts after the send completes, so waitFor polls for it. The
        // one-element array carries out the intent that the lambda assigns.
        waitFor(() -> (next[0] = shadowOf(form).getNextStartedActivity()) != null);
        return next[0];
    }

    private String shown(Intent thanks) {
        FormulaireThanksActivity activity = open(FormulaireThanksActivity.class, thanks);
        return ((TextView) activity.findViewById(R.id.formulaire_result_message)).getText().toString();
    }

    @Test
    public void aFormPrefilledFromTheLoginIsSent() throws Exception {
        MainPagerActivity main = login();
        // The contact details arrive after the account menu shows.
        waitFor(() -> !PASharedPrefs.getInstance().getFormPhone().isEmpty());
        openForm(main);
        assertEquals("Marc", field(R.id.formulaire_prenom_edittext).getText().toString());
        assertEquals("Dubois", field(R.id.formulaire_nom_edittext).getText().toString());
        assertEquals("marc.dubois@example.be", field(R.id.formulaire_email_edittext).getText().toString());
        assertEquals("0475 21 84 63", field(R.id.formulaire_phone).getText().toString());
        field(R.id.formulaire_question_edittext).setText("When is my card sent?");

        Intent thanks = send();

        // The loop keeps the last request whose path ends in /contactForm. If there is none,
        // request stays null and the next line fails.
        BackendServer.Recorded request = null;
        for (BackendServer.Recorded received : server.requests()) {
            request = received.path.endsWith("/contactForm") ? received : request;
        }
        // Method and path are joined so one assertion checks both.
        assertEquals("POST /partena-ws/rest/mobile/526/contactForm", request.method + " " + request.path);
        JSONObject sent = new JSONObject(request.body);
        assertEquals("Marc", sent.getString("firstName"));
        assertEquals("When is my card sent?", sent.getString("question"));
        assertEquals(app.getString(R.string.formulaire_request_sent), shown(thanks));
        // An accepted form finishes itself once the thanks screen starts.
        assertTrue(form.isFinishing());
    }

    private void fill(String email, String phone, String question) {
        // The form is opened straight on tab 2 without a login, so every field is typed by hand.
        openForm(open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 2)));
        field(R.id.formulaire_prenom_edittext).setText("Julie");
        field(R.id.formulaire_nom_edittext).setText("Peeters");
        field(R.id.formulaire_email_edittext).setText(email);
        field(R.id.formulaire_phone).setText(phone);
        field(R.id.formulaire_question_edittext).setText(question);
    }

    @Test
    public void anEmptyFieldABadEmailOrANonBelgianPhoneShowsItsDialogAndSendsNothing() {
        // Each row holds the email, the phone, the question and the expected dialog text. Row 1
        // leaves the question empty. Row 2 drops the .be from an otherwise valid email. Row 3
        // drops the leading 02 from row 1's phone.
        String[][] cases = {
                {"julie@example.be", "02 648 21 37", "", app.getString(R.string.error_fields_empty)},
                {"julie@example", "02 648 21 37", "Hello", app.getString(R.string.error_invalid_email)},
                {"julie@example.be", "648 21 37", "Hello", app.getString(R.string.error_invalid_phone)}};
        // The request count taken here lets the final check look only at requests made by these
        // cases.
        int requests = server.requests().size();
        for (String[] entry : cases) {
            fill(entry[0], entry[1], entry[2]);
            form.findViewById(R.id.formulaire_send_button).performClick();

            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(entry[3], dialog.getContentView().getText().toString());
            // No started activity means the form did not go on to the thanks screen.
            assertNull(shadowOf(form).getNextStartedActivity());
        }
        for (BackendServer.Recorded request : requestsSince(requests)) {
            assertFalse(request.path.endsWith("contactForm"));
        }
    }

    @Test
    public void aRefusedFormShowsTheErrorAndStaysOpen() {
        // This input is sent, and the refusal still opens the thanks screen, which shows the error
        // message there.
        fill("julie@example.be", "+33 1 42 68 53 00", "Hello");

        Intent thanks = send();

        assertEquals(app.getString(R.string.formulaire_request_error), shown(thanks));
        // Unlike the accepted case, the form is not finishing.
        assertFalse(form.isFinishing());
    }
}
