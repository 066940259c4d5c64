package be.alrator.android.partenamut.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.activities.BaseFingerPrintSupportActivity;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.PrefsHelper;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;

import com.securepreferences.SecurePreferences;

/**
 * Fingerprint login setting. The fragment's switch starts the prompt, and this activity handles
 * its outcome.
 */
public class FingerprintSettingsActivity extends BaseFingerPrintSupportActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate for it to apply to this activity.
        if (Partenamut.IS_PARTENA) {
            setTheme(R.style.Theme_Styled_Preferences);
        }
        super.onCreate(savedInstanceState);
        setScreenName("wcm-settings-loginandsecurity");

        TealiumHelper.trackScreen("WCM - Settings - Login and Security", getScreenName(), TealiumHelper.ENV_SETTINGS, TealiumHelper.CAT_ACCOUNT_SETTINGS);
        setContentView(R.layout.activity_empty);

        getSupportActionBar().setTitle(R.string.action_settings);

        if (Partenamut.IS_PARTENAMUT) {
            // ColorDrawable(0) is fully transparent.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.settings_primary_color)));
        }

        // Inflate settings
        getFragmentManager().beginTransaction().replace(R.id.layout_empty, new FingerprintSettingsFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onFingerPrintSuccess() {
        super.onFingerPrintSuccess();
        PASharedPrefs.getInstance().setFingerprintEnabled(true);
        SecurePreferences securePreferences = PrefsHelper.getPrefs(getApplicationContext());
        GTMHelper.pushClickEvent(this, "activate_touchid", getScreenName());
        // Credentials are stored only when the preferences and both the password and the user id
        // exist. Otherwise the enabled flag is set with nothing stored. The password goes under
        // "insurance" and the user id under "name".
        if (securePreferences != null
                && PartenamutParams.getOmnimutParams().getPassword() != null
                && PartenamutParams.getOmnimutParams().getUserId() != null) {
            securePreferences.edit().putString("insurance", PartenamutParams.getOmnimutParams().getPassword()).
                    putString("name", PartenamutParams.getOmnimutParams().getUserId()).apply();
        }

    }

    /**
     * Null when no fragment is attached to the container, which disableFingerprint checks for.
     */
    private FingerprintSettingsFragment getFragment() {
        return (FingerprintSettingsFragment) getFragmentManager().findFragmentById(R.id.layout_empty);

    }

    /**
     * Cancelling the prompt turns the switch back off, because the fragment has already accepted
     * the change.
     */
    @Override
    public void onNegative() {
        super.onNegative();
        disableFingerprint();
    }

    @Override
    public void onFingerTooManyAttempts() {
        super.onFingerTooManyAttempts();
        hideDialog();
        disableFingerprint();
        Toast.makeText(this, R.string.fingerprint_error_too_many_attempts, Toast.LENGTH_SHORT).show();
    }

    /**
     * setChecked does not fire the change listener. The fragment's disable branch (prefs flag,
     * analytics) therefore does not run from here.
     */
    private void disableFingerprint() {
        FingerprintSettingsFragment fingerFragment = getFragment();
        if (fingerFragment != null) {
            fingerFragment.checkFingerprint(false);
        }
    }


}
