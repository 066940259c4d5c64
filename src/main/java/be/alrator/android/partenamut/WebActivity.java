/*
 * Full-screen WebView activity that opens the "url" extra, optionally with a green theme. It
 * handles tel: and mailto: links itself and loads every other link inside the same view. Back
 * walks the WebView history before closing, while Up closes at once.
 */
package be.alrator.android.partenamut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import be.alrator.android.partenamut.util.AppUtils;

/**
 * Simple WebView used to display a web page inside the application.
 */
public class WebActivity extends AppCompatActivity {

    public static final int THEME_DEFAULT = 0;
    public static final int THEME_GREEN = 1;

    public int THEME;
    private WebView mWebView;

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);

        return intent;
    }

    /**
     * theme is compared only with THEME_GREEN, so any other value leaves the default theme.
     */
    public static Intent newIntent(Context context, String url, int theme) {
        Intent intent = newIntent(context, url);
        intent.putExtra("theme", theme);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra("theme", THEME_DEFAULT);

        // setTheme runs before super.onCreate so the window and action bar are built with the
        // chosen theme.
        if (theme == THEME_GREEN) {
            setTheme(R.style.ThemeContact);
        }

        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.contact_appointment);
        mWebView = new WebView(this);
        setContentView(mWebView);
        // Database and DOM storage are turned on for pages that use web storage.
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links starting with "tel" start a call with any leading "tel:" removed; for
                // example "tel:+3227789494" becomes "+3227789494".
                if (url.startsWith("tel")) {

                    AppUtils.showCall(WebActivity.this, url.replaceFirst("^tel:", ""));
                } else if (url.startsWith("mailto:")) {
                    // substring(7) drops the seven characters of "mailto:" and keeps everything
                    // after them as the recipient, with an empty subject and body.
                    String emailAddress = url.substring(7);
                    AppUtils.sendEmail(WebActivity.this, new String[]{emailAddress}, "", "");

                    return true;
                } else {
                    // Other links load into this same WebView. Returning true keeps the system
                    // from handling the link itself.
                    mWebView.loadUrl(url);
                }

                return true;
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView and closes the activity only
        // when there is no history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigateUp() {
        // Both Up paths finish the activity at once and skip the WebView history, unlike Back.
        finish();

        return true;

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();

        return true;
    }

}
