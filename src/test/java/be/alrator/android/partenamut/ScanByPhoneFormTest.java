/*
 * Walks the form step for each form variant (transport, care rows, provider number plus care rows)
 * and checks what reaches the declaration in ScanByPhoneHelper and the PADATE table. Each test
 * reaches the form for a type and member through ScanTestCase helpers, fills fields found by their
 * hint strings and presses next. A valid form moves to step 3 and an invalid one shows an error
 * and stays on step 2. The transport form also waits for the backend server's distance request,
 * whose query and answer the tests read back.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import be.alrator.android.partenamut.domain.models.PADeclaration;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.BackendServer;

/**
 * The form step, by the type's screen: transport, care rows, provider and care rows.
 */
public class ScanByPhoneFormTest extends ScanTestCase {

    /**
     * Index 0 is the departure address and index 1 the destination, as the error messages in the
     * missing-fields test show.
     */
    private void address(View form, int which, String street, String postCode) {
        fields(form, R.string.scan_forms_street).get(which).setText(street);
        fields(form, R.string.scan_forms_post_code).get(which).setText(postCode);
    }

    private PADeclaration declaration() {
        return ScanByPhoneHelper.getInstance().getDeclaration();
    }

    /**
     * Reads the newest request the server recorded; with none recorded, get(-1) throws.
     */
    private BackendServer.Recorded lastRequest() {
        List<BackendServer.Recorded> requests = server.requests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void theTransportFormTakesReasonDateAddressesAndTheServersDistance() {
        openWizard();
        View form = toForm(TRANSPORT, "Marc Dubois");
        ((Spinner) form.findViewById(R.id.forms_spinner_reason)).setSelection(2);
        pickDate(fields(form, R.string.travel_hint_date).get(0), 3);
        address(form, 0, "Rue Haute 12", "1000");
        address(form, 1, "Naamsestraat 22", "3000");

        // The click starts the distance request; the declaration's distance stays null until the
        // server answers, which the wait polls for, and idleFor lets the page change finish.
        form.findViewById(R.id.forms_next_button).performClick();
        waitFor(() -> declaration().getDistance() != null);
        idleFor(1500);

        assertEquals(3, currentStep());
        assertEquals("Consultation", declaration().getReason());
        assertEquals("Rue Haute 12", declaration().getFromStreet());
        assertEquals("3000", declaration().getToPostCode());
        // The distance is checked only by its shape, digits, a comma, one digit and " km", such as
        // "12,3 km", since the value comes from the server.
        assertTrue(declaration().getDistance(), declaration().getDistance().matches("\\d+,\\d km"));
        // The query joins street and post code with ", " and ends each address with a space, so it
        // is compared exactly as the app builds it.
        assertEquals("from=Rue Haute 12, 1000 &to=Naamsestraat 22, 3000 ", lastRequest().query);
    }

    @Test
    public void aDistanceTheServerCannotGiveKeepsTheTransportForm() {
        openWizard();
        View form = toForm(TRANSPORT, "Marc Dubois");
        ((Spinner) form.findViewById(R.id.forms_spinner_reason)).setSelection(0);
        pickDate(fields(form, R.string.travel_hint_date).get(0), 3);
        address(form, 0, "Rue Haute 12", "1000");
        address(form, 1, "Nowhere 1", "9999");

        form.findViewById(R.id.forms_next_button).performClick();
        // This waits on the request path rather than on the distance, because a failed lookup
        // leaves the distance null.
        waitFor(() -> lastRequest().path.endsWith("/distance"));
        idleFor(1500);

        // The form stays on step 2 and no distance is stored.
        assertEquals(2, currentStep());
        assertNull(declaration().getDistance());
    }

    @Test
    public void careRowsAddUpAndAreStoredWithTheirAmounts() {
        openWizard();
        View form = toForm(PSY, "Anne Lambert");
        // fillCare fills the first row with a date 20 days back and the amount "10,5", as the
        // review test's daysAgo(20) shows.
        fillCare(form, 20, "10,5");
        // Adding a row creates a second date and amount pair, so index 1 of each field list is the
        // new row.
        form.findViewById(R.id.form_add_amount_button).performClick();
        pickDate(fields(form, R.string.scan_forms_date).get(1), 5);
        fields(form, R.string.scan_forms_amount).get(1).setText("4");

        // The total sums rows written with comma or dot: 10.5 + 4 = 14.50, shown with two decimals
        // and the euro sign.
        assertEquals("14.50 €", ((TextView) form.findViewById(R.id.form_total_amount)).getText().toString());
        // A lone separator, the start of ",5", is no amount yet.
        fields(form, R.string.scan_forms_amount).get(1).setText(",");
        // With only a separator in the second row, the total shows the first row alone.
        assertEquals("10.50 €", ((TextView) form.findViewById(R.id.form_total_amount)).getText().toString());
        fields(form, R.string.scan_forms_amount).get(1).setText("4");
        formNext(form);

        assertEquals(3, currentStep());
        // The declaration's amount is the same sum as the displayed total.
        assertEquals(14.5, declaration().getAmount(), 0);
        List<Double> stored = new ArrayList<>();
        // A raw query reads the stored amounts in insert order by _id, apart from any DAO cache.
        try (Cursor rows = Partenamut.daoSession.getDatabase().rawQuery(
                "SELECT AMOUNT FROM PADATE WHERE DECLARATION_ID = ? ORDER BY _id", new String[] {String.valueOf(declaration().getId())})) {
            while (rows.moveToNext()) {
                stored.add(rows.getDouble(0));
            }
        }
        // Two rows in order of entry, the comma amount stored as 10.5.
        assertEquals(List.of(10.5, 4.0), stored);
    }

    @Test
    public void anotherTypeChosenByAMemberAloneGetsItsOwnForm() {
        // openWizardAlone has no member step, so the form is step 1 here instead of step 2.
        openWizardAlone();
        chooseType(TRANSPORT).findViewById(R.id.next_button).performClick();
        waitFor(() -> currentStep() == 1);
        idleFor(300);
        // Back from the transport form returns to the type list, where a different type is chosen;
        // step 1 must then hold that type's form.
        scan.onBackPressed();
        chooseType(PSY).findViewById(R.id.next_button).performClick();
        waitFor(() -> currentStep() == 1);
        idle();

        View form = step(1);
        fillCare(form, 20, "10,5");
        formNext(form);

        // Without the member step the pages after the form are one lower, so step 2 here matches
        // step 3 in the family tests.
        assertEquals(2, currentStep());
        // Nothing from the transport form carries over: the declaration has no single date, only
        // care rows.
        assertNull(declaration().getDate());
        assertEquals(10.5, declaration().getDates().get(0).getAmount(), 0);
    }

    @Test
    public void theProviderFormNeedsTheProviderNumber() {
        openWizard();
        View form = toForm(SPORT, "Emma Dubois");
        fillCare(form, 2, "30");

        // With care rows filled but no provider number, next shows the provider error and stays.
        formNext(form);
        assertEquals(scan.getString(R.string.scan_forms_error_enter_provider), errorShown());

        // The provider number is the first field of the form, before the care rows, and is stored
        // as the declaration's provider name.
        fields(form).get(0).setText("12345");
        formNext(form);

        assertEquals(3, currentStep());
        assertEquals("12345", declaration().getProviderName());
    }

    @Test
    public void aTransportFormWithMissingFieldsShowsTheErrorAndStays() {
        openWizard();
        View form = toForm(TRANSPORT, "Marc Dubois");

        // Each press shows one error, in the order reason, date, both addresses, then destination
        // or start address, so fixing one field at a time walks through them.
        formNext(form);
        assertEquals(scan.getString(R.string.scan_forms_error_select_reason), errorShown());
        ((Spinner) form.findViewById(R.id.forms_spinner_reason)).setSelection(1);
        formNext(form);
        assertEquals(scan.getString(R.string.scan_forms_error_select_date), errorShown());
        pickDate(fields(form, R.string.travel_hint_date).get(0), 1);
        formNext(form);
        // With neither address filled, one error asks for both.
        assertEquals(scan.getString(R.string.scan_forms_error_enter_addresses), errorShown());
        address(form, 0, "Rue Haute 12", "1000");
        formNext(form);
        assertEquals(scan.getString(R.string.scan_forms_error_enter_destination_address), errorShown());
        // The departure address is emptied again so only the destination is filled, which reaches
        // the start-address error.
        address(form, 0, "", "");
        address(form, 1, "Naamsestraat 22", "3000");
        formNext(form);
        assertEquals(scan.getString(R.string.scan_forms_error_enter_start_address), errorShown());

        assertEquals(2, currentStep());
    }

    @Test
    public void aCareRowWithMissingFieldsShowsTheErrorAndStays() {
        openWizard();
        View form = toForm(PSY, "Anne Lambert");

        // An empty row gives one error for both fields; a row missing only one field gets that
        // field's own error.
        formNext(form);
        assertEquals(scan.getString(R.string.scan_forms_error_enter_date_and_amount), errorShown());
        fields(form, R.string.scan_forms_amount).get(0).setText("12");
        formNext(form);
        assertEquals(scan.getString(R.string.scan_forms_error_select_date), errorShown());
        fields(form, R.string.scan_forms_amount).get(0).setText("");
        pickDate(fields(form, R.string.scan_forms_date).get(0), 1);
        formNext(form);
        assertEquals(scan.getString(R.string.scan_forms_error_enter_amount), errorShown());

        assertEquals(2, currentStep());
    }
}
