/*
 * Tests the dashboard's navigation. Each of the four tiles must start MainPagerActivity, and that
 * intent, once opened, must land on the tab matching the tile's place in the array; the settings
 * tile starts SettingsActivity. The second test sets credentials on the shared params, taps the
 * logout item in SettingsActivity, and expects it to finish and start the dashboard with
 * CLEAR_TOP; opening that dashboard must bring back the user id and password after they were
 * cleared.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import be.alrator.android.partenamut.settings.SettingsActivity;

import org.junit.Test;

/**
 * The dashboard: its tiles open the main tabs and the settings; the home item of the other screens
 * reopens it with the user.
 */
public class DashboardTest extends AppTestCase {

    @Test
    public void tilesOpenTheMainTabsAndTheSettings() {
        DashboardActivity dashboard = open(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        int[] tiles = {R.id.dashboard_account_button, R.id.dashboard_agencies_button, R.id.dashboard_contact_button, R.id.dashboard_emergencies_button};
        // The tab index is the tile's place in the array: account 0, agencies 1, contact 2,
        // emergencies 3.
        for (int tab = 0; tab < tiles.length; tab++) {
            dashboard.findViewById(tiles[tab]).performClick();
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(MainPagerActivity.class.getName(), started.getComponent().getClassName());
            // Opening the started intent shows which tab the intent selects.
            MainPagerActivity pager = open(MainPagerActivity.class, started);
            assertEquals(tab, pager.getViewPager().getCurrentItem());
        }
        dashboard.findViewById(R.id.dashboard_settings_button).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomeItemReopensTheDashboardWithTheUser() {
        PartenamutParams.getOmnimutParams().setUserId(FAMILY_LOGIN);
        PartenamutParams.getOmnimutParams().setPassword(FAMILY_PASSWORD);
        SettingsActivity screen = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));

        shadowOf(screen).clickMenuItem(R.id.action_logout);

        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP is tested as a bit, so any other flags may be set along with it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
        // Cleared before the dashboard opens, so the values read afterwards must come from the
        // dashboard's own start and not from what the test set at the beginning.
        PartenamutParams.getOmnimutParams().setUserId(null);
        PartenamutParams.getOmnimutParams().setPassword(null);
        open(DashboardActivity.class, home);
        assertEquals(FAMILY_LOGIN, PartenamutParams.getOmnimutParams().getUserId());
        assertEquals(FAMILY_PASSWORD, PartenamutParams.getOmnimutParams().getPassword());
    }
}
