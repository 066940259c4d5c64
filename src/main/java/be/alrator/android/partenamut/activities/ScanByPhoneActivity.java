/*
 * Runs a multi-step scan flow whose pages come from ScanByPhonePagerAdapter inside a
 * NonSwipeableViewPager, with a progress bar linked to that pager. The system back key, toolbar up
 * and the logout item all go through backToProcessOrCancelRequest,
 * closeActivityAfterSuccessRequest and goBackHome. These either move back a page, stay put, close
 * the screen or ask for confirmation, depending on the current page index and on state held in the
 * ScanByPhoneHelper singleton (the declaration's member, the sent-with-success flag). onCreate
 * records the launch time and the new-demand flag, and may open the intro slideshow on top.
 */
package be.alrator.android.partenamut.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import java.util.List;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.DashboardActivity;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.adapters.ScanByPhonePagerAdapter;
import be.alrator.android.partenamut.fragments.scan_by_phone.ScanByPhoneBaseFragment;
import be.alrator.android.partenamut.fragments.scan_by_phone.ScanByPhoneFragmentStepScan;
import be.alrator.android.partenamut.fragments.scan_by_phone.ScanByPhoneFragmentViewPagerAdvantage;
import be.alrator.android.partenamut.util.NonSwipeableViewPager;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;
import be.alrator.android.partenamut.views.ScanByPhoneProgressBar;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class ScanByPhoneActivity extends AbstractActivity implements ViewPager.OnPageChangeListener {
    private ScanByPhonePagerAdapter mAdapter;
    private ScanByPhoneProgressBar mProgressBar;
    private NonSwipeableViewPager mViewpager;

    @Override
    protected boolean shouldShowLogoutIcon() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_by_phone);

        this.mProgressBar = (ScanByPhoneProgressBar)findViewById(R.id.scan_by_phone_progressbar);
        this.mViewpager = (NonSwipeableViewPager)findViewById(R.id.scan_by_phone_viewpager);

        mAdapter = new ScanByPhonePagerAdapter(getSupportFragmentManager());

        this.mViewpager.setAdapter(mAdapter);
        this.mProgressBar.linkWithViewPager(this.mViewpager);
        this.mViewpager.addOnPageChangeListener(this);

        // l'activity a commencé à se lancer, quelque soit la destination utilisateur (scan first time ou process...)
        PASharedPrefs.getInstance(this).setScanByPhoneUseTime(System.currentTimeMillis());

        // The flag is false when the extra is absent; only resetToFirstStep starts this activity
        // with it set to true.
        ScanByPhoneHelper.getInstance().setIsNewDemand(getIntent().getBooleanExtra("new_demand", false));

        // Debug builds show the intro every launch; otherwise it depends on the preference, which
        // SlidesShowActivity.finish clears for the intro type, so it normally appears once.
        if (Partenamut.DEBUG || PASharedPrefs.getInstance(this).getShouldShowScanIntroSlideShow()) {
            startActivity(SlidesShowActivity.newIntent(this, SlidesShowActivity.TYPE_INTRO_SCAN_BY_PHONE));
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * @return le viewpager de cette activité
     */
    public NonSwipeableViewPager getViewpager() {
        return mViewpager;
    }

    @Override
    public void onBackPressed() {
        backToProcessOrCancelRequest();
    }

    /**
     * Si on a encore le process pour aller à l'étape précedente, on y va ou dans certains cas on reste sur place.
     * Sinon, si la demande n'a pas encore été envoyée, on propose à l'utilisateur d'arreter ou non la demande.
     * @return true si l'activité s'est fermée suite à l'appel de la méthode, false sinon
     */
    private boolean backToProcessOrCancelRequest() {
        // Checks run in a fixed order: the analytics event, then page 0 and its inner announcement
        // pager, then the last page, then any middle page. Only page 0 can reach the
        // close-or-confirm step at the end. Example with 5 pages: index 4 returns false and does
        // nothing, index 2 moves to 1.
        int currentItem = mViewpager.getCurrentItem();
        Fragment currentFragment = mAdapter.getFragmentAtIndex(currentItem);

        // The back event is only sent when the visible page is the scan step; other page types
        // send nothing.
        if (currentFragment instanceof ScanByPhoneFragmentStepScan) {
            ((ScanByPhoneFragmentStepScan) currentFragment).sendAnalyticsEvent(
                    "back",
                    "Button Back",
                    "navigate"
            );
        }

        // si 1er step, on vérifie la page affichée dans le viewpager d'annonce
        if (currentItem == 0) {
            Fragment viewPagerAdvantage = mAdapter.getFragmentAtIndex(0);

            if (viewPagerAdvantage != null) {
                // The cast requires the adapter's first page to be a
                // ScanByPhoneFragmentViewPagerAdvantage; any other type would throw
                // ClassCastException.
                ScanByPhoneFragmentViewPagerAdvantage currentViewPagerAdvantage = (ScanByPhoneFragmentViewPagerAdvantage) viewPagerAdvantage;

                // si on se trouve sur la 2ème page d'annonce, et qu'on tape sur flèche back en haut à gauche, retour à la 1ère page
                if (currentViewPagerAdvantage.getViewpager().getCurrentItem() == 1) {
                    // The progress bar title is reset to the first announcement's text, because
                    // the outer pager index stays 0 and only the inner pager moves.
                    mProgressBar.setTitle(getString(R.string.scan_progress_query_object));
                    currentViewPagerAdvantage.getViewpager().setCurrentItem(0);
                    return false;
                }
            }
        } // si c'est la dernière, il ne faut pas se permettre de revenir en arrière
        else if (currentItem == mAdapter.getCount() - 1) {
            return false;
        }  // si on n'est pas au premier, alors juste on revient à l'étape précédente
        else if (currentItem > 0) {
            mViewpager.setCurrentItem(currentItem - 1);
            return false;
        }

        // sans membre, aucune demande n'est en cours: on ferme directement
        if (ScanByPhoneHelper.getInstance().getDeclaration().getMember() == null) {
            finish();
            return true;
        } else {
            showCancelScanDialog();
            return false;
        }
    }

    /**
     * Ferme l'activité si la demande a été envoyée avec succés
     * @return true si l'activité s'est fermée suite à l'appel de la méthode, false sinon
     */
    private boolean closeActivityAfterSuccessRequest() {
        // Helper data is cleared before finish, so a successfully sent demand is not left in the
        // singleton.
        if (ScanByPhoneHelper.getInstance().isSentWithSuccess()) {
            ScanByPhoneHelper.getInstance().deleteAllData();
            finish();
            return true;
        } else
            return false;
    }

    /**
     * A null callback makes the builder install the default handler, which wipes the demand and
     * finishes this activity.
     */
    private void showCancelScanDialog() {
        showCancelScanDialog(null);
    }

    /**
     * A non-null callback fully replaces the default, so the caller must handle its own data
     * cleanup, navigation and analytics for both buttons. The GTM push and Tealium screen tracking
     * run each time the dialog is shown, whichever button is later chosen.
     */
    private void showCancelScanDialog(MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.scan_progress_cancel_warning_dialog_title)
                .content(R.string.scan_progress_cancel_warning_dialog_message)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(R.string.yes)
                .negativeText(R.string.no);
        GTMHelper.pushBothScreenStates(this, "gok-sbp-71-quit");

        if (callback == null) {
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    GTMHelper.pushClickEvent(ScanByPhoneActivity.this, "confirm_quit", "gok-sbp-71-quit");

                    // Data is deleted before finishing, so a confirmed quit always drops the
                    // in-progress demand.
                    ScanByPhoneHelper.getInstance().deleteAllData();
                    ScanByPhoneActivity.this.finish();
                    TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_CONFIRM, "quit_sbp", TealiumHelper.ATTR_DOCUMENT);
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                    TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_CANCEL, "quit_sbp", TealiumHelper.ATTR_DOCUMENT);
                    GTMHelper.pushClickEvent(ScanByPhoneActivity.this, "cancel_quit", "gok-sbp-71-quit");
                }
            });
        } else {
            builder.callback(callback);
        }

        builder.build().show();

        TealiumHelper.trackScreen("GOK - SBP - 7.1 - Quit Process", "gok-sbp-71-quit", TealiumHelper.ENV_ACTION_CONFIRM, TealiumHelper.CAT_DOCUMENT);
    }

    /**
     * Ouvre une nouvelle instance de cette activité, et y annonce la nouvelle demande.
     */
    public void resetToFirstStep() {
        // The singleton is wiped first, and the new instance's onCreate then sets the new-demand
        // flag to true on the empty helper. This instance finishes after starting its replacement.
        ScanByPhoneHelper.getInstance().deleteAllData();

        Intent intent = new Intent(this, ScanByPhoneActivity.class);
        intent.putExtra("new_demand", true);

        startActivity(intent);
        finish();
    }

    //Toolbar Methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The logout item returns true even while the dialog is still pending. Any other item
        // returns false without reaching the superclass.
        if (item.getItemId() == R.id.action_logout) {
            //If order is already sent or no demand is in progress
            if (ScanByPhoneHelper.getInstance().isSentWithSuccess()
                    || ScanByPhoneHelper.getInstance().getDeclaration().getMember() == null) {
                goBackHome();

            } else {
                // On confirm this goes home instead of only finishing; goBackHome clears the
                // helper data itself.
                showCancelScanDialog(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        goBackHome();
                        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_CONFIRM, "quit_sbp", TealiumHelper.ATTR_DOCUMENT);
                        GTMHelper.pushClickEvent(ScanByPhoneActivity.this, "confirm_quit", "gok-sbp-71-quit");
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_CANCEL, "quit_sbp", TealiumHelper.ATTR_DOCUMENT);
                        GTMHelper.pushClickEvent(ScanByPhoneActivity.this, "cancel_quit", "gok-sbp-71-quit");
                    }
                });
            }

            return true;
        }

        return false;
    }

    // on surcharge pour obtenir le nom d'écran du fragment afin de tracker la déconnexion
    @Override
    protected void goBackHome() {
        // Data is cleared on both branches, before the current fragment is even checked.
        ScanByPhoneHelper.getInstance().deleteAllData();

        // The cast assumes every pager page extends ScanByPhoneBaseFragment. A null fragment
        // passes the cast and then takes the superclass branch.
        ScanByPhoneBaseFragment currentFragment = (ScanByPhoneBaseFragment) mAdapter.getFragmentAtIndex(mViewpager.getCurrentItem());

        // Only the scan step gets the custom dashboard exit with a logout event tagged with its
        // screen name; every other page uses the inherited behaviour.
        if (currentFragment != null && currentFragment instanceof ScanByPhoneFragmentStepScan) {
            Intent intent = new Intent(this, DashboardActivity.class);
            // CLEAR_TOP brings back an existing dashboard instance and removes the activities
            // above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // paramètres d'authentification de l'utilisateur
            Bundle extras = new Bundle();
            extras.putString("userId", PartenamutParams.getOmnimutParams().getUserId());
            extras.putString("password", PartenamutParams.getOmnimutParams().getPassword());
            intent.putExtras(extras);

            startActivity(intent);
            finish();

            // Tracking runs after finish() has been requested; finish only schedules the close, so
            // the fragment's screen name is still readable.
            TrackingHelper.sendEvent(
                    this,
                    currentFragment.getScreenName(),
                    new AnalyticsEvent(
                            "signout",
                            "logout",
                            "Button Log Out",
                            null
                    )
            );

            TealiumHelper.trackEvent("logout", "logout_icon", TealiumHelper.ATTR_GOK_ACCESS);
        } else {
            super.goBackHome();
        }
    }

    @Override
    public boolean onNavigateUp() {
        // After a successful send, up closes the screen and returns true. Otherwise it returns the
        // back-logic result, for example false when it only moves from page 2 to page 1.
        boolean isDone = closeActivityAfterSuccessRequest();
        return !isDone ? backToProcessOrCancelRequest() : true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Same rule as onNavigateUp, for up from the support toolbar.
        boolean isDone = closeActivityAfterSuccessRequest();
        return !isDone ? backToProcessOrCancelRequest() : true;
    }

    public ScanByPhoneProgressBar getProgressBar() {
        return mProgressBar;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // passe aux fragments
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
