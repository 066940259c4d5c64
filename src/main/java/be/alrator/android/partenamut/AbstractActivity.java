/*
 * Base activity that screens extend to share setup, navigation and analytics. On creation it locks
 * the current orientation, enables the up button and, after a 500 ms delay, pushes a screen-open
 * event if mScreenName is set by then; on each resume it tints the up arrow and pushes a
 * screen-visible event. It handles the action-bar up and logout items, and setMenu finds the
 * bottom tab buttons and wires them to restart MainPagerActivity at a tab position.
 * initializeGTMContainer loads a Google Tag Manager container into GTMHelper's static state, which
 * later pushes use. Subclasses set mScreenName and may override the hook methods.
 */
package be.alrator.android.partenamut;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import be.alrator.android.partenamut.adapters.TabsOrder;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.NotificareUtils;
import be.alrator.android.partenamut.util.analytics.AnalyticsDimension;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * Nom d'ecran a utiliser dans le tracking Google Analytics. Obligatoire.
     */
    protected String mScreenName;
    /**
     * Becomes true only inside the delayed onCreate runnable, right after the screen-open push is
     * sent.
     */
    protected boolean didPushScreenOpen;

    //Tabs
    protected LinearLayout mTabsLayout;
    /**
     * Cached between setMenu calls: home, partenair and agences are looked up only while null, so
     * a second setMenu keeps the first buttons found; contact and urgence are looked up again on
     * every call.
     */
    protected Button bHome;
    protected Button bPartenair;
    protected Button bAgences;
    protected Button bUrgence;
    protected Button bContact;
    /**
     * Static and not final, so a change made from any subclass applies to every activity.
     */
    protected static float SIZE_TEXT_MENU = 12f;
    //Tabs


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pins the orientation the activity was created in, so rotating the device afterwards does
        // not recreate it; created in portrait, it stays portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // setElevation exists only from Lollipop on; zero removes the shadow under the action
            // bar.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0f);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The delay leaves time for a subclass that sets mScreenName after super.onCreate returns;
        // if it is still null when the runnable fires, no screen-open event is sent and
        // didPushScreenOpen stays false.
        if (shouldSendAnalyticsScreenName()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mScreenName != null) {
                        GTMHelper.pushScreenOpen(AbstractActivity.this, mScreenName);
                        didPushScreenOpen = true;
                    }
                }
            },500);
        }
        AppUtils.usePreferredLanguage(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when IS_PARTENA is false is the up arrow replaced by the vector drawable, tinted
        // with getActionBarArrowColor so subclasses can change the colour.
        if (!Partenamut.IS_PARTENA) {

            VectorDrawableCompat upArrow = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black_24dp, null);
            if (upArrow != null) {
                upArrow.setColorFilter(getActionBarArrowColor(), PorterDuff.Mode.SRC_ATOP);

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setHomeAsUpIndicator(upArrow);
                }
            }
        }
        // Unlike onCreate this checks mScreenName at once, with no delay, and runs on every
        // resume, the first one included.
        if (mScreenName != null && shouldSendAnalyticsScreenName()) {
            GTMHelper.pushScreenVisible(this, mScreenName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mymut_menu, menu);
        MenuItem actionLogout = menu.findItem(R.id.action_logout);
        if(actionLogout != null) {
            // With IS_PARTENAMUT the item gets the logout icon and its visibility comes from
            // shouldShowLogoutIcon; otherwise it shows the home icon and keeps the visibility set
            // in the menu resource.
            actionLogout.setIcon(Partenamut.IS_PARTENAMUT ? R.drawable.logout : R.drawable.ic_action_home);
            if (Partenamut.IS_PARTENAMUT) {
                actionLogout.setVisible(shouldShowLogoutIcon());
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up button only tracks the action and finishes this activity; it does not open a
            // parent activity.
            case android.R.id.home:
                if (mScreenName != null) {
                    TrackingHelper.sendActionBack(this, mScreenName);
                }
                finish();
                return true;
            case R.id.action_logout:
                if (Partenamut.IS_PARTENAMUT) {
                    logout();
                    TealiumHelper.trackEvent("logout", "logout_icon", TealiumHelper.ATTR_GOK_ACCESS);
                }
                else {
                    // Remonte a l'accueil
                    goBackHome();
                }
                // Runs after either branch, so the logout action is tracked whether the item
                // logged out or went home.
                TrackingHelper.sendActionLogout(this, mScreenName);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears the connected flag and Partenamut.isUserAuthToNotificare, then opens
     * DashboardActivity with CLEAR_TOP, which removes the activities above an existing Dashboard
     * in the task; this activity does not call finish itself.
     */
    protected void logout() {
        PartenamutParams.getOmnimutParams().setConnected(false);
        NotificareUtils.logoutFromNotificare();
        Partenamut.isUserAuthToNotificare = false;
        Intent i = new Intent(this, DashboardActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(i);
    }

    /**
     * Unlike logout, this keeps the session: the stored user id and password go into the intent
     * extras, and finish() closes this activity even when no Dashboard sits below it in the task.
     */
    protected void goBackHome() {
        // Retourne a DashboardActivity
        Intent i = new Intent(this, DashboardActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Restore user
        Bundle extras = new Bundle();
        extras.putString("userId", PartenamutParams.getOmnimutParams().getUserId());
        extras.putString("password", PartenamutParams.getOmnimutParams().getPassword());
        i.putExtras(extras);
        this.startActivity(i);
        finish();
        if (mScreenName != null) {
            // finish() does not stop this method, so the event is still sent after the activity is
            // marked as finishing.
            TrackingHelper.sendEvent(mScreenName, AnalyticsDimension.sessionDimensions(this), new AnalyticsEvent("Top Menu", "click", "Button Home", null));
        }
    }

    /**
     * A null button means the layout has no such tab and is skipped. Only the five TabsOrder
     * positions tested below get a listener; any other position leaves the button without one.
     */
    protected void setListener(Button button, int position) {
        if (button == null) {
            return;
        }
        if (position == TabsOrder.PAGE_LOGIN) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PartenamutParams.getOmnimutParams().isConnected();
                    showMainPagerActivity("tab_my_mut", TabsOrder.PAGE_LOGIN);
                }
            });
        }
        else if (position == TabsOrder.PAGE_AGENCES) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMainPagerActivity("tab_agencies", TabsOrder.PAGE_AGENCES);
                }
            });
        }
        else if (position == TabsOrder.PAGE_CONTACT) {

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    goToContact();
                }
            });
        } else if (position == TabsOrder.PAGE_PARTENAIR) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMainPagerActivity("tab_partenair", TabsOrder.PAGE_PARTENAIR);
                }
            });
        }
        else if (position == TabsOrder.PAGE_EMERGENCIES) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMainPagerActivity("tab_emergency", TabsOrder.PAGE_EMERGENCIES);
                }
            });
        }
    }

    public void goToContact() {
        showMainPagerActivity("tab_contact", TabsOrder.PAGE_CONTACT);
    }

    /**
     * Navigates only when the stored pager position differs from the requested one, or when this
     * is FormulaireThanksActivity, matched by simple class name so a rename breaks that case. For
     * example, with the pager already on PAGE_AGENCES, tapping Agences does nothing. The new
     * MainPagerActivity uses CLEAR_TOP, and this activity is finished.
     */
    private void showMainPagerActivity(String name, int position) {
        if (PartenamutParams.getOmnimutParams().getPagerposition() != position ||
                getClass().getSimpleName().equals("FormulaireThanksActivity")) {
            overridePendingTransition(0, 0);
            Intent intent = new Intent(MainPagerActivity.newIntent(this, position));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    protected void setMenu() {
        setMenu(null);
    }

    /**
     * Must run after setContentView, since every lookup goes through findViewById. mTabsLayout
     * always comes from the activity's own view; layoutHeaderFooter, when given, is searched
     * instead only for the buttons.
     */
    protected void setMenu(LinearLayout layoutHeaderFooter) {
        mTabsLayout = (LinearLayout) findViewById(R.id.layout_menu);

        if (bHome == null) {
            if (layoutHeaderFooter != null)  {
                bHome = (Button) layoutHeaderFooter.findViewById(R.id.mymut_button);
            }
            else {
                bHome = (Button) findViewById(R.id.mymut_button);
            }
            setListener(bHome, TabsOrder.PAGE_LOGIN);
        }

        if (bPartenair == null) {
            if (layoutHeaderFooter != null) {
                bPartenair = (Button) layoutHeaderFooter.findViewById(R.id.partenair_button);
            }
            else {
                bPartenair = (Button) findViewById(R.id.partenair_button);
            }
            setListener(bPartenair, TabsOrder.PAGE_PARTENAIR);
        }

        if (bAgences == null) {
            if (layoutHeaderFooter != null) {
                bAgences = (Button) layoutHeaderFooter.findViewById(R.id.agences_button);
            }
            else {
                bAgences = (Button) findViewById(R.id.agences_button);
            }
            setListener(bAgences, TabsOrder.PAGE_AGENCES);
        }

        // No null guard here, so each call looks up the contact and emergency buttons again and
        // sets new listeners on them.
        if (layoutHeaderFooter != null) {
            bContact = (Button) layoutHeaderFooter.findViewById(R.id.contact_button);
        }
        else {
            bContact = (Button) findViewById(R.id.contact_button);
        }
        setListener(bContact, TabsOrder.PAGE_CONTACT);

        if (layoutHeaderFooter != null) {
            bUrgence = (Button) layoutHeaderFooter.findViewById(R.id.urgences_button);
        }
        else {
            bUrgence = (Button) findViewById(R.id.urgences_button);
        }
        setListener(bUrgence, TabsOrder.PAGE_EMERGENCIES);
    }

    /**
     * Needs setMenu to have run first, since mTabsLayout is read here and would be null otherwise.
     * Every child is deselected before the chosen view is selected, so only one tab shows as
     * selected.
     */
    protected void selectButton(View selectedButton) {
        for (int i=0; i<mTabsLayout.getChildCount(); i++) {
            View button = mTabsLayout.getChildAt(i);
            button.setSelected(false);
            // Before Lollipop each child must be a Button with a top compound drawable, because
            // drawable index 1 is tinted light gray by hand.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((Button) button).getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.pa_tabs_gray_light), PorterDuff.Mode.SRC_IN);
            }
        }
        selectedButton.setSelected(true);
    }

    private void sendAnalyticsTabSelected(String tab) {
        String screen = mScreenName;


        if (screen == null) {
            if (this instanceof LoginActivity) {
                screen = TrackingHelper.SCREEN_NAME_LOGIN;
            }
            else if (this instanceof PartenamutHomeActivity) {
                screen = TrackingHelper.SCREEN_NAME_HOME;
            }
        }

        if (screen != null) {
            TrackingHelper.sendEvent(this, screen, new AnalyticsEvent("navigate", "click", tab, null));
        }
    }

    /**
     * Unlike the other readers of mScreenName, which skip work on null, this throws, so it must
     * not be called before a subclass sets the name.
     */
    public String getScreenName() {
        if (mScreenName == null) {
            throw new RuntimeException("ScreenName can not be null");
        }
        return mScreenName;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * True only for these three activity classes, and only while the user is connected.
     */
    protected boolean shouldShowLogoutIcon() {
        return (this instanceof MainPagerActivity || this instanceof ToolsActivity || this instanceof DossierActivity) && PartenamutParams.getOmnimutParams().isConnected();
    }

    @Override
    public void onBackPressed() {
        if (mScreenName != null) {
            // Tracked before super.onBackPressed, which may finish the activity.
            TrackingHelper.sendActionBack(this, mScreenName);
        }
        super.onBackPressed();
    }

    /**
     * Returns the arrow color of the custom toolbar.
     * @return The arrow's color.
     */
    protected int getActionBarArrowColor() {
        // Fixed default colour; subclasses override this to tint the up arrow differently.
        return Color.parseColor("#151F78");
    }

    protected void initializeGTMContainer() {
        TagManager tagManager = TagManager.getInstance(this);
        tagManager.setVerboseLoggingEnabled(true);
        // IS_PRODUCTION chooses between the two container ids; R.raw.gtm_container_v1 is the
        // bundled default container used when no other version can be loaded.
        String gtmContainerId = Partenamut.IS_PRODUCTION ? "GTM-TGJQQS" : "GTM-W7C8F9";
        PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferNonDefault(gtmContainerId,
                        R.raw.gtm_container_v1);
        // With the two-second timeout, a load that takes longer delivers a holder whose status is
        // not successful, so the failure branch below runs.
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // The holder is stored even when loading failed. gtmInitialized records the
                // outcome, and onGTMContainerLoaded() runs only on success.
                GTMHelper.setContainerHolder(containerHolder);
                containerHolder.getContainer();
                if (!containerHolder.getStatus().isSuccess()) {
                    GTMHelper.gtmInitialized = false;
                    return;
                }
                GTMHelper.gtmInitialized = true;
                GTMHelper.setContainerHolder(containerHolder);
                onGTMContainerLoaded();
            }
        }, 2, TimeUnit.SECONDS);
    }

    /**
     * Hook called only after a successful container load; the base version only logs in debug
     * builds, so subclasses override it to act once the container is ready.
     */
    public void onGTMContainerLoaded() {
        if (Partenamut.DEBUG) {
            Log.i("GTM", "GTM container loaded in " + getClass().getSimpleName());
        }
    }

    /**
     * Sends an analytics event (from GTM)
     *
     * @param eventName The event name
     */
    protected void sendAnalyticsEvent(String eventName) {
        // Both the event name and mScreenName are required; if either is null nothing is pushed
        // and debug builds log an error instead.
        if (mScreenName != null && eventName != null) {
            GTMHelper.pushClickEvent(this, eventName, mScreenName);

        }
        else {
            if (Partenamut.DEBUG) {
                Log.e("GTM", String.format("can't send event %s in %s ", eventName, getClass().getSimpleName()));
            }
        }
    }

    /**
     * If an activity should send its analytics screen name to GTM or not
     * @return Whether the activity should send its analytics screen name
     */
    protected boolean shouldSendAnalyticsScreenName() {
        // Returning false from an override turns off both the delayed screen-open push in onCreate
        // and the screen-visible push in onResume.
        return true;
    }
}
