/*
 * Drives the settings WebActivity on one page. The page's URL is loaded, tel and mailto links
 * leave as ACTION_CALL and ACTION_SENDTO intents, and a plain http link loads in the same WebView.
 * Back walks the page history before the activity finishes. The shadow WebView's history is filled
 * by hand, so the two Back steps depend on the two entries pushed.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import be.alrator.android.partenamut.settings.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/**
 * The in-app web page of the settings: it loads its page, hands phone and mail links to the phone
 * and mail apps, and Back walks the page history.
 */
public class WebPageTest extends AppTestCase {

    /**
     * The start page; Back must return here before the activity finishes.
     */
    private static final String PAGE = "http://www.health-fund-nl.example/fr/privacy-disclaimer";

    @Test
    public void theLinksOfThePageLoadHereOrLeaveForThePhoneAndMailApps() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        WebActivity activity = open(WebActivity.class, WebActivity.newIntent(app, PAGE));
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = shadowOf(web);
        assertEquals(PAGE, page.getLastLoadedUrl());
        // The shadow keeps its own history list, and pushing the start page gives Back an entry to
        // return to.
        page.pushEntryToHistory(PAGE);

        page.getWebViewClient().shouldOverrideUrlLoading(web, "tel:+3225550100");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+3225550100", call.getDataString());

        page.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:privacy@health-fund.example");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[] {"privacy@health-fund.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // A plain http link is not handed to another app: it loads in this WebView, so the last
        // loaded URL changes.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.health-fund-nl.example/fr/cookies");
        assertEquals("http://www.health-fund-nl.example/fr/cookies", page.getLastLoadedUrl());
        page.pushEntryToHistory("http://www.health-fund-nl.example/fr/cookies");
        // With two history entries the first Back goes to the start page and leaves the activity
        // open. With one entry left, the second Back finishes it.
        activity.onBackPressed();
        assertEquals(PAGE, web.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
