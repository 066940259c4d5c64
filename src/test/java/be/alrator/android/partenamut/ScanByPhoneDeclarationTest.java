/*
 * Drives the scan wizard through the ScanTestCase helpers, then checks the DAO tables and the
 * ScanByPhoneHelper singleton, so each test relies on the wizard writing its state to the database
 * as steps complete. One test finishes the activity and calls restartProcess before reopening,
 * which shows the helper reloads the declaration, its type, its date rows and its page paths from
 * storage. The other two go through the cancel dialog, once from back on the first step and once
 * from the logout menu item, and check that the declaration, its date rows, its temp image rows
 * and the page file are all removed.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import be.alrator.android.partenamut.domain.models.PADate;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The declaration in progress as greenDAO stores it: kept for the next opening, deleted by the
 * cancel dialog.
 */
public class ScanByPhoneDeclarationTest extends ScanTestCase {

    /**
     * Checks that the latest dialog is the cancel warning by its title before pressing the
     * positive button, so a different dialog shown at that moment fails the test instead of being
     * confirmed; idle then lets the work queued by the click run.
     */
    private void confirmCancelDialog() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(scan.getString(R.string.scan_progress_cancel_warning_dialog_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void anUnsentDeclarationComesBackWithItsRowsAndPages() throws Exception {
        openWizard();
        View form = toForm(PSY, "Anne Lambert");
        fillCare(form, 20, "10,5");
        formNext(form);
        addPage(step(3), picture("page1.jpg", 40, 60));
        scan.finish();
        // The activity is finished and the process restarted before reopening, so anything read
        // back afterwards must come from the database rather than from memory.
        restartProcess();

        reopenWizard();
        ScanByPhoneHelper helper = ScanByPhoneHelper.getInstance();
        // The member comes back last name first, while the member list shows it first name first.
        assertEquals("Lambert Anne", helper.getDeclaration().getMember());
        assertEquals("1002", helper.getDocumentType().getId());
        // The amount typed with a comma, "10,5", is stored as the double 10.5.
        assertEquals(10.5, helper.getDeclaration().getDates().get(0).getAmount(), 0);
        assertTrue(helper.getDocumentsUri().get(0).getImagePath().endsWith("page1.jpg"));

        form = toForm(PSY, "Anne Lambert");
        // The reopened form shows the stored amount with a dot and two decimals.
        assertEquals("10.50", fields(form, R.string.scan_forms_amount).get(0).getText().toString());
        pickDate(fields(form, R.string.scan_forms_date).get(0), 15);
        formNext(form);

        // Clearing the session's cache makes loadAll read rows from the database instead of
        // returning cached entities.
        Partenamut.daoSession.clear();
        List<PADate> stored = Partenamut.daoSession.getPADateDao().loadAll();
        // Changing the date on the reopened form updates the one existing row; a second row here
        // would mean the form saved a duplicate.
        assertEquals(1, stored.size());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -15);
        // Only the formatted day is compared, so a time-of-day difference between the picked date
        // and this Calendar does not matter.
        assertEquals(AppConstants.DEFAULT_DATE_FORMAT.format(day.getTime()), AppConstants.DEFAULT_DATE_FORMAT.format(stored.get(0).getDate()));
        assertEquals(10.5, stored.get(0).getAmount(), 0);
    }

    @Test
    public void backOnTheFirstStepOffersToCancelAndDeletesTheDeclaration() {
        openWizard();
        chooseType(PSY);
        long id = ScanByPhoneHelper.getInstance().getDeclaration().getId();

        // The first back press only moves the advantage pager from the requirements page to its
        // list; the second, on page 0, opens the cancel dialog.
        scan.onBackPressed();
        assertEquals(0, advantage().getViewpager().getCurrentItem());
        scan.onBackPressed();
        confirmCancelDialog();

        assertTrue(scan.isFinishing());
        assertNull(Partenamut.daoSession.getPADeclarationDao().load(id));
        Partenamut.daoSession.clear();
        // After the cache is cleared, the document type row is reloaded to show that its link to
        // the deleted declaration was cleared in the database too.
        assertNull(Partenamut.daoSession.getPADocumentTypeDao().load("1002").getDeclarationId());
    }

    @Test
    public void theHomeItemOffersToCancelAndDeletesRowsAndPages() throws Exception {
        openWizard();
        View form = toForm(PSY, "Anne Lambert");
        fillCare(form, 3, "20");
        formNext(form);
        File page = picture("page1.jpg", 40, 60);
        addPage(step(3), page);

        // The logout item shows the same cancel dialog as back on the first step, here with a date
        // row and a page already saved.
        shadowOf(scan).clickMenuItem(R.id.action_logout);
        confirmCancelDialog();
        // A page image that arrives now lays the pages out again.
        step(3).findViewById(R.id.documents_viewpager).requestLayout();
        // The wait lets that layout and any pending image load run against the deleted page before
        // the checks.
        idleFor(100);

        Intent home = shadowOf(scan).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, Partenamut.daoSession.getPADeclarationDao().count());
        assertEquals(0, Partenamut.daoSession.getPADateDao().count());
        assertEquals(0, Partenamut.daoSession.getPATempImageDao().count());
        // The page file on disk goes with its PATempImage row.
        assertFalse(page.exists());
    }
}
