/*
 * Supplies the shared frame for the steps of the scan-by-phone pager. onCreateView nests each
 * subclass's content layout inside a common shell that holds the next button. nextStep records a
 * tracking event, moves the host ScanByPhoneActivity's pager forward one page and saves the
 * helper's progress. setMenuVisibility serves as the visibility hook: it reports the screen name
 * held in ANALYTICS_SCREEN_NAME, which subclasses set beforehand. It also shows the subclass's
 * first-shown dialog once and remembers that across recreation through the saved instance state.
 */
package be.alrator.android.partenamut.fragments.scan_by_phone;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.activities.ScanByPhoneActivity;
import be.alrator.android.partenamut.fragments.PAFragment;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

/**
 * Base class for the scan by phone step fragments
 *
 */
public abstract class ScanByPhoneBaseFragment extends PAFragment {

    protected Button mNextButton;


    /**
     * Subclasses set this before setMenuVisibility runs. The base class only reads it, for screen
     * tracking and as the screen of next-button events.
     */
    protected String ANALYTICS_SCREEN_NAME;
    protected String ANALYTICS_ACTION_NAME;
    /**
     * Set once the dialog has been shown outside debug builds. It is saved in onSaveInstanceState
     * and restored in onCreate, so recreating the fragment does not show the dialog again.
     */
    private boolean didShowInfosDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            didShowInfosDialog = savedInstanceState.getBoolean("didShowInfosDialog");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout)inflater.inflate(R.layout.fragment_scan_by_phone_base, container, false);
        int layout = getContentLayout();
        // A layout id of 0 leaves the shell with an empty content area. Otherwise the child is
        // inflated unattached and then added to the content frame, so the shell stays the returned
        // root.
        if(layout != 0) {
            FrameLayout root = (FrameLayout) view.findViewById(R.id.screen_step_content);
            View child = inflater.inflate(layout, container, false);
            root.addView(child);
        }
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNextButton = (Button) view.findViewById(R.id.scan_next_button);
        mNextButton.setText(getNextButtonTitle());

        // A hidden button gets no click listener, so mNextButton drives nextStep only when it is
        // shown.
        if(!showNextButton()) {
            mNextButton.setVisibility(View.GONE);
        } else {
            mNextButton.setOnClickListener(onClickNext);
        }
    }

    private View.OnClickListener onClickNext = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            nextStep();
        }
    };


    public String getNextButtonTitle() {
        return getString(R.string.scan_next);
    }

    /**
     * Go to the next step
     */
    public void nextStep() {
        nextStep(true);
    }

    /**
     * Sends the event with this step's screen name and the overridable action and label, then
     * moves one page forward and saves progress. A subclass that overrides only nextStep() leaves
     * this overload as it is, so nextStep(false) still runs this base path.
     */
    public void nextStep(boolean animateTransition) {

        TrackingHelper.sendEvent(getActivity(), ANALYTICS_SCREEN_NAME, new AnalyticsEvent("transaction", getNextButtonAnalyticsAction(), getNextButtonAnalyticsLabel()));
        changeStep(1, animateTransition);

        ScanByPhoneHelper.getInstance().saveProgress();
    }

    /**
     * Requires the host to be a ScanByPhoneActivity, since the cast fails otherwise. A negative
     * value goes back: -1 from page 3 shows page 2.
     */
    protected void changeStep(int value, boolean animate) {
        ViewPager viewPager = ((ScanByPhoneActivity) getActivity()).getViewpager();
        if(viewPager != null) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + value, animate);
        }
    }

    public String getScreenName() {
        return ANALYTICS_SCREEN_NAME;
    }

    public String getNextButtonAnalyticsAction() {
        return "next";
    }

    public String getNextButtonAnalyticsLabel() {
        return "button_next";
    }

    /**
     * Used as the "page became visible" signal. If no activity is attached yet, the whole call is
     * retried every 300 ms until one is, while the page stays visible. The Handler needs a Looper on the calling thread.
     * Tracking failures are swallowed.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if(menuVisible) {
            try {
                if (getActivity() != null) {
                    AbstractActivity activity = (ScanByPhoneActivity) getActivity();
                    if (activity != null) {
                        activity.setScreenName(ANALYTICS_SCREEN_NAME);
                        TrackingHelper.sendScreen(activity, ANALYTICS_SCREEN_NAME);
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only while the page is still the one shown.
                            if (isMenuVisible())
                                setMenuVisibility(true);
                        }
                    }, 300);
                }

            } catch (Exception ex) {
            }
        }

        // Show the fragment's dialog the first time it becomes visible (every time in debug builds)
        if(menuVisible && !didShowInfosDialog) {

            // When the activity is still missing, the delayed retry above calls this method again,
            // and the dialog check runs at that point.
            if(getActivity() == null)
                return;

            Dialog dialog = getDialogAtFragmentFirstShown();
            if(dialog != null) {
                dialog.show();
                // Only a dialog that is actually returned sets the flag. A null dialog lets later
                // visibility calls ask again.
                if(!Partenamut.DEBUG)
                    didShowInfosDialog = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("didShowInfosDialog", didShowInfosDialog);

    }

    /**
     * Returning 0 adds no step content.
     */
    public abstract int getContentLayout();
    protected ViewGroup getNextButtonParent() {return null;}
    public boolean showNextButton() {
        return true;
    }

    protected Dialog getDialogAtFragmentFirstShown() {return null;}

}
