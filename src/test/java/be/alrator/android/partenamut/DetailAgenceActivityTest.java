/*
 * Drives the agency detail screen from start to finish. Each test searches a city on tab 1 of the
 * main pager, picks an agency or mailbox row by its name, and opens the detail activity that the
 * row click starts. The assertions then read the detail's views, the dialog it shows or the intent
 * it starts next. A Robolectric shadow replaces the geocoder's synchronous name lookup with a
 * static list that tests fill. Because every test in the class shares that list, a test that fills
 * it must empty it again.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import be.alrator.android.partenamut.domain.Agence;
import be.alrator.android.partenamut.views.HorairesView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * The agency detail, opened from the agencies tab.
 */
@Config(shadows = DetailAgenceActivityTest.GeocoderByName.class)
public class DetailAgenceActivityTest extends AppTestCase {

    /** The device's geocoder: Robolectric's own answers only the asynchronous name lookup. */
    @Implements(Geocoder.class)
    public static class GeocoderByName {
        /**
         * Static so a test can fill it before the activity runs its lookup. An empty list means
         * the lookup finds nothing, so a test that adds addresses must clear them in a finally
         * block.
         */
        static final List<Address> found = new ArrayList<>();

        /**
         * Returns the same list whatever name or limit is asked, so every lookup in a test yields
         * exactly the addresses that test added.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return found;
        }
    }

    /** Searches the city, shows agencies or mailboxes, taps the row of that name and opens what it starts. */
    private DetailAgenceActivity openDetail(String city, boolean mailboxes, String name) {
        // The intent's second argument selects tab 1, the page that holds the agency search.
        MainPagerActivity main = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 1));
        View page = page(main, 1).getView();
        AutoCompleteTextView field = page.findViewById(R.id.membre_autocomplete);
        field.setText(city);
        // Waits for suggestions matching this city, not just any suggestions, so entries from an
        // earlier query are not picked; the first entry must contain the typed text.
        waitFor(() -> field.getAdapter().getCount() > 0 && field.getAdapter().getItem(0).toString().contains(city));
        // Calls the listener directly with position 0 and null views, which chooses the first
        // suggestion without showing a popup.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        final ListView list = page.findViewById(R.id.activity_agences_liste);
        // The agency list fills only after the pick, so reading it earlier would find no rows.
        waitFor(() -> list.getAdapter().getCount() > 0);
        if (mailboxes) {
            // Switches the list to mailboxes before the search by name below.
            page.findViewById(R.id.radio_bl).performClick();
        }
        // Every row whose name equals the given one is clicked, so the name must match a row
        // exactly, including accents.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Agence) list.getAdapter().getItem(i)).getNom().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        // The row click starts the detail from the main activity, so the intent is taken from the
        // main activity's shadow and opened as a new activity.
        return open(DetailAgenceActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private String text(DetailAgenceActivity activity, int id) {
        // Trims surrounding whitespace so that comparisons ignore padding in the shown text.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void theDetailShowsTheAgencyItsHoursAndHowToReachIt() {
        DetailAgenceActivity detail = openDetail("Brux", false, "Agence Bruxelles Centre");

        assertEquals("Agence Bruxelles Centre", text(detail, R.id.tv_agence_detail_label_nom));
        assertEquals("Boulevard Anspach 145, 1000 Bruxelles", text(detail, R.id.tv_agence_detail_adresse2));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.agence_details_partenamut_textview).getVisibility());
        assertTrue(text(detail, R.id.bCallAgence).contains("02 915 15 00"));
        assertEquals(View.GONE, detail.findViewById(R.id.agency_appointment_button).getVisibility());
        // The hours grid is added as the last child of the root layout; an agency with hours is
        // recognised by finding it there.
        ViewGroup root = detail.findViewById(R.id.rootLinearLayout);
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof HorairesView);
    }

    /**
     * Native graphics mode is needed because only that mode rasterises drawing into real bitmap
     * pixels for the samples below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHoursGridColoursOpenAndAppointmentSlotsPerDay() {
        DetailAgenceActivity detail = openDetail("Brux", false, "Agence Bruxelles Centre");
        ViewGroup root = detail.findViewById(R.id.rootLinearLayout);
        View grid = root.getChildAt(root.getChildCount() - 1);
        // Measures at an exact width of 520 px with an unbounded height, so the grid chooses its
        // own height. It is then laid out and drawn into a bitmap of that size, whose pixels are
        // sampled below.
        grid.measure(View.MeasureSpec.makeMeasureSpec(520, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 520, grid.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(520, grid.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));

        // Mon-Fri 9:00-12:30 open, Tue 13:30-18:00 and Thu 13:30-16:30 by appointment.
        assertEquals(HorairesView.COLOR_OPEN, pixel(bitmap, "Mon", "10:30"));
        assertEquals(HorairesView.COLOR_OPEN, pixel(bitmap, "Fri", "12:15"));
        assertEquals(HorairesView.COLOR_CLOSED, pixel(bitmap, "Mon", "15:30"));
        assertEquals(HorairesView.COLOR_APPOINTMENT, pixel(bitmap, "Tue", "17:30"));
        assertEquals(HorairesView.COLOR_APPOINTMENT, pixel(bitmap, "Thu", "14:30"));
        assertEquals(HorairesView.COLOR_CLOSED, pixel(bitmap, "Thu", "17:30"));
        assertEquals(HorairesView.COLOR_CLOSED, pixel(bitmap, "Sat", "10:30"));
    }

    /** The grid's cell for a day row and a time: 40 dp of day labels, then 12 hours from 8 to 20. */
    private int pixel(Bitmap grid, String day, String time) {
        // The row index is the day's position in the agency_schedules array, so the day names
        // passed in must match its entries exactly.
        int row = Arrays.asList(app.getResources().getStringArray(R.array.agency_schedules)).indexOf(day);
        // For the 520 px bitmap this gives (520 - 40) / 12 = 40 px per hour. The division is done
        // on ints, so the result is exact only when the width minus 40 is a multiple of 12.
        float cell = (grid.getWidth() - 40) / 12;
        // Converts "h:mm" into hours past 8:00; for example, "10:30" gives 2 + 30/60 = 2.5.
        float hours = Integer.parseInt(time.split(":")[0]) - 8 + Integer.parseInt(time.split(":")[1]) / 60f;
        // Traced for 10:30 with a cell of 40: x = 34 + 2.5 * 40 = 134. Rows are 40 * 1.1 + 5 = 49
        // px apart, so y = 27 + 49 * row + 20, that is 47 + 49 * row.
        return grid.getPixel((int) (40 - 6 + hours * cell), (int) (12 + 15 + row * (cell * 1.1f + 5) + cell / 2));
    }

    @Test
    public void callingAsksForConfirmationFirst() {
        // Calling needs CALL_PHONE, so it is granted before the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        DetailAgenceActivity detail = openDetail("Nam", false, "Agence Namur");

        detail.findViewById(R.id.bCallAgence).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().contains("081 25 40 00"));
        // Merely showing the dialog dials nothing; no activity has been started yet.
        assertNull(shadowOf(detail).getNextStartedActivity());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled URI holds the displayed number with its spaces removed.
        assertEquals("tel:081254000", call.getDataString());
    }

    @Test
    public void theItineraryAndDistanceComeFromTheGeocodedAddress() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.4687);
        here.setLongitude(4.8621);
        // Sets the last known fix, which lies close to the geocoded address set just below.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.FRANCE);
        address.setLatitude(50.4655);
        address.setLongitude(4.8665);
        // The agency's address geocodes to these coordinates, because the shadow returns this list
        // for any name.
        GeocoderByName.found.add(address);
        try {
            final DetailAgenceActivity detail = openDetail("Nam", false, "Agence Namur");
            // The distance label is filled after the screen opens, so the test waits for its unit
            // before asserting.
            waitFor(() -> text(detail, R.id.agency_intinerary_button).contains("km"));

            // Worked distance: the latitudes differ by 0.0032°, about 0.36 km, and the longitudes
            // by 0.0044°, about 0.31 km at this latitude. Together that is about 0.47 km, shown
            // rounded to one decimal as 0.5.
            assertTrue(text(detail, R.id.agency_intinerary_button).endsWith("0.5 km"));
            detail.findViewById(R.id.agency_intinerary_button).performClick();
            // The itinerary opens a geo URI that queries the geocoded coordinates, not the
            // device's own position.
            assertEquals("geo:0,0?q=50.4655,4.8665", shadowOf(detail).getNextStartedActivity().getDataString());
        } finally {
            // Emptied even when an assertion fails, because the list is static and would otherwise
            // leak into later tests.
            GeocoderByName.found.clear();
        }
    }

    @Test
    public void withGpsOffTheDistanceSaysLocationIsOff() {
        // Only the GPS provider is switched off; nothing else about location is changed.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DetailAgenceActivity detail = openDetail("Nam", false, "Agence Namur");

        assertTrue(text(detail, R.id.agency_intinerary_button).endsWith(app.getString(R.string.agencies_localisation_disabled_placeholder)));
        detail.findViewById(R.id.agency_intinerary_button).performClick();
        // With location off, tapping the itinerary button starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void anOfficeOfAnotherFundOffersAnAppointment() {
        DetailAgenceActivity detail = openDetail("Anderl", false, "Agence Anderlecht");

        // An office of another fund hides the fund label and offers an appointment button instead.
        assertEquals(View.GONE, detail.findViewById(R.id.agence_details_partenamut_textview).getVisibility());
        detail.findViewById(R.id.agency_appointment_button).performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The appointment page receives the app's language, English here, as its last query
        // parameter.
        assertTrue(browser.getDataString().endsWith("language=en"));
    }

    @Test
    public void aMailboxShowsItsMessageAndNeitherHoursNorCall() {
        // Passing true switches the list to mailboxes before the row is picked by its name.
        DetailAgenceActivity detail = openDetail("Brux", true, "Bo\u00eete aux lettres Bruxelles Midi");

        assertEquals(View.VISIBLE, detail.findViewById(R.id.agence_Details_message).getVisibility());
        assertEquals("Lev\u00e9e du courrier \u00e0 16h.", text(detail, R.id.agence_Details_message));
        assertEquals(View.GONE, detail.findViewById(R.id.bCallAgence).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.agency_appointment_button).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_agence_detail_nom).getVisibility());
        ViewGroup root = detail.findViewById(R.id.rootLinearLayout);
        // A mailbox gets no hours grid as the last child.
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof HorairesView);
    }
}
