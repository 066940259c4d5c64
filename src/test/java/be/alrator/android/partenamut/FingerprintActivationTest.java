/*
 * Tests the screen that offers fingerprint login after a first password login. sensor sets
 * Robolectric's fingerprint shadow to have or lack hardware, with one enrolled finger or none.
 * activationAfterLogin logs in, checks that the main activity started the activation screen
 * flagged as coming from the dashboard, and returns that intent for the test to open. The tests
 * then drive the shadow sensor and read the screen's views and the shared preferences.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import be.alrator.android.partenamut.activities.FingerPrintActivity;
import be.alrator.android.partenamut.util.PASharedPrefs;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The fingerprint activation screen, opened after the first login on a phone with a finger
 * enrolled.
 */
public class FingerprintActivationTest extends AppTestCase {

    private ShadowFingerprintManager sensor(boolean present) {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(present);
        // Hardware and enrolled fingers are set together: present gives one finger, absent gives
        // none.
        sensor.setDefaultFingerprints(present ? 1 : 0);
        return sensor;
    }

    private Intent activationAfterLogin() {
        final MainPagerActivity main = typeLogin(FAMILY_LOGIN, FAMILY_PASSWORD);
        // The activation screen is started only once the login answer arrives, so the test waits
        // for a started activity before taking it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FingerPrintActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(FingerPrintActivity.EXTRA_FROM_DASHBOARD, false));
        // The tabs are rebuilt 2 s later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // By this point the 2 s idle above has run the delayed rebuild, so it cannot fire in the
        // middle of the test's later steps.
        return next;
    }

    @Test
    public void aFingerActivatesTheFingerprintLoginThenTheButtonLeadsToTheAccount() {
        ShadowFingerprintManager sensor = sensor(true);
        FingerPrintActivity activity = open(FingerPrintActivity.class, activationAfterLogin());

        activity.findViewById(R.id.actionButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.fingerprint_connect), dialog.getTitleView().getText().toString());
        // The shadow reports a successful scan; its callback runs only once the main looper is
        // idled.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activatedMarkImageview).getVisibility());
        assertEquals(app.getString(R.string.fingerprint_is_activated), ((TextView) activity.findViewById(R.id.titleTextview)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.notNowButton).getVisibility());
        assertEquals(app.getString(R.string.fingerprint_go_to_gok), ((Button) activity.findViewById(R.id.actionButton)).getText().toString());
        // Success is saved to the preferences, not only shown on screen.
        assertTrue(PASharedPrefs.getInstance().getFingerprintEnabled());

        activity.findViewById(R.id.actionButton).performClick();
        Intent account = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainPagerActivity.class.getName(), account.getComponent().getClassName());
        // The second click on the same button starts the main pager on position 0.
        assertEquals(0, account.getIntExtra("pagerPosition", -1));
    }

    @Test
    public void notNowClosesTheScreenAndTheOfferIsNotRepeated() {
        sensor(true);
        FingerPrintActivity activity = open(FingerPrintActivity.class, activationAfterLogin());

        activity.findViewById(R.id.notNowButton).performClick();

        assertTrue(activity.isFinishing());
        // Declining leaves fingerprint login off and clears the first-time flag, which keeps the
        // offer from being shown again.
        assertFalse(PASharedPrefs.getInstance().getFingerprintEnabled());
        assertFalse(PASharedPrefs.getInstance().getTouchIDFirstTime());
    }

    @Test
    public void withoutASensorTheScreenClosesAtOnce() {
        sensor(false);
        // Built directly instead of through a login, since the screen should close before any
        // interaction.
        Intent intent = new Intent(app, FingerPrintActivity.class).putExtra(FingerPrintActivity.EXTRA_FROM_DASHBOARD, true);
        FingerPrintActivity activity = open(FingerPrintActivity.class, intent);

        // With no hardware and no enrolled finger, the screen finishes while it is being created.
        assertTrue(activity.isFinishing());
    }
}
