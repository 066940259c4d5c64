/*
 * Drives MainPagerActivity through its bottom-bar buttons and checks, for each tab, the pager
 * position, the position kept in PartenamutParams, the action bar title and both bar colours. It
 * then checks when the logout menu item shows and which tab reacts to the GPS provider being
 * switched. After each click the main looper is idled, so work the activity posts has run before
 * the asserts. The four arrays in the first test are indexed by pager position, so their order
 * must follow the tabs' order.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;

import be.alrator.android.partenamut.events.LocationProviderChangedEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/**
 * The main tabs: each page sets its title and colours, the bottom menu moves between them, the
 * logout item and the GPS listening of the agencies page.
 */
public class MainTabsTest extends AppTestCase {

    @Test
    public void theBottomMenuMovesBetweenTabsWithTheirTitleAndColours() throws Exception {
        // Opening straight on position 2 checks that the intent's start tab is honoured before any
        // button is clicked.
        MainPagerActivity activity = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 2));
        assertEquals(2, activity.getViewPager().getCurrentItem());
        assertEquals(app.getString(R.string.title_actionbar_contact), activity.getSupportActionBar().getTitle());

        int[] buttons = {R.id.mymut_button, R.id.agences_button, R.id.contact_button, R.id.urgences_button};
        int[] titles = {R.string.title_actionbar_home, R.string.activity_main_label_agence, R.string.title_actionbar_contact, R.string.activity_main_label_urgence};
        int[] colours = {R.color.color_guichet, R.color.color_agences, R.color.color_contact, R.color.color_urgences};
        int[] darker = {R.color.color_guichet_darker, R.color.color_agences_darker, R.color.color_contact_darker, R.color.color_urgences_darker};
        // The order 3, 1, 0, 2 starts away from the opening tab, so every click is a real change,
        // and the last click lands back on it.
        for (int tab : new int[] {3, 1, 0, 2}) {
            activity.findViewById(buttons[tab]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, activity.getViewPager().getCurrentItem());
            // The click must also record the new position in the shared params object, not only
            // move the pager.
            assertEquals(tab, PartenamutParams.getOmnimutParams().getPagerposition());
            assertEquals(app.getString(titles[tab]), activity.getSupportActionBar().getTitle());
            assertEquals(ContextCompat.getColor(app, colours[tab]), actionBarColour(activity));
            // The status bar takes the darker shade of the same tab, e.g. color_agences_darker for
            // tab 1.
            assertEquals(ContextCompat.getColor(app, darker[tab]), activity.getWindow().getStatusBarColor());
        }
    }

    /**
     * The action bar's colour is only held as its container's background drawable, so the private
     * mBackground field is read by reflection. A renamed field fails with NoSuchFieldException,
     * and a drawable other than ColorDrawable fails the cast.
     */
    private int actionBarColour(MainPagerActivity activity) throws Exception {
        View bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        Field background = bar.getClass().getDeclaredField("mBackground");
        background.setAccessible(true);
        return ((ColorDrawable) background.get(bar)).getColor();
    }

    /**
     * A new menu is built on every call, so the answer follows the activity's current page and
     * login state. It is true only when onCreateOptionsMenu accepts the menu and the menu then
     * holds the logout item.
     */
    private boolean showsLogout(MainPagerActivity activity) {
        Menu menu = new RoboMenu(activity);
        return activity.onCreateOptionsMenu(menu) && menu.findItem(R.id.action_logout_main) != null;
    }

    @Test
    public void logoutShowsOnlyWhenConnectedOnTheFirstPageAndLeadsToTheDashboard() {
        // Page 0 without a login must not offer logout.
        assertFalse(showsLogout(open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 0))));
        MainPagerActivity activity = login();
        assertTrue(showsLogout(activity));
        // Being connected is not enough: on another page the item is hidden. Going back to page 0
        // puts the item in place for the click that follows.
        activity.getViewPager().setCurrentItem(2);
        assertFalse(showsLogout(activity));
        activity.getViewPager().setCurrentItem(0);

        shadowOf(activity).clickMenuItem(R.id.action_logout_main);

        Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // CLEAR_TOP must be set, so the dashboard is not stacked above the screens left behind.
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(PartenamutParams.getOmnimutParams().isConnected());
    }

    /** Counts the GPS change events that the main tabs post. */
    public static class GpsEvents {
        public int count;

        /**
         * Only counts the calls; the event's content is not looked at.
         */
        public void onEvent(LocationProviderChangedEvent event) {
            count++;
        }
    }

    @Test
    public void onlyTheAgenciesPageHearsTheGpsGoOnAndOff() {
        // The counter is registered before the activity opens, so no event posted while it starts
        // can be missed.
        GpsEvents events = new GpsEvents();
        bus().register(events);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts off, so the first enable below is a real change of state.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainPagerActivity activity = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 0));

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        // On page 0 the switch to on must post nothing.
        assertEquals(0, events.count);

        // On the agencies page the GPS goes off and then on. The test expects exactly one counted
        // event for the two changes, not one per change.
        activity.findViewById(R.id.agences_button).performClick();
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.count);
    }
}
