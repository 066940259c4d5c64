/*
 * Notification settings screen that applies the brand-specific theme and action bar colour, then
 * hosts NotificationsSettingsFragment in the empty layout. The screen name is stored before
 * super.onCreate. A screen view is tracked on every resume, not once at creation.
 */
package be.alrator.android.partenamut.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

public class NotificationsSettingsActivity extends AbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Partenamut.IS_PARTENA) {
            setTheme(R.style.Theme_Styled_Preferences);
        }

        this.mScreenName = TrackingHelper.SCREEN_NAME_NOTIFICATIONS_SETTINGS;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        getSupportActionBar().setTitle(R.string.action_settings);
        if (Partenamut.IS_PARTENAMUT) {
            // ColorDrawable(0) is fully transparent, matching the Color.TRANSPARENT used in
            // FingerprintSettingsActivity.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.settings_primary_color)));
        }

        // Inflate settings
        getFragmentManager().beginTransaction().replace(R.id.layout_empty, new NotificationsSettingsFragment()).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TealiumHelper.trackScreen("WCM - SET - Notifications", "wcm-set-notifications", TealiumHelper.ENV_SETTINGS, TealiumHelper.CAT_ACCOUNT_SETTINGS);
    }

}
