/*
 * Fills a form, adds pages through toReview and checks the review step's summary, its page pager
 * and its title dialog. The summary is read as the flat list of texts under the values layout,
 * label and value alternating, so these tests fix both the order and the formatting of each row.
 * The new title is checked on screen and in the database after clearing the DAO cache, and a tap
 * on a page is followed into PhotosViewerActivity with the intent the wizard started.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import be.alrator.android.partenamut.activities.PhotosViewerActivity;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;
import be.alrator.android.partenamut.views.ImagesViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.photoview.PhotoView;

/**
 * The review step: what was declared, the pages with their arrows and full-screen viewer, the
 * title.
 */
public class ScanByPhoneReviewTest extends ScanTestCase {

    /**
     * Formats today minus the given days with the app's date format, as the review prints dates
     * picked through fillCare or pickDate; 20 gives the day twenty days before today.
     */
    private String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return AppConstants.DEFAULT_DATE_FORMAT.format(day.getTime());
    }

    @Test
    public void theReviewShowsTheDeclarationAndItsPages() throws Exception {
        openWizard();
        View form = toForm(SPORT, "Emma Dubois");
        fields(form).get(0).setText("12345");
        fillCare(form, 20, "25");
        formNext(form);

        View review = toReview(picture("page1.jpg", 40, 60), picture("page2.jpg", 40, 60));

        // Until a title is set, the type's label is the review title.
        assertEquals(SPORT, ((TextView) review.findViewById(R.id.resume_query_object_textview)).getText().toString());
        // The member appears last name first after "for ".
        assertEquals("for Dubois Emma", ((TextView) review.findViewById(R.id.resume_query_infos_textview)).getText().toString());
        // Rows come as label then value: provider number, each care row's date and amount, then
        // the total, amounts with two decimals and the euro sign.
        assertEquals(List.of("Provider number", "12345", "Care", daysAgo(20), "25.00 €", "Total amount paid", "25.00 €"),
                texts(review.findViewById(R.id.resume_fields_values_layout)));
        ViewPager pages = (ViewPager) review.findViewById(R.id.viewPager);
        assertEquals(2, pages.getAdapter().getCount());
        // Each arrow moves the pager by one page.
        review.findViewById(R.id.scan_documents_pager_right_arrow).performClick();
        assertEquals(1, pages.getCurrentItem());
        review.findViewById(R.id.scan_documents_pager_left_arrow).performClick();
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void aTransportReviewShowsDateReasonAddressesAndDistance() throws Exception {
        openWizard();
        View form = toForm(TRANSPORT, "Marc Dubois");
        ((Spinner) form.findViewById(R.id.forms_spinner_reason)).setSelection(3);
        pickDate(fields(form, R.string.travel_hint_date).get(0), 3);
        fields(form, R.string.scan_forms_street).get(0).setText("Rue Haute 12");
        fields(form, R.string.scan_forms_post_code).get(0).setText("1000");
        fields(form, R.string.scan_forms_street).get(1).setText("Naamsestraat 22");
        fields(form, R.string.scan_forms_post_code).get(1).setText("3000");
        form.findViewById(R.id.forms_next_button).performClick();
        waitFor(() -> ScanByPhoneHelper.getInstance().getDeclaration().getDistance() != null);
        idleFor(1500);

        View review = toReview(picture("page1.jpg", 40, 60));

        // Each address shows street and post code on two lines, and the distance is the server's
        // string exactly as stored.
        assertEquals(List.of("Date", daysAgo(3), "Reason", "Dialysis", "Departure address", "Rue Haute 12\n1000",
                "Destination address", "Naamsestraat 22\n3000", "Distance (km)", ScanByPhoneHelper.getInstance().getDeclaration().getDistance()),
                texts(review.findViewById(R.id.resume_fields_values_layout)));
    }

    @Test
    public void theTitleCanBeChanged() throws Exception {
        openWizard();
        toScanStep();
        // toReview returns the review page, whose title view opens the rename dialog when tapped.
        TextView title = (TextView) toReview(picture("page1.jpg", 40, 60)).findViewById(R.id.resume_query_object_textview);

        title.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.scan_referral_edittext)).setText("Séances de mars");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals("Séances de mars", title.getText().toString());
        // The cache is cleared so the title is read from the stored row, showing the dialog saved
        // it and did not only change the TextView.
        Partenamut.daoSession.clear();
        assertEquals("Séances de mars", Partenamut.daoSession.getPADeclarationDao()
                .load(ScanByPhoneHelper.getInstance().getDeclaration().getId()).getTitle());
    }

    @Test
    public void aTappedPageOpensThePagesFullScreen() throws Exception {
        openWizard();
        toScanStep();
        ViewPager pages = (ViewPager) toReview(picture("page1.jpg", 40, 60), picture("page2.jpg", 40, 60)).findViewById(R.id.viewPager);

        ((ViewGroup) pages.getChildAt(0)).getChildAt(0).performClick();
        Intent intent = shadowOf(scan).getNextStartedActivity();
        // The started intent is opened as a real activity to check what the viewer shows.
        PhotosViewerActivity viewer = open(PhotosViewerActivity.class, intent);

        ImagesViewPager photos = (ImagesViewPager) viewer.findViewById(R.id.photos_viewpager);
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals(intent.getIntExtra("position", -1), photos.getCurrentItem());
        // The title counts from 1 over the total, so position 0 of 2 pages gives "1/2".
        assertEquals((photos.getCurrentItem() + 1) + "/2", viewer.getSupportActionBar().getTitle().toString());
        // Pages are shown as zoomable PhotoView children.
        assertTrue(photos.getChildAt(0) instanceof PhotoView);
    }
}
