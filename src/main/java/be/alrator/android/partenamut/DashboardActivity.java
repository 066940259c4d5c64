/*
 * Home screen activity. On creation it copies optional credentials from the launching intent into
 * the shared Omnimut params. It then routes each of five buttons either to MainPagerActivity,
 * opened on a given tab, or to SettingsActivity.
 */
package be.alrator.android.partenamut;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import be.alrator.android.partenamut.adapters.TabsOrder;
import be.alrator.android.partenamut.settings.SettingsActivity;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

/**
 * Home screen: opens the main tabs (my account, agencies, contact, emergencies) and the settings.
 * Reopened with CLEAR_TOP by the home action and by logout; the "userId" and "password" extras
 * of the home action restore the user.
 */
public class DashboardActivity extends AbstractActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // mScreenName is inherited from AbstractActivity, and this screen reports itself under the
        // home screen name.
        mScreenName = TrackingHelper.SCREEN_NAME_HOME;

        // Each extra is applied only when present, so a plain launch without extras keeps whatever
        // user and password the params already hold.
        String userId = getIntent().getStringExtra("userId");
        String password = getIntent().getStringExtra("password");
        if (userId != null) {
            PartenamutParams.getOmnimutParams().setUserId(userId);
        }
        if (password != null) {
            PartenamutParams.getOmnimutParams().setPassword(password);
        }

        // All five buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.dashboard_account_button).setOnClickListener(this);
        findViewById(R.id.dashboard_agencies_button).setOnClickListener(this);
        findViewById(R.id.dashboard_contact_button).setOnClickListener(this);
        findViewById(R.id.dashboard_emergencies_button).setOnClickListener(this);
        findViewById(R.id.dashboard_settings_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The account, agencies, contact and emergencies buttons each open MainPagerActivity on
        // the matching TabsOrder page; any id not listed here falls through and does nothing.
        switch (v.getId()) {
            case R.id.dashboard_account_button:
                startActivity(MainPagerActivity.newIntent(this, TabsOrder.PAGE_LOGIN));
                break;
            case R.id.dashboard_agencies_button:
                startActivity(MainPagerActivity.newIntent(this, TabsOrder.PAGE_AGENCES));
                break;
            case R.id.dashboard_contact_button:
                startActivity(MainPagerActivity.newIntent(this, TabsOrder.PAGE_CONTACT));
                break;
            case R.id.dashboard_emergencies_button:
                startActivity(MainPagerActivity.newIntent(this, TabsOrder.PAGE_EMERGENCIES));
                break;
            case R.id.dashboard_settings_button:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }
}
