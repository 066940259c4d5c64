/*
 * Builds an account screen out of the home layout. It removes one menu button, binds a
 * MyAccountPagerAdapter to the ViewPager and links a tab strip to the pager. When the user selects
 * the first or second page, it sends an analytics event. mPager is set in onViewCreated.
 */
package be.alrator.android.partenamut.fragments.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.adapters.MyAccountPagerAdapter;
import be.alrator.android.partenamut.fragments.PAFragment;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import com.astuetz.PagerSlidingTabStrip;

public class MyAccountViewPagerFragment extends PAFragment implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;

    public static MyAccountViewPagerFragment newInstance() {
        MyAccountViewPagerFragment myAccountViewPagerFragment = new MyAccountViewPagerFragment();
        Bundle args = new Bundle();
        myAccountViewPagerFragment.setArguments(args);
        return myAccountViewPagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyAccountPagerAdapter pagerAdapter = new MyAccountPagerAdapter(getActivity(), getChildFragmentManager());
        mPager = (ViewPager) view.findViewById(R.id.mainViewPager);
        ViewGroup layoutMenu = ((ViewGroup) view.findViewById(R.id.layout_menu));
        if (layoutMenu != null) {
            // removeViewInLayout detaches the button without requesting a new layout pass. The
            // step is skipped when the inflated layout has no layout_menu.
            layoutMenu.removeViewInLayout(view.findViewById(R.id.mymut_button));
        }
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.indicator);
        mPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so swiping between nearby
        // pages does not recreate them.
        mPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(mPager);
        // The tab strip takes over the pager's page-change callbacks and passes them on to this
        // fragment, so the listener goes on the strip and not the pager.
        tabStrip.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Position 0 maps to "Refunding" and 1 to "File"; any other position sends nothing. The event
     * is filed under the home screen name, and screenName is only used in the null check.
     */
    @Override
    public void onPageSelected(int position) {

        String screenName = null;
        String label = null;
        if (position == 0) {
            screenName = TrackingHelper.SCREEN_NAME_OVERVIEW_REFUNDS;
            label = "Refunding";
        } else if (position == 1) {
            screenName = TrackingHelper.SCREEN_NAME_OVERVIEW_FAMILY_FILES;
            label = "File";
        }

        if(label != null && screenName != null)
            TrackingHelper.sendEvent(getActivity(), TrackingHelper.SCREEN_NAME_HOME,
                new AnalyticsEvent("Account", "Consult", label));

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
