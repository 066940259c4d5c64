/*
 * Preference screen with a single fingerprint switch keyed FingerprintEnabled; it casts
 * getActivity() to FingerprintSettingsActivity, so it must be hosted there. Switching on asks the
 * activity to start the fingerprint prompt. Switching off hides the prompt, clears the stored flag
 * and sends analytics events.
 */
package be.alrator.android.partenamut.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;

public class FingerprintSettingsFragment extends PreferenceFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_fingerprint);

        Preference fingerprintPref = findPreference("FingerprintEnabled");
        fingerprintPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true accepts the change at once, so the switch shows on before
                // fingerprint succeeds. The activity unchecks it again on refusal or after too
                // many attempts.
                if ((Boolean) newValue) {
                    ((FingerprintSettingsActivity) getActivity()).startFingerPrint(null);
                } else {
                    ((FingerprintSettingsActivity) getActivity()).hideDialog();
                    PASharedPrefs.getInstance().setFingerprintEnabled(false);
                    GTMHelper.pushClickEvent(getActivity(), "deactivate_touchid", ((AbstractActivity)getActivity()).getScreenName());
                    TealiumHelper.trackEvent("deactivate", "touch_id_activation", TealiumHelper.ATTR_FINGERPRINT);
                }
                return true;
            }
        });
    }


    /**
     * Lets the host activity set the switch state directly, without going through the change
     * listener.
     */
    public void checkFingerprint(boolean checkState) {
        ((SwitchPreference) findPreference("FingerprintEnabled")).setChecked(checkState);
    }

}
