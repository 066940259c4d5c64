/*
 * Builds the settings screen as a preference fragment: the preference XML is inflated into a
 * custom layout with a footer, then listeners are wired for the language list, the
 * legal-information entry, notifications and fingerprint login. A language change is handled in
 * one listener that stores the new code through PASharedPrefs, re-reads the visible titles from
 * resources, clears language-bound data and moves the NotificareUtils tag from the old code to the
 * new one. The notifications and fingerprint entries are rebuilt both in onResume and after a
 * language change, so their titles and summaries follow the current state.
 */
package be.alrator.android.partenamut.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.activities.FingerPrintActivity;
import be.alrator.android.partenamut.domain.Refund;
import be.alrator.android.partenamut.util.NotificareUtils;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import com.github.ajalt.reprint.core.Reprint;
import com.securepreferences.SecurePreferences;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment {

    private ListPreference langPreference;
    private SecurePreferences prefs;
    /**
     * Language code applied last, kept so the previous code is still known when the next change
     * arrives; e.g. switching from fr to nl removes the fr tag and adds nl.
     */
    private String currentLanguageValue;
    /**
     * Set on the first accepted language change and never reset in this instance; read through
     * isDidChangeLanguage.
     */
    private boolean mDidChangeLanguage;

    /**
     * Maps a language code to its localized summary: only fr, en and nl are recognised, any other
     * code leaves the summary as it was, and the code must not be null since equals is called on
     * it.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preferences, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fragment restored from saved state is a new instance too, so the preferences are
        // inflated every time.
        addPreferencesFromResource(R.xml.preferences);
        langPreference = (ListPreference) findPreference("PreferredLanguage");

        final Preference conditions = findPreference("conditions");

        // Read from the persisted list value, so the summary and the tag bookkeeping start from
        // what was last saved.
        currentLanguageValue = langPreference.getValue();

        setRightLanguage(currentLanguageValue);
        String appName = getString(R.string.app_name);
        final TextView bottomCopyrightTextview = (TextView) view.findViewById(R.id.settings_copyright_textview);
        bottomCopyrightTextview.setText(Html.fromHtml(
            "<b>" + appName + " mobile app</b><br>" + "Version 6.3.2" + "<br>© 2015 " + appName));

        langPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override public boolean onPreferenceClick(Preference preference) {
                TealiumHelper.trackScreen(
                    "WCM - Language Selection",
                    "wcm-language_selection",
                    TealiumHelper.ENV_MENU,
                    TealiumHelper.CAT_ACCOUNT_SETTINGS);
                GTMHelper.pushBothScreenStates(getActivity(), TrackingHelper.SCREEN_NAME_LANGUAGE_SELECTION);
                // Returning false leaves the click unconsumed; this listener only records the
                // screen view.
                return false;
            }
        });
        langPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Runs before the value is persisted; returning true at the end lets the
                // ListPreference store newValue, while false would discard it.
                setRightLanguage((String) newValue);
                GTMHelper.pushClickEvent(getActivity(), (String) newValue, TrackingHelper.SCREEN_NAME_LANGUAGE_SELECTION);
                mDidChangeLanguage = true;
                // Stored document types, the agency list and the Refund maps below are all
                // dropped, so nothing loaded before the switch is reused.
                Partenamut.daoSession.getPADocumentTypeDao().deleteAll();
                PartenamutParams.getOmnimutParams().setAgences(null);
                // Stored before any title is re-read below, so the getString calls that follow
                // resolve against whatever locale this call applies.
                PASharedPrefs.getInstance(getActivity()).setPreferredLanguage(getActivity(), (String) newValue);
                ((AbstractActivity) getActivity()).getSupportActionBar().setTitle(R.string.action_settings);
                ((PreferenceCategory) findPreference("category_language")).setTitle(getString(R.string.settings_language));
                langPreference.setTitle(getString(R.string.settings_language));
                ((PreferenceCategory) findPreference("about")).setTitle(getString(R.string.settings_about));
                conditions.setTitle(getString(R.string.settings_conditions));
                String appName = getString(R.string.app_name);
                bottomCopyrightTextview.setText(Html.fromHtml(
                    "<b>" + appName + " mobile app</b><br>" +
                    "Version 6.3.2" + "<br>" +
                    "© 2015 " + appName));
                // Rebuilt here as well as in onResume, so these titles switch language at once.
                displayNotificationsSettings();
                displayFingerPrintSettings();

                // This must run before currentLanguageValue is overwritten below, because it reads
                // the previous language to remove its tag.
                if (Partenamut.isUserAuthToNotificare) {
                    NotificareUtils.removeTag(currentLanguageValue);
                    NotificareUtils.addTag((String) newValue);
                }

                currentLanguageValue = (String) newValue;
                Refund.CARE_PROVIDERS_MAP.clear();
                Refund.INSURANCES_SUMMARIES.clear();
                Refund.SERVICE_NOMENCLATURES_NAMES.clear();
                Refund.CARE_RECEIVERS_MAP.clear();
                return true;
            }
        });

        conditions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showLegalInformations();
                return true;
            }
        });

    }

    /**
     * Runs on first display and each time the user comes back, e.g. from the notifications or
     * fingerprint screens, so the summary and the fingerprint entry reflect changes made there or
     * in the device settings.
     */
    @Override public void onResume() {
        super.onResume();
        displayNotificationsSettings();
        displayFingerPrintSettings();
    }

    private void displayFingerPrintSettings() {
        final Preference fingerprintPreference = findPreference("settings_login_security");
        PreferenceCategory settingsCategory = ((PreferenceCategory) findPreference("settings_settings"));

        // findPreference returns null once the entry has been removed from its category, so after
        // a removal every later call stops here.
        if (fingerprintPreference == null) {
            return;
        }

        // Without an enrolled fingerprint, the preference is removed from its category.
        if ((Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered()) || settingsCategory == null) {
            // A missing category also lands here, so the entry is kept and wired rather than
            // removed; the change listener is cleared so only the click opens a screen.
            fingerprintPreference.setTitle(R.string.settings_fingerprint_title);
            fingerprintPreference.setOnPreferenceChangeListener(null);
            fingerprintPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showFingerprintSettings();
                    return true;
                }
            });
        } else {
            // removePreference reports whether the entry was found in this category; the result is
            // only logged.
            boolean result = settingsCategory.removePreference(fingerprintPreference);
            Log.d("Pref", "removed fingerprint : " + (result ? "true" : "false"));
        }
    }

    /**
     * Expects both the settings_settings category and the notifications entry in the hierarchy;
     * titles are set again on each call so a language change shows.
     */
    private void displayNotificationsSettings() {
        ((PreferenceCategory) findPreference("settings_settings")).setTitle(R.string.settings_settings);
        final Preference notificationsPreference = findPreference("notifications");
        notificationsPreference.setTitle(R.string.settings_notifications);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        StringBuilder summary = new StringBuilder();
        // An unset flag counts as enabled: with no saved value the summary names refund
        // notifications, and only an explicit false yields the disabled text.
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

                showNotificationsSettings();

                return true;
            }
        });
    }

    /**
     * Opens the fingerprint setup on first use, the fingerprint settings otherwise.
     */
    private void showFingerprintSettings() {

        if (PASharedPrefs.getInstance().getTouchIDFirstTime()) {
            startActivity(new Intent(getActivity(), FingerPrintActivity.class));
        } else {
            startActivity(new Intent(getActivity(), FingerprintSettingsActivity.class));
        }
    }

    private void showNotificationsSettings() {
        startActivity(new Intent(getActivity(), NotificationsSettingsActivity.class));
    }

    /**
     * Builds the legal page address from the list's current value. With IS_PARTENA set, only nl is
     * kept and every other code becomes fr, e.g. en gives an fr path; otherwise the code goes into
     * the path unchanged, e.g. en gives an en path.
     */
    private void showLegalInformations() {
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

        final Intent intent = WebActivity.newIntent(getActivity(), url);
        // The screen name travels with the intent so WebActivity stores it in mScreenName.
        intent.putExtra(WebActivity.EXTRA_SCREEN_NAME, TrackingHelper.SCREEN_NAME_LEGAL_INFORMATIONS);
        startActivity(intent);
        TealiumHelper.trackScreen(
            "WCM - SET - Legal Information",
            "wcm-set-legal_information",
            TealiumHelper.ENV_CONTENT_INFOS,
            TealiumHelper.CAT_CONTENT);
    }

    public boolean isDidChangeLanguage() {
        return mDidChangeLanguage;
    }

}
