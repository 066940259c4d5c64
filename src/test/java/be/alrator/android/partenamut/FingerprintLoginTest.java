/*
 * Tests the fingerprint login dialog that page 0 of the main pager shows when fingerprint login is
 * on and credentials are stored. The setup logs in with a password, switches fingerprint login on,
 * and then marks the session disconnected so that page 0 shows the login again. The tests then
 * drive the shadow sensor and watch the dialog, the page and the server's request log.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import be.alrator.android.partenamut.fragments.main.LoginFragment;
import be.alrator.android.partenamut.fragments.main.MyAccountFragment;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.PrefsHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The fingerprint login offered on page 0 once fingerprint login is activated and the member has
 * logged in before.
 */
public class FingerprintLoginTest extends AppTestCase {

    private ShadowFingerprintManager sensor;

    /** An earlier password login stored the credentials, then the member activated the fingerprint. */
    @Before
    public void loggedInBeforeWithFingerprintActivated() {
        // The login below needs the app's preferences, which become available only after a wait.
        waitFor(() -> PrefsHelper.getPrefs(app) != null);
        login();
        PASharedPrefs.getInstance().setFingerprintEnabled(true);
        PASharedPrefs.getInstance().setTouchIDFirstTime(false);
        // Disconnects without clearing the stored credentials, which the fingerprint dialog then
        // reuses.
        PartenamutParams.getOmnimutParams().setConnected(false);
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    @Test
    public void aRecognisedFingerLogsInWithTheStoredCredentials() {
        final MainPagerActivity activity = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 0));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Counts the requests first, so the check below sees only those sent after the scan.
        int before = server.requests().size();

        sensor.authenticationSucceeds();
        // The page changes into the account fragment once the login completes.
        waitFor(() -> page(activity, 0) instanceof MyAccountFragment);

        assertFalse(dialog.isShowing());
        assertTrue(PartenamutParams.getOmnimutParams().isConnected());
        // The requests sent since the scan carry the stored username.
        assertTrue(requestsSince(before).toString().contains("username=" + FAMILY_LOGIN));
    }

    @Test
    public void anUnrecognisedFingerAsksAgainThenTheThirdHandsOverToThePassword() {
        MainPagerActivity activity = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 0));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        sensor.authenticationFails();
        // The failure callback runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.login_fingerprint_try_again), dialog.getTitleView().getText().toString());
        // The neutral button is shown after the first failure.
        assertEquals(View.VISIBLE, dialog.getActionButton(DialogAction.NEUTRAL).getVisibility());

        sensor.authenticationFails();
        sensor.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        // The third failure closes the dialog and hands over to the password field, without
        // logging in.
        assertFalse(dialog.isShowing());
        EditText password = ((LoginFragment) page(activity, 0)).getPasswordField();
        assertTrue(password.hasFocus());
        assertFalse(PartenamutParams.getOmnimutParams().isConnected());
    }
}
