/*
 * Shows one web page, passed as the url extra built by newIntent, in a WebView that fills the
 * activity. Links to tel: and mailto: are handed to AppUtils, every other link loads in the same
 * view, and Back walks the page history before leaving.
 */
package be.alrator.android.partenamut.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.AppUtils;

public class WebActivity extends AbstractActivity {
	private WebView mWebView;

	/**
	 * Optional extra; when it is absent mScreenName is set to null.
	 */
	public static String EXTRA_SCREEN_NAME = "screenName";

	public static Intent newIntent(final Context context, final String url) {
		final Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String url = getIntent().getStringExtra("url");

		getSupportActionBar().setTitle(R.string.settings_conditions);
		mScreenName = getIntent().getStringExtra(EXTRA_SCREEN_NAME);

		mWebView = new WebView(this);
		setContentView(mWebView);

		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		// Returning true in every branch stops the WebView's default handling, so plain links only
		// load through the explicit loadUrl in the last branch.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith("tel")) {
					// Only the leading tel: prefix is stripped, leaving the rest for
					// AppUtils.showCall.
					AppUtils.showCall(WebActivity.this, url.replaceFirst("^tel:", ""));
				} else if (url.startsWith("mailto:")) {
					// The address is the text after the prefix, passed as a one-element recipient
					// array.
					String email = url.substring("mailto:".length());
					AppUtils.sendEmail(WebActivity.this, new String[]{email}, "", "");
					return true;
				} else {
					mWebView.loadUrl(url);
				}
				return true;
			}
		});

		mWebView.loadUrl(url);
	}


	@Override
	public void onBackPressed() {
		if(mWebView.canGoBack()) mWebView.goBack();
		else super.onBackPressed();
	}
}
