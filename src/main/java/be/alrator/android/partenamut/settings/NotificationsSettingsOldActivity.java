/*
 * Older preference-activity version of the notification settings, using the same layout and
 * preference XML as NotificationsSettingsFragment. The refunds checkbox listener accepts every
 * change without touching push tags, so only the locally stored value changes. The info text opens
 * the system app details page.
 */
package be.alrator.android.partenamut.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.NotificareUtils;

/**
 * Notification settings activity, a simple preference activity.
 */

public class NotificationsSettingsOldActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom layout is set before the preferences are added, so the preference list is
        // shown inside it.
        setContentView(R.layout.fragment_preferences_notifications);
        addPreferencesFromResource(R.xml.preferences_notifications);

        CheckBoxPreference refunds = (CheckBoxPreference) findPreference(NotificareUtils.PREF_NOTIFICATIONS_REFUNDS);
        refunds.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });

        findViewById(R.id.settings_notifications_infos_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", NotificationsSettingsOldActivity.this.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }
}
