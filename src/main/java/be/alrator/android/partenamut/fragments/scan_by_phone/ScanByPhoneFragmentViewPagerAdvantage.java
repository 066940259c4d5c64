/*
 * Hosts a two-page swipeable pager within the scan-by-phone flow: page 0 is
 * ScanByPhoneFragmentStepAdvantage and page 1 is ScanByPhoneFragmentStepAdvantageMessage. The
 * pages go through the child fragment manager so they belong to this fragment; the pager is
 * exposed to callers and the base class's next button is turned off.
 */
package be.alrator.android.partenamut.fragments.scan_by_phone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import be.alrator.android.partenamut.R;

public class ScanByPhoneFragmentViewPagerAdvantage extends ScanByPhoneBaseFragment {

    private ViewPager viewpager;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewpager = (ViewPager) view.findViewById(R.id.viewPager);

        FragmentStatePagerAdapter fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields the message page; getCount limits positions to
                // 0 and 1.
                if (position == 0) {
                    return new ScanByPhoneFragmentStepAdvantage();
                }
                return new ScanByPhoneFragmentStepAdvantageMessage();
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        viewpager.setAdapter(fragmentStatePagerAdapter);
    }

    public ViewPager getViewpager() {
        return viewpager;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_viewpager;
    }

    @Override
    public boolean showNextButton() {
        return false;
    }
}
