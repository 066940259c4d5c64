/*
 * Tests the agencies tab, page 1 of MainPagerActivity, against the recorded test server. It covers
 * city search through autocomplete suggestions, the agencies/mailboxes radios, the no-result
 * suggestion, a server error, and near-me searches driven by the shadow LocationManager.
 * openAgencies sets activity and page, which list, rows, type and search read, so it runs before
 * them; tests that rebuild the view reassign page. Results arrive asynchronously, so each step
 * waits on the list adapter or the request list. lastSearch turns the newest agencies request into
 * the string compared with the expected URL.
 */
package be.alrator.android.partenamut.fragments.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import be.alrator.android.partenamut.AppTestCase;
import be.alrator.android.partenamut.MainPagerActivity;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.Agence;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.BackendServer;

/**
 * The agencies tab: search by city, near me, the agency / mailbox choice.
 */
public class AgencesFragmentTest extends AppTestCase {

    /**
     * Both location permissions in the order the tab must request them, since the permission test
     * compares the whole array.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private MainPagerActivity activity;
    private View page;

    private void openAgencies() {
        activity = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 1));
        // Two seconds of main-looper time let the pager build the tab and run its delayed start
        // work before the view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page = page(activity, 1).getView();
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private ListView list() {
        return page.findViewById(R.id.activity_agences_liste);
    }

    /** Each row as "type label: locality - address". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with a null convert view inflates a fresh row, so rows reads bound text even
            // for rows not on screen.
            View row = adapter.getView(i, null, list());
            rows.add(((TextView) row.findViewById(R.id.tv_intitule_agence_title)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tv_intitule_agence_nom)).getText());
        }
        return rows;
    }

    /** Types in the search field and waits for the suggestions of that text. */
    private AutoCompleteTextView type(final String text) {
        final AutoCompleteTextView field = page.findViewById(R.id.membre_autocomplete);
        field.setText(text);
        final String noResult = app.getString(R.string.agencies_suggestions_no_result);
        // The wait ends only when the first suggestion contains the typed text or is the no-result
        // row, so suggestions left from an earlier text are not taken for this one.
        waitFor(() -> field.getAdapter().getCount() > 0
                && (field.getAdapter().getItem(0).toString().contains(text) || field.getAdapter().getItem(0).toString().contains(noResult)));
        return field;
    }

    /** Types in the search field and picks the first suggestion. */
    private void search(String text) {
        // The listener gets position 0 with a null parent and view, so only the position carries
        // the choice.
        type(text).getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private void setLastKnownLocation(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The location is set on the GPS provider, where the near-me tests expect the tab to read
        // it.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private String suggestion(AutoCompleteTextView field, int position) {
        // Each suggestion row is a TextView; list() serves only as a parent for getView.
        return ((TextView) field.getAdapter().getView(position, null, list())).getText().toString();
    }

    /** The last agencies search the server received. */
    private String lastSearch() {
        // The newest matching request wins, and the result is null if the agencies endpoint was
        // never called. Its toString gives the method, path and query, as the assertions compare.
        String last = null;
        for (BackendServer.Recorded request : server.requests()) {
            if (request.path.startsWith("/agenciesandmailboxes/")) {
                last = request.toString();
            }
        }
        return last;
    }

    @Test
    public void pickingASuggestedCityListsItsAgencies() {
        openAgencies();
        AutoCompleteTextView field = type("Nam");
        // Postcode and city appear as 5000 - Namur, and picking them sends p=5000 and c=Namur.
        assertEquals("5000 - Namur", suggestion(field, 0));

        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> list().getAdapter().getCount() > 0);

        assertEquals("GET /agenciesandmailboxes/CityV2?c=Namur&p=5000&l=en", lastSearch());
        // After a city search the agencies radio is the checked one.
        assertTrue(((RadioButton) page.findViewById(R.id.radio_agences)).isChecked());
        assertEquals(List.of("Fund office: Namur - Rue de Fer 32"), rows());
    }

    @Test
    public void theRadiosShowAgenciesOrMailboxes() {
        openAgencies();
        search("Brux");
        waitFor(() -> list().getAdapter().getCount() > 0);

        page.findViewById(R.id.radio_bl).performClick();
        // The search results stay the same and only the filter changes: mailboxes show the
        // Letterbox row, agencies the Fund office row.
        assertEquals(List.of("Letterbox: Bruxelles - Rue du Midi 112"), rows());

        page.findViewById(R.id.radio_agences).performClick();
        assertEquals(List.of("Fund office: Bruxelles - Boulevard Anspach 145"), rows());
    }

    @Test
    public void anUnknownCityShowsANoResultRowThatCannotBePicked() {
        openAgencies();
        AutoCompleteTextView field = type("Xyz");

        assertEquals(1, field.getAdapter().getCount());
        assertEquals(app.getString(R.string.agencies_suggestions_no_result), suggestion(field, 0));
        // isEnabled false on row 0 makes the no-result row impossible to pick.
        assertFalse(((ListAdapter) field.getAdapter()).isEnabled(0));
    }

    @Test
    public void aServerErrorClearsTheListAndShowsTheEmptyView() {
        openAgencies();
        search("Ixe");
        waitFor(() -> list().getAdapter().getCount() > 0);
        // Entry 6 of the server's agencies data, held as liege, gets a single string in its slots,
        // so the following search fails on the server side.
        ObjectNode liege = (ObjectNode) server.data().path("agencies").get(6);
        ArrayNode slots = (ArrayNode) liege.get("slots");
        // Edits hold the lock of server.data() because the server's thread may read the data at
        // the same time.
        synchronized (server.data()) {
            liege.putArray("slots").add("unreadable");
        }
        // The finally block restores the original slots even if the wait fails.
        try {
            search("Li\u00e8");
            // The Ixelles rows shown first mean the list count must drop to 0, which proves the
            // error cleared the list.
            waitFor(() -> list().getAdapter().getCount() == 0);
        } finally {
            synchronized (server.data()) {
                liege.set("slots", slots);
            }
        }

        assertEquals("GET /agenciesandmailboxes/CityV2?c=Li\u00e8ge&p=4000&l=en", lastSearch());
        // The tab layout stays visible and the empty view is shown instead of the list.
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_agences_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_agences_empty).getVisibility());
    }

    @Test
    public void nearMeListsTheNearestAgenciesFirst() {
        shadowOf(app).grantPermissions(LOCATION);
        // The permissions and location are set before opening so that the tab's first search
        // already uses them.
        setLastKnownLocation(50.8274, 4.3722);

        openAgencies();
        waitFor(() -> list().getAdapter().getCount() > 0);

        // The coordinates reach the query with the same four decimals as set.
        assertEquals("GET /agenciesandmailboxes/GpsV2?lat=50.8274&long=4.3722&l=en", lastSearch());
        assertEquals(List.of("Fund office: Ixelles - Chauss\u00e9e d'Ixelles 210", "Fund office: Bruxelles - Boulevard Anspach 145",
                "Office: Anderlecht - Rue Wayez 98"), rows().subList(0, 3));
        // The first row is the nearest, at a distance of 0.53 within 0.01.
        assertEquals(0.53f, ((Agence) list().getAdapter().getItem(0)).getDistance(), 0.01f);
    }

    @Test
    public void withoutPermissionTheAppAsksForItAndSearchesOnceGranted() {
        setLastKnownLocation(50.4674, 4.8718);
        openAgencies();

        // Nothing was granted, so opening must request both permissions. The request code is read
        // back to answer that same request.
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(app).grantPermissions(LOCATION);
        // The shadow is granted first, and then the result is delivered as the system would on
        // approval; the search must follow from that callback.
        activity.onRequestPermissionsResult(requestCode, LOCATION, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> list().getAdapter().getCount() > 0);

        assertEquals("GET /agenciesandmailboxes/GpsV2?lat=50.4674&long=4.8718&l=en", lastSearch());
        assertEquals("Fund office: Namur - Rue de Fer 32", rows().get(0));
    }

    @Test
    public void switchingGpsOnLaterSearchesNearMe() {
        shadowOf(app).grantPermissions(LOCATION);
        // With GPS off at start, the tab shows the disabled placeholder.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openAgencies();
        assertEquals(View.VISIBLE, page.findViewById(R.id.agences_localisation_disabled_textview_placeholder).getVisibility());

        setLastKnownLocation(51.0543, 3.7174);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Enabling the provider and idling let the tab react to the change and start the near-me
        // search without a reopen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list().getAdapter().getCount() > 0);

        assertEquals("GET /agenciesandmailboxes/GpsV2?lat=51.0543&long=3.7174&l=en", lastSearch());
        assertEquals("Fund office: Gent - Kouter 25", rows().get(0));
        // The placeholder hides once a location search has run.
        assertEquals(View.GONE, page.findViewById(R.id.agences_localisation_disabled_textview_placeholder).getVisibility());
    }

    @Test
    public void switchingGpsOnInTheSettingsSearchesNearMeOnReturn() {
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The controller is kept so the activity can go through pause, stop, restart and resume,
        // as when leaving for the system settings.
        ActivityController<MainPagerActivity> controller = Robolectric.buildActivity(MainPagerActivity.class, MainPagerActivity.newIntent(app, 1)).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page = page(activity, 1).getView();
        page.findViewById(R.id.agences_localisation_disabled_textview_placeholder).performClick();
        // Tapping the placeholder opens the location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The activity is stopped while GPS is switched on, so only the return path can start the
        // search.
        controller.pause().stop();

        setLastKnownLocation(51.0543, 3.7174);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Restart and resume play the return from the settings screen.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list().getAdapter().getCount() > 0);

        assertEquals("GET /agenciesandmailboxes/GpsV2?lat=51.0543&long=3.7174&l=en", lastSearch());
        assertEquals("Fund office: Gent - Kouter 25", rows().get(0));
    }

    @Test
    public void aViewMadeAgainWhileTheLocationClientConnectsSearchesNearMe() {
        shadowOf(app).grantPermissions(LOCATION);
        setLastKnownLocation(50.4674, 4.8718);
        openAgencies();
        waitFor(() -> list().getAdapter().getCount() > 0);
        Fragment agencies = page(activity, 1);
        FragmentManager manager = agencies.getFragmentManager();
        // Detaching destroys the tab's view while the fragment itself stays.
        manager.beginTransaction().detach(agencies).commitNow();
        // The count is taken after the first search so the wait below needs a new request, not the
        // earlier rows.
        int searches = server.requests().size();

        // The pager makes the tab primary again (the client starts connecting), then its view comes back.
        agencies.setMenuVisibility(true);
        // commitNow rebuilds the view at once, and page is read again because the old view is
        // gone.
        manager.beginTransaction().attach(agencies).commitNow();
        page = agencies.getView();
        waitFor(() -> server.requests().size() > searches && list().getAdapter().getCount() > 0);

        assertEquals("GET /agenciesandmailboxes/GpsV2?lat=50.4674&long=4.8718&l=en", lastSearch());
        assertEquals("Fund office: Namur - Rue de Fer 32", rows().get(0));
    }
}
