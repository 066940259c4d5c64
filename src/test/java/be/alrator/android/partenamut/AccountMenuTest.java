/*
 * Robolectric tests that log in through the base class, tap buttons of the account menu on page 0
 * of the main pager and check the Intent each tap starts. Buttons that pass through
 * MyAccountActivity are followed one step further: that activity is built with the tapped intent,
 * must finish during setup, and what it starts in turn is checked. A second test logs in as a
 * single member and expects the file button to go straight to that member's dossier.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import be.alrator.android.partenamut.activities.MyAccountActivity;
import be.alrator.android.partenamut.activities.ScanByPhoneActivity;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.fragments.main.MyAccountFragment;

import org.junit.Test;

/**
 * The account menu on page 0 once logged in, and where each of its buttons leads.
 */
public class AccountMenuTest extends AppTestCase {

    /**
     * getNextStartedActivity takes the intent off the recorded queue, so each tap's intent is read
     * only once and is never confused with an earlier tap's intent.
     */
    private Intent tap(MainPagerActivity activity, int button) {
        page(activity, 0).getView().findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens MyAccountActivity as started and returns what it starts in turn. */
    private Intent through(Intent myAccount) {
        MyAccountActivity activity = open(MyAccountActivity.class, myAccount);
        // MyAccountActivity must finish during setup: it only routes to another screen here.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainPagerActivity activity = login();

        Intent refunds = tap(activity, R.id.myaccount_refunds_button);
        assertEquals(MyAccountActivity.class.getName(), refunds.getComponent().getClassName());
        assertEquals(MyAccountActivity.TYPE_REFUNDS, refunds.getIntExtra("type", -1));
        // Only the type extra is checked for the file button.
        assertEquals(MyAccountActivity.TYPE_FILE, tap(activity, R.id.myaccount_file_button).getIntExtra("type", -1));
        Intent stickers = through(tap(activity, R.id.myaccount_stickers_button));
        assertEquals(ToolsActivity.class.getName(), stickers.getComponent().getClassName());
        // Extras are compared through Bundle.toString because Bundle has no value equality; the
        // check matches when the routed intent has the keys and values of ToolsActivity's factory
        // intent.
        assertEquals(ToolsActivity.newVignettesIntent(app).getExtras().toString(), stickers.getExtras().toString());
        Intent documents = through(tap(activity, R.id.myaccount_documents_button));
        assertEquals(ToolsActivity.newDocumentsIntent(app).getExtras().toString(), documents.getExtras().toString());
        assertEquals(ScanByPhoneActivity.class.getName(), tap(activity, R.id.myaccount_scan_documents_button).getComponent().getClassName());
    }

    @Test
    public void aMemberAloneGoesStraightToHisFile() {
        final MainPagerActivity activity = typeLogin("64082521250", "Zonneschijn16");
        // typeLogin returns before the server answers, so this waits for the same condition
        // login() uses.
        waitFor(() -> page(activity, 0) instanceof MyAccountFragment);

        Intent file = tap(activity, R.id.myaccount_file_button);
        assertEquals(DossierActivity.class.getName(), file.getComponent().getClassName());
        // The parcelled Dossier's ref id shows that the intent carries this member's dossier from
        // the test server's data.
        assertEquals("100377601", ((Dossier) file.getParcelableExtra("dossier")).getRefId());
    }
}
