/*
 * Hosts the main tabbed screen: a ViewPager backed by MainPagerAdapter, whose pages are switched
 * by a row of bottom buttons and, when the layout has one, a sliding tab strip. Swipes and taps
 * all end in onPageSelected(int, boolean). That method records the index, recolours the action
 * bar, status bar and indicator, reports the screen to the analytics helpers, starts or stops
 * watching location providers and checks for a maintenance message. On the login page it can also
 * start fingerprint login; a recognised fingerprint fills the login fragment from secure
 * preferences and submits it. onResume replays the last selection, except during the first half
 * second after onCreate.
 */
package be.alrator.android.partenamut;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import be.alrator.android.partenamut.activities.BaseFingerPrintSupportActivity;
import be.alrator.android.partenamut.adapters.MainPagerAdapter;
import be.alrator.android.partenamut.adapters.TabsOrder;
import be.alrator.android.partenamut.domain.CitySuggestion;
import be.alrator.android.partenamut.events.LocationProviderChangedEvent;
import be.alrator.android.partenamut.fragments.main.LoginFragment;
import be.alrator.android.partenamut.fragments.main.PartenairFragment;
import be.alrator.android.partenamut.managers.ServiceCenterAvailabilityManager;
import be.alrator.android.partenamut.network.KsoapClient;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.NotificareUtils;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.PrefsHelper;
import be.alrator.android.partenamut.util.analytics.AnalyticsDimension;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;
import be.alrator.android.partenamut.views.PADialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.securepreferences.SecurePreferences;

import de.greenrobot.event.EventBus;

/**
 * Serves as both the pager's page-change listener and the click listener of the bottom buttons, so
 * swiping and tapping reach the same page setup.
 */
public class MainPagerActivity extends BaseFingerPrintSupportActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Read once in onCreate; the flag it sets can then be queried and cleared through
     * shouldRedirectToRefunds and setRedirectToRefunds.
     */
    public static final String EXTRA_REDIRECT_TO_REFUNDS = "extra-redirect-to-refunds";
    private LocationManager locationManager;
    /**
     * Last GPS state seen by mProviderChangeReceiver. It starts false, so the first broadcast
     * received while GPS is on counts as a change and posts an event.
     */
    private boolean mGPSEnabled;
    /**
     * Maintenance dialog currently shown, if any; it is kept so that a second dialog is not opened
     * while one is still showing.
     */
    private PADialog dialog;
    private ViewPager mViewPager;
    /**
     * Colour of the selected page, applied to the action bar or indicator. A posted runnable reads
     * it later, so it holds whatever page was selected most recently by the time that runnable
     * runs.
     */
    private int mActionBarColor;
    private PagerSlidingTabStrip mSlidingTabStrip;
    /**
     * Index most recently passed to onPageSelected(int, boolean), replayed by onResume.
     */
    private int mPagerIndex;
    private boolean mRedirectToRefunds;
    /**
     * True from onCreate until a handler clears it 500 ms later; while it is set, onResume does
     * not replay the page selection.
     */
    private boolean isCreating;

    /**
     * Posts a sticky LocationProviderChangedEvent only when GPS actually flips between enabled and
     * disabled, not on every provider broadcast. Sticky posting lets subscribers that register
     * later still receive the last change. It is registered only while the agencies page is
     * selected.
     */
    private BroadcastReceiver mProviderChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (!mGPSEnabled) {
                    mGPSEnabled = true;
                    EventBus.getDefault().postSticky(new LocationProviderChangedEvent());
                    Log.i("Provider", "GPS enabled");
                }
            } else {
                if (mGPSEnabled) {
                    mGPSEnabled = false;
                    EventBus.getDefault().postSticky(new LocationProviderChangedEvent());
                    Log.i("Provider", "GPS disabled");
                }
            }
        }
    };

    /**
     * Builds an intent that opens this activity on a given page; onCreate reads the
     * "pagerPosition" extra and falls back to a default page when it is absent.
     */
    public static Intent newIntent(Context packageContext, int itemIndex) {
        Intent intent = new Intent(packageContext, MainPagerActivity.class);
        intent.putExtra("pagerPosition", itemIndex);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Under IS_PARTENAMUT the menu is left entirely to the superclass. Otherwise the logout
        // menu appears only when the user is connected and the login page is showing.
        // onPageSelected ends by invalidating the menu, so this check runs again after each page
        // change.
        if (Partenamut.IS_PARTENAMUT) {
            return super.onCreateOptionsMenu(menu);
        }
        if (PartenamutParams.getOmnimutParams().isConnected() &&
                mViewPager.getCurrentItem() == TabsOrder.PAGE_LOGIN) {
            getMenuInflater().inflate(R.menu.menu_logout, menu);
            return true;
        } else {
            // Returning false means no options menu is displayed for this pass.
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_viewpager);

        isCreating = true;

        // Must run before any onPageSelected call, because that method reads mTabsLayout to find
        // the button for the selected page.
        setupBottomMenu();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mainPagerAdapter);

        mSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_indicator);
        // The tab strip is optional in the layout. When it is present, it wraps the pager and
        // forwards page changes to this activity; otherwise the listener is added to the pager
        // directly. In both cases exactly one route delivers onPageSelected.
        if (mSlidingTabStrip != null) {
            mSlidingTabStrip.setViewPager(mViewPager);
            mSlidingTabStrip.setOnPageChangeListener(this);
        } else {
            mViewPager.addOnPageChangeListener(this);
        }

        // Example: with no "pagerPosition" extra, an IS_PARTENAMUT build opens on the contact page
        // and any other build opens on the login page.
        int defaultPosition = Partenamut.IS_PARTENAMUT ? TabsOrder.PAGE_CONTACT : TabsOrder.PAGE_LOGIN;

        int itemIndex = getIntent().getIntExtra("pagerPosition", defaultPosition);

        mViewPager.setCurrentItem(itemIndex);
        mRedirectToRefunds = getIntent().getBooleanExtra(EXTRA_REDIRECT_TO_REFUNDS, false);

        // Ends the creation window after 500 ms, so that only later resumes re-run the page setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isCreating = false;
            }
        }, 500);

        // Calling it here applies the colours, analytics, receiver state and fingerprint prompt
        // for the login page on first display.
        if (itemIndex == TabsOrder.PAGE_LOGIN) //No pageSelected event is called when item index is 0
            onPageSelected(TabsOrder.PAGE_LOGIN);

        // Loads city suggestions from the bundled CSV and starts a service-centre availability
        // fetch. The fetch is repeated on every swipe or tap through onPageSelected(int).
        CitySuggestion.loadFromCSVAssets(this);
        ServiceCenterAvailabilityManager.getInstance().fetch(this);
    }

    /**
     * Picks the action-bar title and mScreenName for a page and sends the matching TealiumHelper
     * screen view. The title defaults to the home title, which the login page keeps.
     * onPageSelected then pushes the mScreenName chosen here to GTMHelper.
     */
    private void setScreenName(int index) {

        int title = R.string.title_actionbar_home;
        switch (index) {
            case TabsOrder.PAGE_PARTENAIR:
                title =  R.string.partenair;
                mScreenName = "pac-view_card";
                // The fragment may not exist yet or may be of another type; any exception is
                // swallowed so that the title is still set.
                try {
                    PartenairFragment fragment = (PartenairFragment) ((MainPagerAdapter) mViewPager.getAdapter()).getFragmentAtIndex(index);
                    fragment.sendTealiumScreen();
                } catch (Exception ignore) {}

                break;
            case TabsOrder.PAGE_LOGIN:
                // Only the screen name depends on the connection state; the Tealium screen sent is
                // the same either way.
                if (PartenamutParams.getOmnimutParams().isConnected())
                    mScreenName = TrackingHelper.SCREEN_NAME_HOME_OLK;
                else
                    mScreenName = TrackingHelper.SCREEN_NAME_LOGIN;

                TealiumHelper.trackScreen("GOK - Login", "gok-home",
                        "", "");
                break;

            case TabsOrder.PAGE_AGENCES:
                title = R.string.activity_main_label_agence;

                // Both GPS branches send the same Tealium screen; only the GTM screen name records
                // whether location is enabled.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    mScreenName = TrackingHelper.SCREEN_NAME_LOCALISATION_ENABLED;
                    TealiumHelper.trackScreen("SA - Search Page", "sa-search_page",
                            TealiumHelper.ENV_SEARCH_RESULTS_PAGE, TealiumHelper.CAT_CONTACT_INBOUND);
                }
                else {
                    mScreenName = TrackingHelper.SCREEN_NAME_LOCALISATION_DISABLED;
                    TealiumHelper.trackScreen("SA - Search Page", "sa-search_page",
                            TealiumHelper.ENV_SEARCH_RESULTS_PAGE, TealiumHelper.CAT_CONTACT_INBOUND);
                }

                break;
            case TabsOrder.PAGE_CONTACT:
                title = R.string.title_actionbar_contact;
                mScreenName = TrackingHelper.SCREEN_NAME_CONTACT;
                TealiumHelper.trackScreen("CC - Contact Details", "cc-contact_details",
                        TealiumHelper.ENV_MENU, TealiumHelper.CAT_CONTACT_INBOUND );

                break;
            case TabsOrder.PAGE_EMERGENCIES:
                title = R.string.activity_main_label_urgence;
                mScreenName = TrackingHelper.SCREEN_NAME_EMERGENCY_PHONE_NUMBERS_LIST;
                TealiumHelper.trackScreen("EMG - Phone Numbers", "emg-phone_numbers",
                        TealiumHelper.ENV_CONTENT_INFOS, TealiumHelper.CAT_CONTENT);
        }
        // An index outside these cases keeps the home title and leaves mScreenName as it was.
        getSupportActionBar().setTitle(title);
    }

    /**
     * Looks up the bottom layout and its buttons. Every button except the partenair one is
     * dereferenced directly, so those must be present in the layout; the partenair button is
     * optional.
     */
    private void setupBottomMenu() {
        mTabsLayout = (LinearLayout) findViewById(R.id.layout_menu);
        bHome = (Button) findViewById(R.id.mymut_button);
        bAgences = (Button) findViewById(R.id.agences_button);
        bContact = (Button) findViewById(R.id.contact_button);
        bUrgence = (Button) findViewById(R.id.urgences_button);
        bPartenair = (Button) findViewById(R.id.partenair_button);

        bHome.setOnClickListener(this);
        bAgences.setOnClickListener(this);
        bContact.setOnClickListener(this);
        bUrgence.setOnClickListener(this);


        if (bPartenair != null)
            bPartenair.setOnClickListener(this);
    }

	/**
	 * Entry point for swipes and taps, so it counts as a click event. It also asks KsoapClient for
	 * the maintenance message without a listener and refetches service-centre availability.
	 */
	@Override
	public void onPageSelected(int index) {

        onPageSelected(index, true);

        KsoapClient.getInstance().getMaintenanceMessage();


        ServiceCenterAvailabilityManager.getInstance().fetch(this);
	}

    /**
     * The clickEvent flag is false when called from onResume. In that case only the "screen
     * visible" push is sent, not the "screen open" one.
     */
    public void onPageSelected(int index, boolean clickEvent) {

        ActionBar actionBar = getSupportActionBar();
        // Guichet colours are the defaults and are kept for any index the switch does not list.
        int color = getResources().getColor(R.color.color_guichet_darker);
        mPagerIndex = index;
        // The index is also stored in the shared params object, where other code can read the
        // current page.
        PartenamutParams.getOmnimutParams().setPagerposition(index);
        mActionBarColor = getResources().getColor(R.color.color_guichet);

        switch (index) {
            case TabsOrder.PAGE_PARTENAIR:
                if (PartenamutParams.getOmnimutParams().isConnected()) {
                    mActionBarColor = getResources().getColor(R.color.blue_dark);
                    color = getResources().getColor(R.color.blue_dark);
                } else {
                    mActionBarColor = getResources().getColor(R.color.blue_dark);
                    color = getResources().getColor(R.color.blue_dark);
                }
                break;
            case TabsOrder.PAGE_LOGIN:
                mActionBarColor = getResources().getColor(R.color.color_guichet);
                color = getResources().getColor(R.color.color_guichet_darker);
                break;
            case TabsOrder.PAGE_AGENCES:
                mActionBarColor = getResources().getColor(R.color.color_agences);
                color = getResources().getColor(R.color.color_agences_darker);
                break;
            case TabsOrder.PAGE_CONTACT:
                mActionBarColor = getResources().getColor(R.color.color_contact);
                color = getResources().getColor(R.color.color_contact_darker);
                break;
            case TabsOrder.PAGE_EMERGENCIES:
                mActionBarColor = getResources().getColor(R.color.color_urgences);
                color = getResources().getColor(R.color.color_urgences_darker);
                break;
        }

        setScreenName(index);
        if (clickEvent) {
            GTMHelper.pushScreenOpen(this, mScreenName);
        }
        GTMHelper.pushScreenVisible(this, mScreenName);

        // Looks up the button by page index, which relies on the children of mTabsLayout being in
        // the same order as the page indices.
        final View currentButton = mTabsLayout.getChildAt(index);

        // Under IS_PARTENA only the action bar is tinted. The other branch selects the bottom
        // button and tints the indicator, dereferencing mSlidingTabStrip directly, so that layout
        // needs the tab strip.
        if (Partenamut.IS_PARTENA){
            actionBar.setBackgroundDrawable(new ColorDrawable(mActionBarColor));
        }
        else {
            selectButton(currentButton);
            // Before Lollipop, the button's top drawable (index 1 of getCompoundDrawables) is
            // tinted with the page colour. The tint is posted, so it runs after the current
            // message and uses the colour current at that time.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                currentButton.post(new Runnable() {
                    @Override
                    public void run() {
                        ((Button) currentButton).getCompoundDrawables()[1].setColorFilter(mActionBarColor, PorterDuff.Mode.SRC_IN);
                    }
                });
            }
            mSlidingTabStrip.setIndicatorColor(mActionBarColor);
        }

        // Drawing the system bar background and clearing the translucent status flag are both
        // needed for setStatusBarColor to take effect. The status bar gets the darker shade of the
        // page colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
        // Location-provider broadcasts are listened for only while the agencies page is shown.
        // Unregistering a receiver that is not registered throws, and that exception is ignored
        // here.
        if (index == TabsOrder.PAGE_AGENCES) {
            if (mProviderChangeReceiver != null) {
                registerReceiver(mProviderChangeReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
            }
        } else {
            try {
                if (mProviderChangeReceiver != null)
                    unregisterReceiver(mProviderChangeReceiver);
            } catch (Exception ignored) {}
        }
        // Runs the local and remote maintenance checks for this page.
        handleMaintenanceMessage(index);

        SecurePreferences sprefs = PrefsHelper.getPrefs(getApplicationContext());

        if (sprefs != null){

            String pass = sprefs.getString("insurance", "" );
            // Prompts for a fingerprint only when all of these hold: the pager is on the login
            // page, fingerprint login is enabled, a non-empty password is stored under
            // "insurance", and the user is not connected.
            if (mViewPager.getCurrentItem() == TabsOrder.PAGE_LOGIN && PASharedPrefs.getInstance(this).getFingerprintEnabled() && pass != null && pass.length() > 0 &&  !PartenamutParams.getOmnimutParams().isConnected()) {
                try {
                    startFingerPrint();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Rebuilds the options menu so onCreateOptionsMenu sees the new page.
        supportInvalidateOptionsMenu();
    }

    /**
     * The first call builds the dialog and hands it to the superclass. Later calls reuse
     * mFingerprintDialog and reset its title and content. In both cases the neutral password
     * button starts hidden; it is revealed only after an unrecognised attempt.
     */
    @Override
    protected void startFingerPrint() {
        if (mFingerprintDialog == null){
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title(getString(R.string.fingerprint_connect))
                    .content(R.string.fingerprint_dialog_confirm_content)
                    .negativeText(R.string.general_cancel)
                    .neutralText(R.string.login_fingerprint_password_button)
                    .iconRes(R.drawable.ic_fp_40px)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            focusPasswordField();
                        }
                    })
                    .build();
            dialog.getActionButton(DialogAction.NEUTRAL).setVisibility(View.GONE);
            super.startFingerPrint(dialog);
        }
        else {
            mFingerprintDialog.getTitleView().setText(getString(R.string.fingerprint_connect));
            mFingerprintDialog.getActionButton(DialogAction.NEUTRAL).setVisibility(View.GONE);
            mFingerprintDialog.getContentView().setText(R.string.login_fingerprint_message);

            super.startFingerPrint();
        }
    }

    /**
     * Moves focus to the login fragment's password field and shows the keyboard 100 ms later,
     * giving focus time to settle. Any failure, such as a missing fragment, is ignored.
     */
    private void focusPasswordField() {
        try {
            final LoginFragment loginFragment = (LoginFragment)((MainPagerAdapter)mViewPager.getAdapter()).getFragmentAtIndex(TabsOrder.PAGE_LOGIN);
            loginFragment.getPasswordField().requestFocus();
            loginFragment.getPasswordField().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showKeyboard(MainPagerActivity.this,loginFragment.getPasswordField());
                }
            }, 100);
        }catch (Exception e){}
    }

    /**
     * After a failed match, shows the retry title and reveals the password button. Example: on the
     * third failure getFingerPrintRetries() reaches 3, so the dialog closes and focus moves to the
     * password field.
     */
    @Override
    public void onFingerPrintNotRecognized() {
        super.onFingerPrintNotRecognized();

        mFingerprintDialog.getTitleView().setText(R.string.login_fingerprint_try_again);
        mFingerprintDialog.getActionButton(DialogAction.NEUTRAL).setVisibility(View.VISIBLE);

        if (getFingerPrintRetries() >= 3) {
            hideDialog();
            focusPasswordField();
        }
    }

    @Override
    public void onFingerTooManyAttempts() {
        super.onFingerTooManyAttempts();
        hideDialog();
        focusPasswordField();
    }

    @Override
    public void onFingerPrintSuccess() {

        super.onFingerPrintSuccess();
        try {

            PASharedPrefs.getInstance(this).setTouchIDFirstTime(false);

            final LoginFragment loginFragment = (LoginFragment)((MainPagerAdapter)mViewPager.getAdapter()).getFragmentAtIndex(TabsOrder.PAGE_LOGIN);
            SecurePreferences sprefs = PrefsHelper.getPrefs(getApplicationContext());

            if (sprefs != null) {
                String pass = sprefs.getString("insurance", "");
                String user = sprefs.getString("name", "");


                loginFragment.getPasswordField().setText(pass);
                loginFragment.getLoginField().setText(user);

                // Posted so that the login click runs after the field texts set above have been
                // applied.
                loginFragment.getPasswordField().post(new Runnable() {
                    @Override
                    public void run() {
                        loginFragment.onLoginClicked(null);
                    }
                });
            }
        }catch (Exception e){}
    }

    /**
     * Performs two checks: a local maintenance-period dialog, then a remote maintenance-message
     * request whose result is stored in the shared params.
     */
    private void handleMaintenanceMessage(int index) {

        if (index == TabsOrder.PAGE_AGENCES ||
                index == TabsOrder.PAGE_LOGIN) {

            // Dismissing this dialog sends the user to the contact page and selects its button, so
            // the login and agencies pages are left while maintenance is on.
            if (Partenamut.IS_PARTENAMUT && AppUtils.isInMaintenancePeriod()){
                if (dialog == null || (dialog != null && !dialog.isShowing())) {

                    dialog = AppUtils.showMaintenanceDialog(
                            this, null);
                }
                String label = index == TabsOrder.PAGE_AGENCES ? "Search Agencies Messaging"
                        : "home olk messaging";
                GTMHelper.pushScreenVisible(this, label);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mViewPager.setCurrentItem(TabsOrder.PAGE_CONTACT);
                        selectButton(mTabsLayout.getChildAt(TabsOrder.PAGE_CONTACT));
                    }
                });
            }
        }

        // && binds tighter than ||, so the request is made for IS_PARTENA on the login page, or
        // for IS_PARTENAMUT on the login or agencies page.
        if (Partenamut.IS_PARTENA && index == TabsOrder.PAGE_LOGIN ||
                Partenamut.IS_PARTENAMUT && (index == TabsOrder.PAGE_LOGIN
                || index == TabsOrder.PAGE_AGENCES)){

            KsoapClient.getInstance().getMaintenanceMessage(new KsoapClient.KsoapCompletionListener() {

                @Override
                public void onComplete(String result) {
                    try {

                        // True when the stored message and the result are both null or both
                        // non-null. Example: stored null and result "x" makes the first clause
                        // false, so the else branch runs. In other words, the else branch handles
                        // a message appearing or disappearing; otherwise the result is only
                        // stored.
                        if ((PartenamutParams.getOmnimutParams().maintenanceMessage != null
                                || result == null) && ((PartenamutParams.getOmnimutParams().maintenanceMessage == null
                                || result != null))) {
                            PartenamutParams.getOmnimutParams().maintenanceMessage = result;
                        }else {
                            PartenamutParams.getOmnimutParams().maintenanceMessage = result;

                            // Under IS_PARTENA the adapter is replaced, after setting null first,
                            // so the pages are rebuilt with the new message. Otherwise a dialog is
                            // shown if none is showing. If one is showing, its listener is cleared
                            // before dismissing it, so closing it does not redirect to the contact
                            // page.
                            if (Partenamut.IS_PARTENA) {
                                MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
                                mViewPager.setAdapter(null);
                                mViewPager.setAdapter(mainPagerAdapter);

                            }
                            else if (dialog == null || (dialog != null && !dialog.isShowing())) {
                                dialog = AppUtils.showMaintenanceDialog(MainPagerActivity.this, null);
                            } else {
                                try {
                                    dialog.setOnDismissListener(null);
                                    dialog.dismiss();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } catch (NullPointerException e) {
                        if (Partenamut.DEBUG) {
                            e.printStackTrace();
                        }
                        // Even after a NullPointerException the result is still stored, so the
                        // next comparison starts from it.
                        PartenamutParams.getOmnimutParams().maintenanceMessage = result;
                    }
                }
            });
        }
    }

    /**
     * Rebuilds all pages with a new adapter and rebinds the tab strip. onPageSelected is called
     * directly so that the login-page setup runs even if the pager reports no page change.
     */
    public void refreshFragments() {
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mainPagerAdapter);
        if (mSlidingTabStrip != null) {
            mSlidingTabStrip.setViewPager(mViewPager);
            mSlidingTabStrip.setOnPageChangeListener(this);
        }
        mViewPager.setCurrentItem(TabsOrder.PAGE_LOGIN);
        onPageSelected(TabsOrder.PAGE_LOGIN);
    }


    /**
     * Sends a "Tab Menu"/"select" event tagged with the current screen name; nothing is sent
     * before any screen name has been set.
     */
    private void sendAnalyticsTabSelected(String label) {
        if (mScreenName != null) {
            AnalyticsEvent event = new AnalyticsEvent("Tab Menu", "select", label, null);
            TrackingHelper.sendEvent(mScreenName, AnalyticsDimension.getRightDimensions(this), event);
        }
    }


    /**
     * Maps a bottom button to its page, with unknown ids falling back to the login page.
     * setCurrentItem then triggers onPageSelected through the page-change listener.
     */
    @Override
    public void onClick(View v) {
        int index = TabsOrder.PAGE_LOGIN;
        switch (v.getId()) {
            case R.id.mymut_button:
                index = TabsOrder.PAGE_LOGIN;
                break;
            case R.id.agences_button:
                index = TabsOrder.PAGE_AGENCES;
                break;
            case R.id.contact_button:
                index = TabsOrder.PAGE_CONTACT;
                break;
            case R.id.urgences_button:
                index = TabsOrder.PAGE_EMERGENCIES;
                break;
            case R.id.partenair_button:
                index = TabsOrder.PAGE_PARTENAIR;
                break;
        }
        mViewPager.setCurrentItem(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the current page's setup, without a click event, whenever the activity
        // returns to the foreground after the creation window.
        if (!isCreating) {
            onPageSelected(mPagerIndex, false);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver may never have been registered, so the exception from unregistering is
        // ignored.
        try {
            if (mProviderChangeReceiver != null)
                unregisterReceiver(mProviderChangeReceiver);
        } catch (Exception ignored) {}

        super.onDestroy();
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }


    @Override
    public void finish() {

        //disconnect user
        if (AppUtils.isInMaintenancePeriod()) {
            PartenamutParams.getOmnimutParams().setConnected(false);// Update flag
            NotificareUtils.logoutFromNotificare();
            Partenamut.isUserAuthToNotificare = false;
        }

        super.finish();
    }

    @Override
    protected boolean shouldSendAnalyticsScreenName() {
        return false;
    }

    public boolean shouldRedirectToRefunds() {
        return mRedirectToRefunds;
    }

    public void setRedirectToRefunds(boolean redirectToRefunds) {
        mRedirectToRefunds = redirectToRefunds;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null)
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The logout item comes from menu_logout. Under IS_PARTENAMUT the home button behaves like
        // back.
        if (item.getItemId() == R.id.action_logout_main) {
            logout();
            return true;
        }
        else if (item.getItemId() == android.R.id.home && Partenamut.IS_PARTENAMUT){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // On the partenair page under IS_PARTENAMUT, back first pops that fragment's child back
        // stack; the activity handles back only once that stack is empty.
        if (Partenamut.IS_PARTENAMUT && mViewPager.getCurrentItem() == TabsOrder.PAGE_PARTENAIR){
            MainPagerAdapter adapter = (MainPagerAdapter) mViewPager.getAdapter();
            Fragment fragment = adapter.getFragmentAtIndex(TabsOrder.PAGE_PARTENAIR);
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0){
                fragment.getChildFragmentManager().popBackStackImmediate();
                return;
            }
        }

        super.onBackPressed();
    }
}
