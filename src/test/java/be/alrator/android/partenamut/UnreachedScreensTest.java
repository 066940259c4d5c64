/*
 * Opens screens straight from explicit intents under Robolectric and checks that each does its
 * work. The home shows the account pager, and its tab titles and shortcut buttons lead to
 * MainPagerActivity pages. The emergency screen dials a number once its dialog is confirmed. The
 * green-themed web page loads its URL and sends tel and mailto links out as intents. The old
 * preference screens write to the default shared preferences. Each test starts its screens through
 * the inherited open helper and reads the intents they start from the activity's shadow.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import be.alrator.android.partenamut.adapters.MyAccountPagerAdapter;
import be.alrator.android.partenamut.settings.NotificationsSettingsOldActivity;
import be.alrator.android.partenamut.settings.SettingsOldActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Screens that no path of the app opens: each opens from an explicit intent and does its job.
 */
public class UnreachedScreensTest extends AppTestCase {

    @Test
    public void theHomeShowsTheAccountTabsAndItsButtonsOpenTheMainTabs() {
        login();
        PartenamutHomeActivity home = open(PartenamutHomeActivity.class, new Intent(app, PartenamutHomeActivity.class));
        ViewPager pager = (ViewPager) home.findViewById(R.id.mainViewPager);
        assertTrue(pager.getAdapter() instanceof MyAccountPagerAdapter);
        // The mymut button must not be in this layout, so findViewById gives null here.
        assertNull(home.findViewById(R.id.mymut_button));

        View strip = home.findViewById(R.id.indicator);
        int[] titles = {R.string.title_actionbar_mes_remboursements, R.string.title_actionbar_mondossier, R.string.title_actionbar_outils};
        // Tabs are clicked from last to first so that every click has to move the pager. ViewPager
        // starts at item 0, so clicking the first tab first would pass even if the click did
        // nothing.
        for (int tab = titles.length - 1; tab >= 0; tab--) {
            ArrayList<View> found = new ArrayList<>();
            // The title is searched only inside the indicator strip, and exactly one match is
            // required so the click lands on that tab alone.
            strip.findViewsWithText(found, app.getString(titles[tab]), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
            found.get(0).performClick();
            assertEquals(tab, pager.getCurrentItem());
        }

        // The buttons map in order to pager positions 1, 2 and 3. For example, the contact button
        // at index 1 must send pagerPosition 2.
        int[] buttons = {R.id.agences_button, R.id.contact_button, R.id.urgences_button};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each turn of the loop sees
            // only the intent of its own click.
            Intent main = shadowOf(home).getNextStartedActivity();
            assertEquals(MainPagerActivity.class.getName(), main.getComponent().getClassName());
            // A default of -1 makes a missing extra fail rather than match a position.
            assertEquals(i + 1, main.getIntExtra("pagerPosition", -1));
        }
    }

    @Test
    public void theEmergencyScreenDialsEachNumberOnceConfirmed() {
        // CALL_PHONE is granted before the screen opens so that the confirmed dial can start
        // ACTION_CALL in the test.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        UrgencesActivity activity = open(UrgencesActivity.class, new Intent(app, UrgencesActivity.class));
        int[] buttons = {R.id.b_urgence_medicale, R.id.b_urgence_medicale_locale, R.id.b_urgence_medicale_europe, R.id.b_urgence_medicale_police, R.id.b_urgence_pol_fed};
        // numbers[i] belongs to buttons[i]; the second and third buttons share the same number.
        String[] numbers = {"+3227789494", "100", "100", "112", "101"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each click shows a confirmation dialog, and the latest one must name that button's
            // number before anything is dialled.
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.getContentView().getText().toString().contains(numbers[i]));
            // Only the positive action dials, so the call intent is read after it.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();

            Intent call = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + numbers[i], call.getDataString());
        }
    }

    @Test
    public void theWebPageLoadsItsUrlInItsThemeAndHandsOnPhoneAndMailLinks() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        String url = "https://www.partena-tools.be/afsprakenfrontend/index.php?&language=en";
        WebActivity activity = open(WebActivity.class, WebActivity.newIntent(app, url, WebActivity.THEME_GREEN));
        TypedValue primary = new TypedValue();
        // Resolving colorPrimary on the activity's own theme shows that THEME_GREEN applied
        // color_contact.
        activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(ContextCompat.getColor(app, R.color.color_contact), primary.data);
        // The WebView is the first child of the content frame, which means it is the whole content
        // view.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = shadowOf(web);
        assertEquals(url, page.getLastLoadedUrl());

        // Calling the WebViewClient directly is how a link reaches the activity here. A tel link
        // must come out as ACTION_CALL with the same URI.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "tel:+3225550100");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+3225550100", call.getDataString());
        page.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:rdv@health-fund.example");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto address must be carried in EXTRA_EMAIL as a one-element array.
        assertArrayEquals(new String[] {"rdv@health-fund.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The last loaded URL is still the start page, so neither link was loaded into the
        // WebView.
        assertEquals(url, page.getLastLoadedUrl());
    }

    @Test
    public void theOldSettingsFormsStoreUnderTheSameKeys() {
        PreferenceActivity settings = open(SettingsOldActivity.class, new Intent(app, SettingsOldActivity.class));
        for (String key : new String[] {"notifications", "conditions"}) {
            // The key doubles as the assertion message, so a failure names the missing preference.
            assertTrue(key, settings.findPreference(key) != null);
        }
        // The helper's result must be true, meaning the PreferredLanguage row was found and
        // tapped, which opens its choice dialog.
        assertTrue(SettingsTest.tap(settings.getListView(), "PreferredLanguage"));
        // Item 0 of the language list must store the value fr.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Idling the main looper runs the work posted by the item click before the stored value is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fr", PreferenceManager.getDefaultSharedPreferences(app).getString("PreferredLanguage", null));

        PreferenceActivity notifications = open(NotificationsSettingsOldActivity.class, new Intent(app, NotificationsSettingsOldActivity.class));
        assertTrue(SettingsTest.tap(notifications.getListView(), "notifications-reimbursements"));
        // The default of true means this check passes only if the tap stored false, not if the key
        // is missing.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notifications-reimbursements", true));
    }
}
