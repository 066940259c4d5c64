/*
 * Shows a paged slideshow in one of two modes, picked by the "type" extra: the scan-by-phone intro
 * or the scan tips. Each mode has its own adapter and its own analytics screen names per page, and
 * a circle indicator follows the pager. finish() clears the preference that matches the mode, and
 * ScanByPhoneActivity reads the intro preference to decide whether to launch this screen.
 */
package be.alrator.android.partenamut.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.adapters.ScanIntroSlideShowPagerAdapter;
import be.alrator.android.partenamut.adapters.ScanTipsSlideShowPagerAdapter;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import com.viewpagerindicator.CirclePageIndicator;

public class SlidesShowActivity extends AbstractActivity implements ViewPager.OnPageChangeListener {
    public static final int TYPE_INTRO_SCAN_BY_PHONE = 0;
    public static final int TYPE_TIPS_SCAN_DOCUMENT = 1;
    public static final int INTENT_RESULT_CAMERA = 11;
    public static final int INTENT_RESULT_LIBRARY = 12;

    private ViewPager viewPager;

    /**
     * True only in tips mode while the tips preference is still set; when true, the close button
     * is hidden.
     */
    private boolean isFirstTime = false;
    private int type;

    /**
     * The type goes into the "type" extra. onCreate falls back to TYPE_TIPS_SCAN_DOCUMENT, so an
     * intent without the extra opens the tips.
     */
    public static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, SlidesShowActivity.class);
        intent.putExtra("type", type);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slideshow);

        this.viewPager = (ViewPager)findViewById(R.id.viewPager);
        final CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.circleIndicators);

        Intent intent = getIntent();
        type = intent.getIntExtra("type", TYPE_TIPS_SCAN_DOCUMENT);

        // Any type other than TYPE_INTRO_SCAN_BY_PHONE takes the tips branch, including unknown
        // values.
        if (type == TYPE_INTRO_SCAN_BY_PHONE) {
            this.viewPager.setAdapter(new ScanIntroSlideShowPagerAdapter(this, getSupportFragmentManager()));
            isFirstTime = false;
            mScreenName = "gok-sbp-101-onboarding";
        } else {
            this.viewPager.setAdapter(new ScanTipsSlideShowPagerAdapter(this, getSupportFragmentManager()));
            isFirstTime = PASharedPrefs.getInstance().getShouldShowScanSlideShow();
            mScreenName = "gok-sbp-431-how_to";

            // initialise la 1ère page du slideshow dès l'ouverture
            if (Partenamut.IS_PARTENAMUT) {
                ((ScanTipsSlideShowPagerAdapter) this.viewPager.getAdapter()).onPageSelected(0);
            }
        }

        indicator.setViewPager(viewPager);
        indicator.setFillColor(Color.WHITE);
        // An ARGB colour with alpha 0x44, about 27% opaque white, for the inactive dots.
        indicator.setPageColor(Color.parseColor("#44ffffff"));
        indicator.setStrokeColor(Color.TRANSPARENT);
        this.viewPager.addOnPageChangeListener(this);

        if (Partenamut.IS_PARTENAMUT) {
            // The cast needs whichever adapter was set, intro or tips, to implement
            // OnPageChangeListener.
            this.viewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) this.viewPager.getAdapter());
        }

        ImageView closeView = ((ImageView)findViewById(R.id.close_imageview));
        closeView.setOnClickListener(onCLickClose);
        if (isFirstTime){
            closeView.setVisibility(View.GONE);
        }

        // ViewPager does not call onPageSelected for the page shown first, so it is called by hand
        // to track the opening screen.
        onPageSelected(0);
    }

    /**
     * Sends the back event under the mode's screen name, then the base class's analytics event,
     * then finish(), which also clears the mode's preference.
     */
    private View.OnClickListener onCLickClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TrackingHelper.sendEvent(SlidesShowActivity.this,
                    mScreenName,
                    new AnalyticsEvent(
                            "navigate",
                            "back",
                            "button_back"
                    )
            );
            sendAnalyticsEvent("back");
            finish();
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        if (type == TYPE_INTRO_SCAN_BY_PHONE) {
            // The page number is appended as decimal digits: position 0 gives
            // "gok-sbp-101-onboarding" and position 2 gives "gok-sbp-103-onboarding". A tenth page
            // would give "gok-sbp-1010-onboarding".
            int step = position + 1;
            String screenName = "gok-sbp-10" + step + "-onboarding";
            GTMHelper.pushScreenVisible(this, screenName);
            TealiumHelper.trackScreen(
                    "GOK - SBP - 1.0." + step + " - Onboarding",
                    screenName, // "gok-sbp-10x-onboarding"
                    TealiumHelper.ENV_CONTENT_INFOS,
                    TealiumHelper.CAT_DOCUMENT
            );
        } else {
            // Tips pages only push a GTM screen, with no Tealium call: position 1 gives
            // "gok-sbp-432-how_to".
            int step = position + 1;
            String screenName = "gok-sbp-43" + step + "-how_to";
            GTMHelper.pushScreenVisible(this, screenName);
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void finish() {
        // The preference is cleared on every call to finish, so the slideshow is marked as seen
        // however this screen closes through finish.
        if (type == TYPE_INTRO_SCAN_BY_PHONE) {
            PASharedPrefs.getInstance().setShouldShowScanIntroSlideShow(false);
        } else {
            PASharedPrefs.getInstance().setShouldShowScanSlideShow(false);
        }
        super.finish();
    }

    public void onClick(View v) {

    }
}
