/*
 * Main settings screen hosting SettingsFragment under the tag main_settings; the fragment is added
 * only on first creation, so a recreated activity keeps the restored instance. Back first pops any
 * fragment back stack. At the root, if the fragment reports a language change, back restarts
 * DashboardActivity with CLEAR_TOP and passes the current user id and password as extras;
 * otherwise it finishes normally. The up button calls goBackHome.
 */
package be.alrator.android.partenamut.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.DashboardActivity;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

public class SettingsActivity extends AbstractActivity {

    private static final String TAG = "main_settings";

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Partenamut.IS_PARTENA) {
            setTheme(R.style.Theme_Styled_Preferences);
        }

        this.mScreenName = TrackingHelper.SCREEN_NAME_SETTINGS;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        getSupportActionBar().setTitle(R.string.action_settings);

        if (Partenamut.IS_PARTENAMUT) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.settings_primary_color)));
        }

        // Inflate settings
        if (savedInstanceState == null) {
            // The tag lets onBackPressed find this fragment again with findFragmentByTag.
            getFragmentManager().beginTransaction().replace(R.id.layout_empty, new SettingsFragment(), TAG).commitAllowingStateLoss();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) // checked with SDK, this method call will only be done with API 11+
    @Override
    public void onBackPressed() {
        // Below API 11 the fragment manager checks are skipped and back behaves as usual.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int stackCount = getFragmentManager().getBackStackEntryCount();
            if (stackCount > 0) {
                getFragmentManager().popBackStack();
            } else {
                SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentByTag(TAG);
                if (fragment != null && fragment.isDidChangeLanguage()) {
                    Intent intent = new Intent(this, DashboardActivity.class);
                    // If a DashboardActivity is already in the task, CLEAR_TOP closes the
                    // activities above it, this one included.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", PartenamutParams.getOmnimutParams().getUserId());
                    bundle.putString("password", PartenamutParams.getOmnimutParams().getPassword());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // goBackHome runs, and the item is still passed to super.onOptionsItemSelected,
            // because nothing returns early here.
            goBackHome();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TealiumHelper.trackScreen("WCM - Settings", "wcm-set-general_settings", TealiumHelper.ENV_SETTINGS, TealiumHelper.CAT_ACCOUNT_SETTINGS);
    }

}
