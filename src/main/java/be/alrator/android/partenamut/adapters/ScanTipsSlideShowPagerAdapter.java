/*
 * Serves a seven-page slideshow of scanning tips. Each page's title and image are loaded by
 * resource name, and each page the user selects is reported to analytics as a screen view.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import be.alrator.android.partenamut.fragments.scan_by_phone.SlideShowFragment;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;

public class ScanTipsSlideShowPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{

	private Context mApplicationContext;
	
	public ScanTipsSlideShowPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mApplicationContext = context.getApplicationContext();
	}

	@Override
	public Fragment getItem(int position) {
		
		// Position p looks up scan_slideshow_title_(p+1) and img_slideshow_sbp_(p+1), so resources
		// numbered 1 to 7 must exist.
		int titleStringId = mApplicationContext.getResources().getIdentifier(String.format("scan_slideshow_title_%s", position + 1), "string", mApplicationContext.getPackageName());
		int imageRessourceId = mApplicationContext.getResources().getIdentifier(String.format("img_slideshow_sbp_%s", position + 1), "drawable", mApplicationContext.getPackageName());

		// Only position 6 is flagged as the last page.
		return SlideShowFragment.newInstance(mApplicationContext.getString(titleStringId), imageRessourceId, (position == getCount()-1));
	}

	@Override
	public int getCount() {
		return 7;
	}

	@Override public void onPageScrollStateChanged(int state) {	}
	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) {
		// The screen name carries the 1-based page number. For example, position 2 sends GOK - SBP
		// - 4.3.3 - How to and gok-sbp-433-how_to.
		if (position < getCount()) {
			TealiumHelper.trackScreen("GOK - SBP - 4.3." + (position + 1) + " - How to", "gok-sbp-43" + (position + 1) + "-how_to", TealiumHelper.ENV_CONTENT_INFOS, TealiumHelper.CAT_DOCUMENT);
		}
	}


}
