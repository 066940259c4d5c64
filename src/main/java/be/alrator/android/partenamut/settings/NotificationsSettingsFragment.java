/*
 * Shows the notification preferences in a custom layout and keeps the refunds checkbox in step
 * with push tags. When the user is authenticated with the push service, checking the box adds a
 * tag named after the preference key and unchecking it removes that tag; both send analytics
 * events. The info text opens the system app details screen for this package.
 */
package be.alrator.android.partenamut.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.NotificareUtils;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

public class NotificationsSettingsFragment extends PreferenceFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preferences_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_notifications);

        final CheckBoxPreference refundsPref = (CheckBoxPreference) findPreference(NotificareUtils.PREF_NOTIFICATIONS_REFUNDS);
        refundsPref.setOnPreferenceChangeListener((preference, newValue) -> {
            // When the user is not authenticated, the change is still accepted and saved locally
            // but no tag is sent. The local value and the remote tags can then differ.
            if (Partenamut.isUserAuthToNotificare) {
                boolean checked = (boolean) newValue;

                GTMHelper.pushClickEvent(getActivity(), "switch_reimbursement_notifications", TrackingHelper.SCREEN_NAME_NOTIFICATIONS_SETTINGS);
                if (checked) {
                    NotificareUtils.addTag(preference.getKey());
                } else {
                    NotificareUtils.removeTag(preference.getKey());
                }
                // Builds the action switch_on or switch_off from the new value.
                TealiumHelper.trackEvent("switch_" + (checked ? "on" : "off"), "reimbursement_notifications", TealiumHelper.ATTR_ACCOUNT_SETTINGS);
            }
            return true;
        });

        view.findViewById(R.id.settings_notifications_infos_textview).setOnClickListener(clickedView -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });

    }
}
