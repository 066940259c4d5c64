/*
 * Tests the settings screens. Each screen is opened with AppTestCase's open, its
 * PreferenceFragment is found in layout_empty, and preferences are tapped by key in the fragment's
 * list. The language test first fills several caches (a document type row, the agencies and the
 * Refund maps), then checks that choosing a new language clears them and that back restarts the
 * dashboard. The notification and fingerprint tests read shared preferences directly. The
 * fingerprint tests set up the device's fingerprint state through ShadowFingerprintManager before
 * opening a screen, because that state decides whether the fingerprint entry is listed.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import be.alrator.android.partenamut.activities.FingerPrintActivity;
import be.alrator.android.partenamut.domain.Agence;
import be.alrator.android.partenamut.domain.Refund;
import be.alrator.android.partenamut.domain.models.PADocumentType;
import be.alrator.android.partenamut.settings.FingerprintSettingsActivity;
import be.alrator.android.partenamut.settings.NotificationsSettingsActivity;
import be.alrator.android.partenamut.settings.SettingsActivity;
import be.alrator.android.partenamut.settings.WebActivity;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.PrefsHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The settings: language, conditions, notifications and fingerprint login.
 */
public class SettingsTest extends AppTestCase {

    private PreferenceFragment fragment(Activity activity) {
        // Every settings screen here hosts its PreferenceFragment in the layout_empty container of
        // the platform fragment manager.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.layout_empty);
    }

    /** Taps the preference of that key in the fragment's list; false when it is not listed. */
    private boolean tap(PreferenceFragment fragment, String key) {
        // Needs the fragment's view, so the activity must already be opened.
        return tap((ListView) fragment.getView().findViewById(android.R.id.list), key);
    }

    /** Taps the preference of that key in a preference list; false when it is not listed. */
    static boolean tap(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Skips items that are not Preferences and matches the key exactly. The click passes
            // the adapter's item id, and the main looper is idled so whatever the click posts has
            // run before this returns.
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    private String startedClass(Activity activity) {
        // Each call consumes one started intent from the activity's shadow. If none was started,
        // the call throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aNewLanguageIsStoredAppliedClearsTheCachesAndBackReopensTheDashboard() {
        // Fills each cache the language change should clear, so the count, null and empty checks
        // below prove the clearing happened.
        Partenamut.daoSession.getPADocumentTypeDao().insert(new PADocumentType("1"));
        PartenamutParams.getOmnimutParams().setAgences(new ArrayList<Agence>());
        Refund.CARE_PROVIDERS_MAP.put("10412345001", "Dr Peeters");
        Refund.SERVICE_NOMENCLATURES_NAMES.put("101032", "Consultation");
        Refund.CARE_RECEIVERS_MAP.put("100284511", "Marc Dubois");
        SettingsActivity activity = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));

        assertTrue(tap(fragment(activity), "PreferredLanguage"));
        // Item 2 of the language dialog is the choice that stores nl. Idling lets the stored value
        // and the new locale take effect.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("nl", PreferenceManager.getDefaultSharedPreferences(app).getString("PreferredLanguage", null));
        assertEquals("nl", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(0, Partenamut.daoSession.getPADocumentTypeDao().count());
        assertNull(PartenamutParams.getOmnimutParams().getAgences());
        assertTrue(Refund.CARE_PROVIDERS_MAP.isEmpty() && Refund.SERVICE_NOMENCLATURES_NAMES.isEmpty() && Refund.CARE_RECEIVERS_MAP.isEmpty());

        // Back after a language change starts the dashboard with CLEAR_TOP instead of only
        // finishing the screen.
        activity.onBackPressed();
        Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theSettingsShowAgainWhenTheScreenIsRecreated() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();

        // After recreate, the language summary must still name the current language, so the
        // fragment is rebuilt with its data.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.setting_english), fragment(controller.get()).findPreference("PreferredLanguage").getSummary());
    }

    @Test
    public void backWithoutALanguageChangeJustCloses() {
        SettingsActivity activity = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void conditionsOpenTheInAppWebPage() {
        SettingsActivity activity = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));

        // The conditions entry opens WebActivity inside the app and passes the page in the url
        // extra.
        tap(fragment(activity), "conditions");

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.health-fund-nl.example/fr/privacy-disclaimer", web.getStringExtra("url"));
    }

    @Test
    public void theRefundsNotificationsSwitchIsStoredAndSummarised() {
        SettingsActivity settings = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        tap(fragment(settings), "notifications");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(NotificationsSettingsActivity.class.getName(), intent.getComponent().getClassName());
        NotificationsSettingsActivity notifications = open(NotificationsSettingsActivity.class, intent);

        // The switch defaults to true, so a single tap stores false, which the read below shows.
        tap(fragment(notifications), "notifications-reimbursements");

        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notifications-reimbursements", true));
        // A newly opened settings screen reads the stored switch to choose the notifications
        // summary.
        settings = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        assertEquals(app.getString(R.string.settings_notifications_summary_notifications_disabled),
                fragment(settings).findPreference("notifications").getSummary());
    }

    private ShadowFingerprintManager fingerprints() {
        // The shadow behind the app's fingerprint service. What is set here is seen by screens
        // opened afterwards.
        return Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    private void fingerprintDevice(boolean hardware, int fingers) {
        fingerprints().setIsHardwareDetected(hardware);
        fingerprints().setDefaultFingerprints(fingers);
    }

    @Test
    public void theFingerprintEntryShowsOnlyWithAnEnrolledFinger() {
        // With no hardware, and then with hardware but no finger, the entry is not listed, so tap
        // returns false both times.
        fingerprintDevice(false, 0);
        assertFalse(tap(fragment(open(SettingsActivity.class, new Intent(app, SettingsActivity.class))), "settings_login_security"));
        fingerprintDevice(true, 0);
        assertFalse(tap(fragment(open(SettingsActivity.class, new Intent(app, SettingsActivity.class))), "settings_login_security"));

        fingerprintDevice(true, 1);
        SettingsActivity activity = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        assertTrue(tap(fragment(activity), "settings_login_security"));
        assertEquals(FingerPrintActivity.class.getName(), startedClass(activity));
        // Once the first-time flag is cleared, the same entry opens FingerprintSettingsActivity
        // instead of FingerPrintActivity.
        PASharedPrefs.getInstance().setTouchIDFirstTime(false);
        assertTrue(tap(fragment(activity), "settings_login_security"));
        assertEquals(FingerprintSettingsActivity.class.getName(), startedClass(activity));
    }

    private FingerprintSettingsActivity switchFingerprintOn() {
        fingerprintDevice(true, 1);
        // The login and password put in the params are what a recognised finger later stores.
        PartenamutParams.getOmnimutParams().setUserId(FAMILY_LOGIN);
        PartenamutParams.getOmnimutParams().setPassword(FAMILY_PASSWORD);
        // Polls until PrefsHelper returns a non-null prefs object, because the checks that follow
        // read from it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefsHelper.getPrefs(app) != null;
            }
        });
        FingerprintSettingsActivity activity = open(FingerprintSettingsActivity.class, new Intent(app, FingerprintSettingsActivity.class));
        // Tapping the switch shows a dialog that waits for the finger; each test then lets it
        // succeed or cancels it.
        tap(fragment(activity), "FingerprintEnabled");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void aRecognisedFingerTurnsFingerprintLoginOnWithTheCredentials() {
        switchFingerprintOn();

        // A successful read stores the password under insurance and the login under name, and
        // turns fingerprint login on.
        fingerprints().authenticationSucceeds();

        assertTrue(PASharedPrefs.getInstance().getFingerprintEnabled());
        assertEquals(FAMILY_PASSWORD, PrefsHelper.getPrefs(app).getString("insurance", null));
        assertEquals(FAMILY_LOGIN, PrefsHelper.getPrefs(app).getString("name", null));
    }

    @Test
    public void cancellingTheFingerTurnsTheSwitchBackOffAndStoresNothing() {
        FingerprintSettingsActivity activity = switchFingerprintOn();

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();

        // Cancelling with the negative button leaves the flag false, unchecks the switch and
        // stores no password.
        assertFalse(PASharedPrefs.getInstance().getFingerprintEnabled());
        assertFalse(((SwitchPreference) fragment(activity).findPreference("FingerprintEnabled")).isChecked());
        assertNull(PrefsHelper.getPrefs(app).getString("insurance", null));
    }
}
