/*
 * Checks the emergency page, which is tab 3 of the main pager. Every number button first shows a
 * confirmation dialog naming its number, and only the dialog's positive action starts an
 * ACTION_CALL intent for that number.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The emergencies tab: each number asks for confirmation, then dials.
 */
public class EmergenciesTest extends AppTestCase {

    private MainPagerActivity activity;

    @Before
    public void openEmergencies() {
        // Granted before each test so that confirming a dialog can start the call intent directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 3));
    }

    /**
     * Clicks the button on the emergency page and returns the dialog it opened, taken as the
     * latest dialog Robolectric recorded.
     */
    private MaterialDialog tap(int button) {
        View page = page(activity, 3).getView();
        page.findViewById(button).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachNumberIsDialledOnceConfirmed() {
        int[] buttons = {R.id.b_urgence_medicale, R.id.b_urgence_medicale_locale, R.id.b_urgence_medicale_europe, R.id.b_urgence_medicale_police, R.id.b_urgence_pol_fed};
        // Paired with the buttons by index, so both arrays must keep the same length and order;
        // two of the buttons dial the same number.
        String[] numbers = {"+3220000000", "100", "100", "112", "101"};
        for (int i = 0; i < buttons.length; i++) {
            MaterialDialog dialog = tap(buttons[i]);
            assertTrue(dialog.getContentView().getText().toString().contains(numbers[i]));

            dialog.getActionButton(DialogAction.POSITIVE).performClick();

            // Each confirmation starts exactly one intent. It is taken from the queue here, so the
            // next loop iteration reads its own intent.
            Intent call = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + numbers[i], call.getDataString());
        }
    }

    @Test
    public void refusingTheConfirmationDialsNothing() {
        MaterialDialog dialog = tap(R.id.b_urgence_medicale_police);

        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        // The negative action closes the dialog without starting any activity.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
