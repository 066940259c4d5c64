/*
 * Entry screen that sets up tracking and then either goes straight to the dashboard or asks for a
 * language. A stored preferred language, or a device language listed in settings_languages_values,
 * skips the choice; otherwise the three language buttons are wired to onClick, which stores the
 * pick, reports it to the analytics helpers and opens the dashboard.
 */
package be.alrator.android.partenamut;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import java.util.Locale;

public class MainActivity extends AbstractActivity implements View.OnClickListener {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initializeGTMContainer();
        TealiumHelper.setLoginState();

        // we want the user to select a preferred language only one time
        // if a preferred language is already set, launch the Dashboard
        if (PASharedPrefs.getInstance(this).getPreferredLanguage() == null) {
            // For example, a device set to nl matches if nl is in this array; it is saved and the
            // dashboard opens with no choice shown.
            String[] availableLanguages = getResources().getStringArray(R.array.settings_languages_values);
            String localeLanguageCode = Locale.getDefault().getLanguage();

            for (String languageCode : availableLanguages) {
                if (languageCode.equals(localeLanguageCode)) {
                    PASharedPrefs.getInstance(this).setPreferredLanguage(this, languageCode);
                    launchDashboardActivity();
                    return;
                }
            }

            // Set only when the picker is actually shown.
            mScreenName = TrackingHelper.SCREEN_NAME_LANGUAGE_SELECTION;

            TextView frenchButton = (TextView) findViewById(R.id.main_french_button);
            TextView englishButton = (TextView) findViewById(R.id.main_english_button);
            TextView nederlandsButton = (TextView) findViewById(R.id.main_nederlands_button);
            // Non-Partena builds replace the French and English labels with fixed bilingual HTML;
            // the Dutch button keeps its layout text.
            if (!Partenamut.IS_PARTENA) {
                frenchButton.setText(Html.fromHtml("<b>Bienvenue</b><br>Continuer en Français"));
                englishButton.setText(Html.fromHtml("<b>Welcome</b><br>Carry on in English"));
            }
            frenchButton.setOnClickListener(this);
            englishButton.setOnClickListener(this);
            nederlandsButton.setOnClickListener(this);
        } else {
            launchDashboardActivity();
        }
    }

    private void launchDashboardActivity() {
        startActivity(new Intent(this, DashboardActivity.class));
        // Finishing removes this screen, so back from the dashboard does not return to the picker.
        finish();
    }

    @Override public void onClick(View v) {
        // Only the three buttons registered in onCreate route here, so one of the cases always
        // sets a code.
        String languageCode = null;
        switch (v.getId()) {
            case R.id.main_french_button:
                languageCode = "fr";
                break;
            case R.id.main_english_button:
                languageCode = "en";
                break;
            case R.id.main_nederlands_button:
                languageCode = "nl";
                break;
            default:
                break;
        }

        PASharedPrefs.getInstance(this).setPreferredLanguage(this, languageCode);
        TrackingHelper.sendEvent(this, TrackingHelper.SCREEN_NAME_LANGUAGE_SELECTION, new AnalyticsEvent("set", "select", languageCode));

        sendAnalyticsEvent(languageCode);
        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_SELECT_LANGUAGE, "button-" + languageCode, TealiumHelper.ATTR_ACCOUNT_SETTINGS);
        launchDashboardActivity();
    }
}
