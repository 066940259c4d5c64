/*
 * Exercises the password login on page 0: the form's fields and its remember box, the error dialog
 * for each kind of refused account, and the website links. Tests either fill the form themselves
 * or go through typeLogin. They then read the latest Robolectric dialog, the started intents, the
 * shared login state and the server's recorded requests. awaitDialogText is used when the server
 * answers, dialogText when the form refuses on its own, and endTasksAndHold lets a test delay
 * background answers until the screen has been recreated.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.fragments.main.MyAccountFragment;
import be.alrator.android.partenamut.util.PASharedPrefs;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/**
 * The password login on page 0 of the main tabs, its error dialogs and its links.
 */
public class LoginScreenTest extends AppTestCase {

    @Test
    public void familyLogsInAndTheLoginIsRememberedForTheNextStart() {
        final MainPagerActivity activity = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 0));
        View form = page(activity, 0).getView();
        ((EditText) form.findViewById(R.id.login_edittext_username)).setText(FAMILY_LOGIN);
        ((EditText) form.findViewById(R.id.login_edittext_password)).setText(FAMILY_PASSWORD);
        ((CheckBox) form.findViewById(R.id.login_checkbox_remember)).setChecked(true);
        form.findViewById(R.id.login_login_button).performClick();
        // Page 0 turns into the account fragment when the login has finished.
        waitFor(() -> page(activity, 0) instanceof MyAccountFragment);

        // The reference ids of the whole family, in the order the login stored them.
        assertEquals(Arrays.asList("100284511", "100284513", "100284512"), PartenamutParams.familyRefIds);
        List<String> names = new ArrayList<>();
        for (Dossier dossier : PartenamutParams.getOmnimutParams().getDossiers()) {
            names.add(dossier.displayFullname());
        }
        // Each held file's display name, in the order the files are held.
        assertEquals(Arrays.asList("Marc Dubois", "Emma Dubois", "Anne Lambert"), names);
        PASharedPrefs prefs = PASharedPrefs.getInstance();
        assertNotNull(prefs.getAccessToken());
        assertEquals("5260284511", prefs.getUserExid());
        // The member who logged in is the first family reference id.
        assertEquals("100284511", prefs.getMtRefId());
        // The code lists loaded after the login must not be empty.
        assertFalse(PartenamutParams.productCodes.isEmpty());
        // No English description is sent: the first one stands in.
        assertEquals("Assurance obligatoire", PartenamutParams.insuranceTypesValuesCodes.get(0).getDescription());
        assertFalse(PartenamutParams.hospitaliaChapterCodes.isEmpty());
        for (BackendServer.Recorded request : server.requests()) {
            // No request to a credential path may carry the password in its query string.
            assertFalse(request.toString(), request.path.contains("credential") && request.query.contains(FAMILY_PASSWORD));
        }

        // Disconnecting and opening page 0 again plays the part of the next app start: the
        // remembered login is filled in and the box stays ticked.
        PartenamutParams.getOmnimutParams().setConnected(false);
        MainPagerActivity next = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 0));
        View page = page(next, 0).getView();
        assertEquals(FAMILY_LOGIN, ((EditText) page.findViewById(R.id.login_edittext_username)).getText().toString());
        assertTrue(((CheckBox) page.findViewById(R.id.login_checkbox_remember)).isChecked());
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutAskingTheServer() {
        int before = server.requests().size();
        // A password made only of a space counts as empty.
        typeLogin(FAMILY_LOGIN, " ");

        // Read without waiting, since no request goes out and the refusal is shown at once.
        assertEquals(app.getString(R.string.login_dialog_error_credentials_message), dialogText());
        for (BackendServer.Recorded request : requestsSince(before)) {
            // No request to a login or credential path may have been sent since the count above.
            assertFalse(request.toString(), request.path.startsWith("/login") || request.path.contains("credential"));
        }
    }

    @Test
    public void aWrongPasswordOrAnUnknownLoginIsRefused() {
        typeLogin(FAMILY_LOGIN, "Winter2024!");
        assertEquals(app.getString(R.string.login_dialog_error_credentials_message), awaitDialogText());
        assertFalse(PartenamutParams.getOmnimutParams().isConnected());

        // Clears the recorded dialogs so the next wait cannot return the first error again.
        ShadowDialog.reset();
        // An unknown login gets the same message as a wrong password, so the two cases look alike.
        typeLogin("99999999999", FAMILY_PASSWORD);
        assertEquals(app.getString(R.string.login_dialog_error_credentials_message), awaitDialogText());
    }

    @Test
    public void aLockedAccountLinksToThePasswordChange() {
        typeLogin("85063031233", "Lente2023!");
        String text = awaitDialogText();
        // The message embeds the action text, and the dialog's single link points to credentials
        // recovery.
        assertEquals(app.getString(R.string.login_dialog_error_locked_message, app.getString(R.string.login_dialog_error_locked_action)), text);
        assertLink("https://www.sickness-fund.example/MyAccount/en/login/credentials-recovery.html");
    }

    @Test
    public void anAccountNotYetActivatedLinksToThePasswordChoice() {
        typeLogin("91011805760", "Welkom2025!");
        String text = awaitDialogText();
        // Same pattern as the locked account, with the inactive message and action text.
        assertEquals(app.getString(R.string.login_dialog_error_inactive_message, app.getString(R.string.login_dialog_error_inactive_action)), text);
        assertLink("https://www.sickness-fund.example/MyAccount/en/login/credentials-recovery.html");
    }

    @Test
    public void aDisabledAccountOffersToCallTheServiceCentre() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        MainPagerActivity activity = typeLogin("76030516937", "Herfst2021!");
        assertEquals(app.getString(R.string.login_dialog_error_disabled_message), awaitDialogText());

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive action is relabelled as a call.
        assertEquals(app.getString(R.string.dialog_action_call), dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+3225550100", call.getDataString());
    }

    @Test
    public void aServerFailureShowsTheMaintenanceMessage() {
        ObjectNode data = server.data();
        String basic;
        synchronized (data) {
            basic = data.path("clientAppBasic").asText();
            // Changes the clientAppBasic value in the server data so the login fails on the server
            // side, which the app reports with the maintenance message.
            data.put("clientAppBasic", "revoked");
        }
        try {
            typeLogin(FAMILY_LOGIN, FAMILY_PASSWORD);
            assertEquals(app.getString(R.string.error_api_maintenance), awaitDialogText());
        } finally {
            synchronized (data) {
                // Restored in finally so later tests can log in normally.
                data.put("clientAppBasic", basic);
            }
        }
    }

    @Test
    public void anOldPasswordIsSentInLowerCase() {
        final MainPagerActivity activity = typeLogin("64082521250", "Zonneschijn16");
        waitFor(() -> page(activity, 0) instanceof MyAccountFragment);
        BackendServer.Recorded token = null;
        for (BackendServer.Recorded request : server.requests()) {
            // Keeps the last request whose body asks for a password grant, which is this login's
            // token request.
            token = request.body.contains("grant_type=password") ? request : token;
        }
        // The mixed-case password is sent in lower case; the trailing "&" shows the value ends
        // there.
        assertTrue(token.body, token.body.contains("password=zonneschijn16&"));
    }

    @Test
    public void theLinksOpenTheWebsiteInTheChosenLanguage() {
        PASharedPrefs.getInstance().insert("PreferredLanguage", "nl");
        MainPagerActivity activity = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 0));
        View page = page(activity, 0).getView();
        String base = "https://www.sickness-fund.example/MyAccount/nl/";
        int[] links = {R.id.login_signup_textview, R.id.login_forgotten_password_textview, R.id.login_desktop_version_button};
        // Paired with the link ids by index, so both arrays must keep the same order.
        String[] paths = {"creation/first-step.html", "login/credentials-recovery.html", "login.html"};
        for (int i = 0; i < links.length; i++) {
            page.findViewById(links[i]).performClick();
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(base + paths[i], browser.getDataString());
        }
    }

    @Test
    public void anAnswerThatComesAfterTheScreenIsRotatedIsDropped() throws Exception {
        // The account check answers after the rotation.
        CountDownLatch hold = endTasksAndHold();
        // The locked account's check is still held when the activity is recreated, so its answer
        // reaches a screen that has already been replaced.
        typeLogin("85063031233", "Lente2023!").recreate();
        hold.countDown();
        // The login itself answers after the rotation.
        MainPagerActivity activity = typeLogin(FAMILY_LOGIN, "Winter2024!");
        // This hold is taken after the login was sent, so the wrong-password answer is delayed
        // until after the recreation.
        hold = endTasksAndHold();
        activity.recreate();
        hold.countDown();
        // A last hold, released at once, closes the sequence before the assertion.
        endTasksAndHold().countDown();

        // The dropped answers leave the session disconnected.
        assertFalse(PartenamutParams.getOmnimutParams().isConnected());
    }

    /**
     * Returns the content of the newest dialog without waiting for it.
     */
    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((MaterialDialog) dialog).getContentView().getText().toString();
    }

    /** Waits for the answer's dialog, the one that replaces the progress dialog. */
    private String awaitDialogText() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The progress dialog carries the connecting label, so any other dialog that is
            // showing is the server's answer.
            return dialog != null && dialog.isShowing()
                    && !app.getString(R.string.login_label_connexion).contentEquals(((MaterialDialog) dialog).getContentView().getText());
        });
        return dialogText();
    }

    private void assertLink(String url) {
        Spanned text = (Spanned) ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText();
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        // The dialog must carry exactly one link.
        assertEquals(1, spans.length);
        assertEquals(url, spans[0].getURL());
    }
}
