/*
 * Shows the same preference screen as SettingsFragment, but through the activity-based
 * PreferenceActivity API, loading the layout and the preference XML directly in onCreate. A
 * language change here only updates the summary, stores the code through PASharedPrefs, drops the
 * agency list and re-reads the titles; it does no tracking, tag update or cache clearing. The
 * notifications summary and click target are set in onResume, so they are rebuilt each time the
 * activity comes back to the front.
 */
package be.alrator.android.partenamut.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.TextView;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.NotificareUtils;
import be.alrator.android.partenamut.util.PASharedPrefs;

public class SettingsOldActivity extends PreferenceActivity {

	private ListPreference langPreference;
	private boolean mDidChangeLanguage;

	/**
	 * Same mapping as in SettingsFragment: unknown codes leave the summary unchanged and the code
	 * must not be null.
	 */
	private void setRightLanguage(String currentvalue) {
		if (currentvalue.equals("fr"))
			langPreference.setSummary(R.string.settings_french);
		else if (currentvalue.equals("en"))
			langPreference.setSummary(R.string.setting_english);
		else if (currentvalue.equals("nl"))
			langPreference.setSummary(getString(R.string.setting_nl));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom layout is set first so the preferences bind to its list and the footer text
		// view exists for findViewById below.
		setContentView(R.layout.fragment_preferences);
		addPreferencesFromResource(R.xml.preferences);
		langPreference = (ListPreference) findPreference("PreferredLanguage");
		final Preference conditions = findPreference("conditions");
		setRightLanguage(langPreference.getValue());

		final TextView bottomCopyrightTextview = (TextView)findViewById(R.id.settings_copyright_textview);
		String appName = getString(R.string.app_name);
		bottomCopyrightTextview.setText(Html.fromHtml(
			"<b>" + appName + " mobile app</b><br>" +
			"Version 6.3.2" + "<br>" +
			"© 2015 " + appName));

		langPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				setRightLanguage((String) newValue);
				mDidChangeLanguage = true;
				PartenamutParams.getOmnimutParams().setAgences(null);
				PASharedPrefs.getInstance(SettingsOldActivity.this).setPreferredLanguage(SettingsOldActivity.this, (String) newValue);
				((PreferenceCategory) findPreference("category_language")).setTitle(getString(R.string.settings_language));
				langPreference.setTitle(getString(R.string.settings_language));
				((PreferenceCategory) findPreference("about")).setTitle(getString(R.string.settings_about));
				conditions.setTitle(getString(R.string.settings_conditions));
				String appName = getString(R.string.app_name);
				bottomCopyrightTextview.setText(Html.fromHtml(
						"<b>" + appName + " mobile app</b><br>" +
						"Version 6.3.2" + "<br>" +
						"© 2015 " + appName));
				return true;
			}
		});

		conditions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Same address rule as SettingsFragment.showLegalInformations: with IS_PARTENA
				// every code other than nl becomes fr; here no screen name is passed to
				// WebActivity.
				String currentvalue = langPreference.getValue();
				String url;
				if (Partenamut.IS_PARTENA) {
					url = "http://www.health-fund-nl.example/";
					if (!currentvalue.equals("nl")) {
						currentvalue = "fr";
					}
					url += currentvalue + "/privacy-disclaimer";
				} else {
					url = "http://www.health-fund.example/" + currentvalue + "/" + "infos-legales";
				}
				startActivity(WebActivity.newIntent(SettingsOldActivity.this, url));
				return true;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the activity, so a change made in the notifications screen shows
		// in the summary; an unset flag counts as enabled.
		final Preference notificationsPreference = findPreference("notifications");
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		StringBuilder summary = new StringBuilder();
		if (prefs.getBoolean(NotificareUtils.PREF_NOTIFICATIONS_REFUNDS, true)) {
			summary.append(getString(R.string.settings_notifications_type_refunds));
		}

		if (summary.length() == 0) {
			summary.append(getString(R.string.settings_notifications_summary_notifications_disabled));
		}

		notificationsPreference.setSummary(summary.toString());
		notificationsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				final Intent intent;
				// The fragment-based notifications screen is chosen from API level 11 up, the old
				// activity below it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					intent =  new Intent(SettingsOldActivity.this, NotificationsSettingsActivity.class);
				} else {
					intent =  new Intent(SettingsOldActivity.this, NotificationsSettingsOldActivity.class);
				}

				startActivity(intent);
				return true;
			}
		});
	}
}
