/*
 * Hosts the home screen: a ViewPager filled by MyAccountPagerAdapter, a sliding tab strip bound to
 * it, and bottom menu buttons that open the agencies, contact and emergencies pages through the
 * inherited setListener. Each page change updates the screen name, sends it, and for the first two
 * pages also sends an account event. Back presses send a tracking event for the current page and
 * then finish the activity.
 */
package be.alrator.android.partenamut;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;

import be.alrator.android.partenamut.adapters.MyAccountPagerAdapter;
import be.alrator.android.partenamut.adapters.TabsOrder;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import com.astuetz.PagerSlidingTabStrip;

public class PartenamutHomeActivity extends AbstractActivity implements
		ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private Button bAgences;
	private Button bContact;
	private Button bUrgence;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		MyAccountPagerAdapter adapter = new MyAccountPagerAdapter(this,
				getSupportFragmentManager());

		mScreenName = TrackingHelper.SCREEN_NAME_HOME;

		mPager = (ViewPager) findViewById(R.id.mainViewPager);
		mPager.setAdapter(adapter);
		// Keeps up to two pages on each side of the current one alive, so swiping between nearby
		// tabs does not rebuild their fragments.
		mPager.setOffscreenPageLimit(2);
		mPager.addOnPageChangeListener(this);

		PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);

		// The tab strip reads its titles and page count from the pager, so the pager must already
		// have its adapter.
		tabStrip.setViewPager(mPager);

		getSupportActionBar().setTitle(R.string.title_actionbar_home);

		bAgences = (Button) findViewById(R.id.agences_button);
		setListener(bAgences, TabsOrder.PAGE_AGENCES);

		bContact = (Button) findViewById(R.id.contact_button);
		setListener(bContact, TabsOrder.PAGE_CONTACT);

		bUrgence = (Button) findViewById(R.id.urgences_button);
		setListener(bUrgence, TabsOrder.PAGE_EMERGENCIES);

		((ViewGroup) findViewById(R.id.layout_menu))
				.removeViewInLayout(findViewById(R.id.mymut_button));
	}

	@Override
	public void onPageSelected(int position) {

		String eventAction = null;

		// Only positions 0 and 1 set a new screen name and an event action; any other position
		// leaves mScreenName as it was.
		if (position == 0) {
			mScreenName = TrackingHelper.SCREEN_NAME_OVERVIEW_REFUNDS;
			eventAction = "Refunding";
		} else if (position == 1) {
			mScreenName = TrackingHelper.SCREEN_NAME_OVERVIEW_FAMILY_FILES;
			eventAction = "File";
		}

		TrackingHelper.sendScreen(this, mScreenName);

		if (eventAction != null)
			TrackingHelper.sendEvent(this, TrackingHelper.SCREEN_NAME_HOME,
					new AnalyticsEvent("Account", "Consult", eventAction));
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onBackPressed() {

		String screenName = null;

		// Uses the same position-to-screen mapping as onPageSelected; other pages send no back
		// event.
		if (mPager.getCurrentItem() == 0)
			screenName = TrackingHelper.SCREEN_NAME_OVERVIEW_REFUNDS;
		else if (mPager.getCurrentItem() == 1)
			screenName = TrackingHelper.SCREEN_NAME_OVERVIEW_FAMILY_FILES;

		if (screenName != null)
			TrackingHelper.sendEvent(this, screenName, new AnalyticsEvent(
					"Top Menu", "click", "Button Back"));

		// Ends the activity directly instead of calling the default back handling.
		this.finish();
	}

}
