/*
 * Offers to turn on fingerprint login and guides the user through it. It closes at once on devices
 * without a fingerprint sensor or without an enrolled fingerprint. Otherwise the scan is started
 * through the base class's startFingerPrint, and onFingerPrintSuccess switches the screen to its
 * activated state and stores the preference. The fromDashboard extra changes the theme, the action
 * bar colour and title, and makes finish clear the first-time flag. From the activated state, the
 * user can go to the main pager with the dashboard beneath it in the back stack.
 */
package be.alrator.android.partenamut.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import be.alrator.android.partenamut.DashboardActivity;
import be.alrator.android.partenamut.MainPagerActivity;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;

import com.github.ajalt.reprint.core.Reprint;

public class FingerPrintActivity extends BaseFingerPrintSupportActivity {

    /**
     * Boolean extra read in onCreate; false when absent.
     */
    public static final String EXTRA_FROM_DASHBOARD = "fromDashboard";
    private TextView mTitleTextview;
    private ImageView mSuccessImageview;
    private Button mButton;
    private boolean fromDashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate because the theme depends on it and is set before the window
        // is created.
        fromDashboard = getIntent().getBooleanExtra(EXTRA_FROM_DASHBOARD,false);

        if (Partenamut.IS_PARTENA && !fromDashboard) {
            setTheme(R.style.Theme_Styled_Preferences);
        }

        super.onCreate(savedInstanceState);

        // Both a sensor and at least one enrolled fingerprint are required; otherwise the activity
        // closes without content, and finish still applies its fromDashboard handling.
        if (!Reprint.isHardwarePresent() || !Reprint.hasFingerprintRegistered()) {
            finish();
            return;
        }

        setScreenName("gok-touchid-activation");
        TealiumHelper.trackScreen("GOK - Touch ID - Activation", mScreenName, TealiumHelper.ENV_SETTINGS, TealiumHelper.ATTR_GOK_ACCESS);
        setContentView(R.layout.activity_fingerprint);

        // Partenamut keeps a transparent bar; other flavours colour it by origin, with the guichet
        // colour when opened from the dashboard and the settings colour otherwise.
        if (Partenamut.IS_PARTENAMUT) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,
                    fromDashboard ? R.color.color_guichet :R.color.settings_primary_color )));
        }

        getSupportActionBar().setTitle(fromDashboard ? R.string.title_actionbar_home : R.string.action_settings);

        mTitleTextview = (TextView) findViewById(R.id.titleTextview);
        mSuccessImageview = (ImageView)findViewById(R.id.activatedMarkImageview);
        mButton = (Button) findViewById(R.id.actionButton);
    }

    public void onClickNotNow(View view) {
        sendAnalyticsEvent("cancel_quit");
        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_CANCEL, "not_now",
                TealiumHelper.ATTR_FINGERPRINT);
        finish();
    }

    /**
     * The same button starts the scan until fingerPrintSuccess is set, and after that it acts as
     * the go-to-GOK action.
     */
    public void onClickUseFingerPrint(View view) {
        if (!fingerPrintSuccess) {
            sendAnalyticsEvent("start_touchid");
            TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_ACTIVATE,
                    "touch_id_activation", TealiumHelper.ATTR_FINGERPRINT);
            startFingerPrint();
        } else {
            onclickGoToGOK(view);
        }
    }

    /**
     * Builds a back stack of DashboardActivity followed by MainPagerActivity at page 0, so Back
     * from the pager returns to the dashboard; the first-time flag is cleared here as well.
     */
    public void onclickGoToGOK(View view) {
        //***************************************************
        // Take user to GOK, activate the SharedPreferences
        //***************************************************
        PASharedPrefs.getInstance().setFingerprintEnabled(true);
        PASharedPrefs.getInstance().setTouchIDFirstTime(false);

        Intent activityIntent = MainPagerActivity.newIntent(this, 0);

        Intent parentIntent = new Intent(this, DashboardActivity.class);
        parentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(parentIntent);
        stackBuilder.addNextIntent(activityIntent);
        stackBuilder.startActivities();
    }

    @Override
    public void onFingerPrintSuccess() {
        super.onFingerPrintSuccess();

        mSuccessImageview.setVisibility(View.VISIBLE);
        findViewById(R.id.gokBtton).setVisibility(View.VISIBLE);
        findViewById(R.id.subtitleTextview).setVisibility(View.GONE);
        findViewById(R.id.notNowButton).setVisibility(View.GONE);

        mButton.setVisibility(View.GONE);
        mTitleTextview.setText(R.string.fingerprint_is_activated);

        // The enabled flag is stored as soon as the scan succeeds; onclickGoToGOK sets it again
        // together with the first-time flag.
        PASharedPrefs.getInstance(this).setFingerprintEnabled(true);

        // In the Partena flavour, the separate GOK button stays hidden and the main action button
        // is reused, relabelled to go to GOK.
        if (Partenamut.IS_PARTENA) {
            findViewById(R.id.gokBtton).setVisibility(View.GONE);
            findViewById(R.id.subtitleTextview).setVisibility(View.GONE);
            findViewById(R.id.notNowButton).setVisibility(View.GONE);

            mButton.setVisibility(View.VISIBLE);
            mButton.setText(R.string.fingerprint_go_to_gok);
        }

        GTMHelper.pushClickEvent(this, "activate_touchid", getScreenName());
        TealiumHelper.trackEvent("activate",
                "touch_id_activation", TealiumHelper.ATTR_FINGERPRINT);
    }

    @Override
    public void finish() {
        super.finish();

        // Any exit from a screen opened from the dashboard, including Not now and the early exit
        // when fingerprints are unavailable, clears the first-time flag.
        if(fromDashboard) {
            PASharedPrefs.getInstance().setTouchIDFirstTime(false);
        }
    }
}
