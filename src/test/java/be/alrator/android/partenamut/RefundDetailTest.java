/*
 * Opens the refunds list in MyAccountActivity through a Robolectric ActivityController, taps a row
 * to show its detail over the list, and reads the detail's rows as bracketed text. Some tests edit
 * a refund in the server's data under its lock before opening the list. They restore it in finally
 * once the list has loaded, so other tests see the data unchanged. The controller is kept so a
 * test can take the activity through pause, save, stop and destroy, then rebuild it from a state
 * that has been through a Parcel, as the system does.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import be.alrator.android.partenamut.activities.MyAccountActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * A refund's detail, opened over the list by tapping its row.
 */
public class RefundDetailTest extends AppTestCase {

    /**
     * Set by openRefunds; rebuiltFromParcel replaces both the controller and the activity with new
     * ones.
     */
    private ActivityController<MyAccountActivity> controller;
    private MyAccountActivity activity;

    private void openRefunds() {
        // buildActivity with setup() is used instead of open, so the controller stays at hand for
        // the lifecycle steps.
        controller = Robolectric.buildActivity(MyAccountActivity.class, tapInAccountMenu(R.id.myaccount_refunds_button)).setup();
        activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.fragment_refund_loading).getVisibility() == View.GONE);
    }

    /**
     * The list scrolls to the row and idles first, because findViewHolderForAdapterPosition only
     * finds rows that are laid out. The detail list is looked up after the click has been
     * processed, so it is the new view.
     */
    private RecyclerView tapRow(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_refund_liste);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /**
     * Uses the same scroll, idle and read steps as tapRow, on the detail's own list.
     */
    private static String row(RecyclerView detail, int position) {
        detail.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return shownText(detail.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Dates are counted back from today in the Brussels zone and use the detail's dd/MM/yyyy
     * format. For example, day(3) is the date three days before today.
     */
    private static String day(int daysAgo) {
        return LocalDate.now(ZoneId.of("Europe/Brussels")).minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    private static ObjectNode refund(String reference) {
        // Returns the live node, not a copy, so edits change what the server answers. An unknown
        // reference fails the test with that reference as its message.
        for (JsonNode refund : server.data().path("refunds")) {
            if (refund.path("reference").asText().equals(reference)) {
                return (ObjectNode) refund;
            }
        }
        throw new AssertionError(reference);
    }

    private static ObjectNode care(String reference, int index) {
        return (ObjectNode) refund(reference).path("dispensations").get(index);
    }

    /** The detail as the system rebuilds it from the saved state, which went through a parcel. */
    private RecyclerView rebuiltFromParcel() {
        Bundle state = new Bundle();
        // The old activity is fully destroyed before the new one is built. Writing the bundle to a
        // Parcel and reading it back forces every saved value through its Parcelable code, which
        // an in-memory Bundle would skip.
        controller.pause().saveInstanceState(state).stop().destroy();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        // Rewinds the parcel so that reading starts at the first written byte.
        parcel.setDataPosition(0);
        // The test's class loader lets the bundle find the app's Parcelable classes while it reads
        // them.
        state = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        // The old intent is passed again, so the rebuilt activity starts like the first one.
        controller = Robolectric.buildActivity(MyAccountActivity.class, activity.getIntent()).setup(state);
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void aRowOpensItsDetailOverTheListAndBackOrUpReturnsToIt() {
        openRefunds();
        RecyclerView detail = tapRow(1);

        // Three rows: the header, the refund's one care, and the totals.
        assertEquals(3, detail.getAdapter().getItemCount());
        assertEquals("[25.00 €][Refunded by Soins de santé for Marc Dubois][Reference][R526-0248711][Paid on][" + day(3)
                + "][Account][BE68539007547034][Provider][Dr Sophie Vandenberghe][Details]", row(detail, 0));
        assertEquals("[Consultation chez le médecin généraliste (101032)][Paid][30.00 €][Refunded][25.00 €][Date][" + day(9) + "]",
                row(detail, 1));
        assertEquals("[Total paid][30.00 €][Total refunded][25.00 €]", row(detail, 2));

        // Back must only remove the detail. The list stays, and the activity is not finishing.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.recyclerView));
        assertFalse(activity.isFinishing());

        tapRow(2);
        // The up button is handled, so onOptionsItemSelected returns true, and it does what back
        // does.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.recyclerView));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void caresFromSeveralProvidersOrWithNothingPaidAreMarkedPerRow() {
        ObjectNode care = care("R526-0250126", 1);
        JsonNode saved = care.deepCopy();
        synchronized (server.data()) {
            // The second care of R526-0250126 gets another provider and a paid amount of zero
            // before the list is loaded.
            care.put("provider", "10412345001").put("paid", 0.0);
        }
        try {
            openRefunds();
        } finally {
            synchronized (server.data()) {
                care.setAll((ObjectNode) saved);
            }
        }
        // Row 5 is R526-0250126, because position 0 of the list is its header.
        RecyclerView detail = tapRow(5);

        assertEquals("[42.64 €][Refunded by Soins de santé for Anne Lambert][Reference][R526-0250126][Paid on][" + day(27)
                + "][Account][BE43068244512201|" + app.getString(R.string.refunds_details_ongoing_treatment) + "][Details]", row(detail, 0));
        assertTrue(row(detail, 1), row(detail, 1).endsWith("[Provider][Thomas Lemaire, kinésithérapeute]"));
        // The care with nothing paid shows "*" in place of its paid amount.
        assertTrue(row(detail, 2), row(detail, 2).contains("[Paid][*][Refunded][21.32 €]"));
        assertTrue(row(detail, 2), row(detail, 2).endsWith("[Provider][Dr Sophie Vandenberghe]"));
        // The asterisk's footnote is added to the totals row.
        assertEquals("[Total paid][28.50 €][Total refunded][42.64 €][" + app.getString(R.string.recycler_footer_refunds_details_asterix) + "]",
                row(detail, 3));
    }

    @Test
    public void aHospitalStayShowsItsChaptersWithoutDatesAndItsStateIsKeptWhenLeavingTheApp() {
        openRefunds();
        RecyclerView detail = tapRow(4);

        assertEquals("[Séjour à l'hôpital][Paid][350.00 €][Refunded][280.00 €]", row(detail, 1));
        // Home with the footer not drawn yet: the system parcels the saved state.
        Bundle state = new Bundle();
        // The activity is stopped but not destroyed, and its state is only written to the parcel.
        // The same activity goes on, so the footer row must still draw after its state has been
        // saved.
        controller.pause().saveInstanceState(state).stop();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.recycle();
        assertEquals("[Suppléments de chambre][Paid][120.00 €][Refunded][120.00 €]", row(detail, 2));
    }

    @Test
    public void aRefundStillProcessedWithoutItsAccountYetSaysSo() {
        ObjectNode refund = refund("R526-0250126");
        JsonNode iban;
        synchronized (server.data()) {
            // The iban is removed under the lock and kept in a variable, so finally can put it
            // back.
            iban = refund.remove("iban");
        }
        try {
            openRefunds();
        } finally {
            synchronized (server.data()) {
                refund.set("iban", iban);
            }
        }
        RecyclerView detail = tapRow(5);

        // Without an iban, the account field shows the ongoing-treatment text alone.
        assertTrue(row(detail, 0), row(detail, 0).contains("[Account][" + app.getString(R.string.refunds_details_ongoing_treatment) + "]"));
    }

    @Test
    public void aDetailRebuiltFromItsParcelShowsTheSameAmountsAndInsurance() {
        openRefunds();
        // A care with a compulsory share, then one of the Flemish social protection.
        for (int position : new int[] {3, 7}) {
            RecyclerView detail = tapRow(position);
            // The first three rows are joined, so the rebuilt detail must match them in both
            // content and order.
            String shown = row(detail, 0) + row(detail, 1) + row(detail, 2);
            detail = rebuiltFromParcel();

            assertEquals(shown, row(detail, 0) + row(detail, 1) + row(detail, 2));
            // After back, the list loads again in the rebuilt activity. The test waits for that
            // before it taps the next row.
            activity.onBackPressed();
            waitFor(() -> activity.findViewById(R.id.fragment_refund_loading).getVisibility() == View.GONE);
        }
    }
}
