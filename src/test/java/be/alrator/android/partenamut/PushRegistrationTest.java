/*
 * Checks what the app sets in the Notificare SDK (notifications on, user id, tags, preferred
 * language) and the Partenamut.isUserAuthToNotificare flag. It covers the app's start, login, the
 * notification and language settings, and logout. Idling the main looper lets the SDK's ready
 * callback and the app's reaction to it run before the asserts. Tags are compared as ordered
 * lists, so order matters. After login the refunds tag comes before "en". Once the switch has
 * removed and re-added it, the refunds tag comes after "en".
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import be.alrator.android.partenamut.settings.NotificationsSettingsActivity;
import be.alrator.android.partenamut.settings.SettingsActivity;
import be.alrator.android.partenamut.util.NotificareUtils;
import be.alrator.android.partenamut.util.PASharedPrefs;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import re.notifica.Notificare;

/**
 * The device's registration with the push service: at start, after login, from the settings and
 * at logout.
 */
public class PushRegistrationTest extends AppTestCase {

    /**
     * The key of the refunds switch in the preferences, which is also the tag name sent to the
     * SDK.
     */
    private static final String REFUNDS = "notifications-reimbursements";

    private List<String> tags() {
        // The tags are copied into an ArrayList so they can be compared with Arrays.asList through
        // equals, whatever collection the SDK returns.
        return new ArrayList<>(Notificare.shared().getTags());
    }

    /** The app was started with a user known from an earlier session; the SDK then says it is ready. */
    private void startWithKnownUser(String exid) {
        // The exid is stored before the looper is idled, so the ready callback that runs then
        // finds a known user.
        PASharedPrefs.getInstance().setUserExid(exid);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference's row in the fragment's list. */
    private void tap(Fragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Object preference = ((PreferenceFragment) fragment).findPreference(key);
        // The adapter rows are searched for the preference object itself, compared by reference,
        // because its position depends on the screen's layout. If no row matches, nothing is
        // clicked and only the idle runs.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // performItemClick on the row's view is the same path a user's tap on the row
                // takes.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRegistersTheKnownUserAgain() {
        // With the refunds switch off beforehand, the known user's tags after the start hold only
        // the language.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(REFUNDS, false).commit();
        startWithKnownUser("0123");
        assertTrue(Notificare.shared().isNotificationsEnabled());
        assertEquals("526123", Notificare.shared().getUserId());
        assertEquals(Arrays.asList("en"), tags());
        assertTrue(Partenamut.isUserAuthToNotificare);
    }

    @Test
    public void startWithoutKnownUserOnlyEnablesNotifications() {
        // No exid is stored, so the ready callback may only turn notifications on: no user id, no
        // tags, flag false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Notificare.shared().isNotificationsEnabled());
        assertNull(Notificare.shared().getUserId());
        assertTrue(tags().isEmpty());
        assertFalse(Partenamut.isUserAuthToNotificare);
    }

    @Test
    public void loginRegistersTheUserWithItsTags() {
        login();
        // Login registers with the SDK in the background, so the test waits until both the flag is
        // set and the tags have arrived.
        waitFor(() -> Partenamut.isUserAuthToNotificare && !tags().isEmpty());
        assertEquals("526" + "5260284511", Notificare.shared().getUserId());
        assertEquals(Arrays.asList(REFUNDS, "en"), tags());
    }

    @Test
    public void logoutClearsTheUserId() {
        MainPagerActivity activity = login();
        waitFor(() -> Partenamut.isUserAuthToNotificare);
        shadowOf(activity).clickMenuItem(R.id.action_logout_main);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Notificare.shared().getUserId());
        assertFalse(Partenamut.isUserAuthToNotificare);
        // Running the ready callback again shows that a later start does not bring back the
        // logged-out user's id.
        NotificareUtils.onNotificareReady(); // the SDK's ready callback of the next start
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Notificare.shared().getUserId());
    }

    @Test
    public void refundsSwitchRemovesAndAddsItsTag() {
        startWithKnownUser("0123");
        NotificationsSettingsActivity settings = open(NotificationsSettingsActivity.class, null);
        Fragment fragment = settings.getFragmentManager().findFragmentById(R.id.layout_empty);
        tap(fragment, REFUNDS);
        // The first tap must remove the refunds tag, and the second must add it back at the end,
        // after "en".
        assertEquals(Arrays.asList("en"), tags());
        tap(fragment, REFUNDS);
        assertEquals(Arrays.asList("en", REFUNDS), tags());
    }

    @Test
    public void refundsSwitchLeavesTagsAloneWhenNotRegistered() {
        // No known user: the ready callback runs, but nobody is registered, so toggling the switch
        // must leave the tags empty.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationsSettingsActivity settings = open(NotificationsSettingsActivity.class, null);
        tap(settings.getFragmentManager().findFragmentById(R.id.layout_empty), REFUNDS);
        assertTrue(tags().isEmpty());
    }

    @Test
    public void languageChangeSwapsTheLanguageTag() {
        startWithKnownUser("0123");
        SettingsActivity settings = open(SettingsActivity.class, null);
        tap(settings.getFragmentManager().findFragmentById(R.id.layout_empty), "PreferredLanguage");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Picks the third entry of the language dialog, which the asserts expect to be Dutch.
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nl", Notificare.shared().getPreferredLanguage());
        // The language tag is swapped: "en" goes and "nl" is added after the refunds tag.
        assertEquals(Arrays.asList(REFUNDS, "nl"), tags());
    }
}
