/*
 * Serves a four-page intro slideshow. Titles and images are looked up by resource name, not fixed
 * ids, and the final page is flagged so its fragment knows it is last.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import be.alrator.android.partenamut.fragments.scan_by_phone.IntroSlideShowFragment;

public class ScanIntroSlideShowPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{

	private Context mApplicationContext;
	
	public ScanIntroSlideShowPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mApplicationContext = context.getApplicationContext();
	}

	@Override
	public Fragment getItem(int position) {
		
		// Names use 1-based numbers: position 0 looks up scan_sbp_title_1 and
		// img_slideshow_sbp_intro_1. All four titles must exist, or getIdentifier returns 0 and
		// getString then throws.
		int titleStringId = mApplicationContext.getResources().getIdentifier(String.format("scan_sbp_title_%s", position + 1), "string", mApplicationContext.getPackageName());
		int imageRessourceId = mApplicationContext.getResources().getIdentifier(String.format("img_slideshow_sbp_intro_%s", position + 1), "drawable", mApplicationContext.getPackageName());

		return IntroSlideShowFragment.newInstance(mApplicationContext.getString(titleStringId), position + 1, imageRessourceId,
				(position == getCount()-1));
	}

	@Override
	public int getCount() {
		return 4;
	}

	/**
	 * None of the page-change callbacks do anything here.
	 */
	@Override public void onPageScrollStateChanged(int state) {	}
	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) {
	}


}
