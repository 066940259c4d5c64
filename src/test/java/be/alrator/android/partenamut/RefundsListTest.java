/*
 * Opens the refunds list in MyAccountActivity and checks the request it sends, the rows it draws,
 * and the paging that runs once the last row is shown. It reads the server's request log to do so.
 * The @Before method notes how many requests the log already holds, so refundRequests and
 * requestsTo count only this test's calls. Position 0 of the adapter is the header, so references
 * start at 1. Server data that a test changes is restored in finally once the list has loaded.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import be.alrator.android.partenamut.activities.MyAccountActivity;
import be.alrator.android.partenamut.adapters.RefundsRecyclerAdapter;
import be.alrator.android.partenamut.util.PASharedPrefs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

import standin.BackendServer;

/**
 * The family's refunds in "my account": paged list, rows and their look-ups, empty and failed
 * answers.
 */
public class RefundsListTest extends AppTestCase {

    private MyAccountActivity activity;
    private RecyclerView list;
    private int start;

    @Before
    public void noRequestYet() {
        // Requests logged before this point, such as those of the login, are left out of every
        // count.
        start = server.requests().size();
    }

    private void openRefunds() {
        activity = open(MyAccountActivity.class, tapInAccountMenu(R.id.myaccount_refunds_button));
        list = (RecyclerView) activity.findViewById(R.id.fragment_refund_liste);
        waitFor(() -> activity.findViewById(R.id.fragment_refund_loading).getVisibility() == View.GONE);
    }

    private String row(int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return shownText(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private List<String> references() {
        List<String> references = new ArrayList<>();
        RefundsRecyclerAdapter adapter = (RefundsRecyclerAdapter) list.getAdapter();
        for (int i = 1; i < adapter.getItemCount(); i++) {
            references.add(adapter.getItem(i).getReceiptId());
        }
        return references;
    }

    private List<String> refundRequests() {
        List<String> found = new ArrayList<>();
        for (BackendServer.Recorded request : requestsSince(start)) {
            // Keeps only the refunds calls, giving their query strings in the order they were
            // sent.
            if (request.path.endsWith("/refundingsdata/refunds")) {
                found.add(request.query);
            }
        }
        return found;
    }

    private int requestsTo(String path) {
        int count = 0;
        for (BackendServer.Recorded request : requestsSince(start)) {
            count += request.path.endsWith(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theFamilysRefundsOfThreeMonthsComeNewestFirstSevenAPageWithTheirRefunder() {
        openRefunds();

        LocalDate today = LocalDate.now(ZoneId.of("Europe/Brussels"));
        // A single request for the three persons, from three months ago until today, page 1 of 7
        // items, with both accounting status codes.
        assertEquals(Arrays.asList("personRefIDs=100284511;100284513;100284512&from=" + today.minusMonths(3) + "&until=" + today
                + "&page=1&size=7&accountingStatusCodes=8;9"), refundRequests());
        assertEquals(Arrays.asList("R526-0248711", "R526-0248902", "R526-0249355", "R526-0249810", "R526-0250126", "R526-0250644", "R526-0251017"),
                references());
        // The date badge is day and month in English, upper-cased. For example, the 5th of March
        // gives "05|MAR".
        String day = today.minusDays(3).format(DateTimeFormatter.ofPattern("dd|MMM", Locale.ENGLISH)).toUpperCase(Locale.ENGLISH);
        assertEquals("[My refunds|Sorted by date][" + day + "][Care by Dr Sophie Vandenberghe|for Marc Dubois][25.00 €]", row(0) + row(1));
        assertTrue(row(3), row(3).contains("[Dentalia Plus|for Marc Dubois][20.00 €]"));
        assertTrue(row(4), row(4).contains("[Hospitalia|for Marc Dubois][400.00 €]"));
        assertTrue(row(6), row(6).contains("[Avantages complémentaires (Intervention dans l'affiliation à un club sportif)|for Emma Dubois]"));
        assertTrue(row(7), row(7).contains("[" + app.getString(R.string.refunds_insurance_zorgverzekering) + "|for Marc Dubois]"));
        // The last row asked for page 2: let it land before the next test.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void theEndOfTheListLoadsTheNextPageUntilOneIsEmptyAndEachLookUpIsAskedOnce() {
        openRefunds();

        // Showing row 7, the last of page 1, asks for page 2. Its three refunds bring the count to
        // 11 with the header.
        row(7);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(Arrays.asList("R526-0251530", "R526-0252288", "R526-0252940"), references().subList(7, 10));
        assertTrue(row(8), row(8).contains("[Care by Dr Sophie Vandenberghe|for Anne Lambert][25.00 €]"));
        // Row 10 is again the last row, so page 3 is asked for. It comes back empty, so the
        // load-more view hides and no row is added.
        row(10);
        waitFor(() -> refundRequests().size() == 3 && activity.findViewById(R.id.loadMoreLayout).getVisibility() == View.GONE);
        // Scrolling away and back to row 10 shows that the empty page stopped the paging: there is
        // no fourth request.
        list.scrollBy(0, -50);
        row(10);

        assertEquals(View.GONE, activity.findViewById(R.id.loadMoreLayout).getVisibility());
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(3, refundRequests().size());
        assertTrue(refundRequests().get(2).contains("&page=3&"));
        // Each care provider and insurance look-up is asked for once, even when several rows share
        // it.
        assertEquals(1, requestsTo("/careProviders/10412345001"));
        assertEquals(1, requestsTo("/insuranceSummary/INS-0420051"));
        assertEquals(2, requestsTo("/persons/100284512")); // one at login
    }

    @Test
    public void withoutRefundsTheEmptyViewShows() {
        ObjectNode data = server.data();
        JsonNode refunds = data.get("refunds");
        synchronized (data) {
            // The refunds become an empty array while the list loads. finally puts the old array
            // back.
            data.putArray("refunds");
        }
        try {
            openRefunds();
        } finally {
            synchronized (data) {
                data.set("refunds", refunds);
            }
        }

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_refund_empty).getVisibility());
    }

    @Test
    public void aFailedCallShowsTheEmptyView() {
        android.content.Intent refunds = tapInAccountMenu(R.id.myaccount_refunds_button);
        // The expired token is set after the intent is built from the account menu, so the refunds
        // call made on opening is refused. A failed call must end in the same empty view as an
        // empty answer.
        PASharedPrefs.getInstance().setAccessToken("expired");
        activity = open(MyAccountActivity.class, refunds);
        waitFor(() -> activity.findViewById(R.id.fragment_refund_loading).getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_refund_empty).getVisibility());
    }
}
