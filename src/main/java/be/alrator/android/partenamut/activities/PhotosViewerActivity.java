/*
 * Full-screen pager over a list of PATempImage items passed in the "images" extra, starting at the
 * page given by the "position" extra. The action bar title shows the current page number over the
 * total count. The screen reports an event to TrackingHelper once per creation and a Tealium
 * screen view on every resume. The options menu is suppressed.
 */
package be.alrator.android.partenamut.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.adapters.ImagesPagerAdapter;
import be.alrator.android.partenamut.domain.models.PATempImage;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;
import be.alrator.android.partenamut.views.ImagesViewPager;

import java.util.ArrayList;

public class PhotosViewerActivity extends AbstractActivity implements ViewPager.OnPageChangeListener {
	
	private ImagesPagerAdapter mAdapter;
	private ArrayList<PATempImage> photos;
	
	public static Intent newIntent(Context context, ArrayList<PATempImage> images, int position) {
		Intent intent = new Intent(context, PhotosViewerActivity.class);
		intent.putParcelableArrayListExtra("images", images);
		intent.putExtra("position", position);
		
		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_photosviewer);
	    mScreenName = "gok-sbp-52-review_pictures";
	    TrackingHelper.sendEvent(this, mScreenName, new AnalyticsEvent("transaction", "zoom", "zoom_picture"));
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    // photos must be set before onPageSelected runs, because the title reads its size. A
	    // missing "position" starts at the first image.
	    photos = getIntent().getParcelableArrayListExtra("images");
	    int position = getIntent().getIntExtra("position", 0);
	    
	    ImagesViewPager viewPager = (ImagesViewPager)findViewById(R.id.photos_viewpager);

	    mAdapter = new ImagesPagerAdapter(photos);
	    viewPager.setAdapter(mAdapter);
	    viewPager.addOnPageChangeListener(this);
	    viewPager.setCurrentItem(position);
	    // Called by hand because setting the item the pager is already on, such as 0, may not fire
	    // the listener, which would leave the title unset.
	    onPageSelected(position);
	    
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// The 0-based position is shown 1-based: position 2 of five photos gives "3/5".
		getSupportActionBar().setTitle((position + 1) + "/" + photos.size());
	}
	
	@Override
	protected int getActionBarArrowColor() {
		return getResources().getColor(Partenamut.IS_PARTENA ? R.color.white : R.color.pa_text_dark);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		TealiumHelper.trackScreen("GOK - SBP - 5.2 - Review Pictures", "gok-sbp-52-review_pictures", TealiumHelper.ENV_WEBFORM, TealiumHelper.CAT_DOCUMENT);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

}
