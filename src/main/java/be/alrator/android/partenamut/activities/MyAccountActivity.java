/*
 * Entry point for the account sections, chosen by the int "type" extra. Refunds and family file
 * are shown as fragments filling the content area, while stickers and documents are forwarded to
 * ToolsActivity and this activity closes. Back and the action bar home button first pop the child
 * back stack of a visible fragment, and fall through to the default behaviour only when nothing
 * was popped.
 */
package be.alrator.android.partenamut.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.MonDossierFragment;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.RemboursementFragment;
import be.alrator.android.partenamut.ToolsActivity;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

public class MyAccountActivity extends AbstractActivity {

	public static final int TYPE_REFUNDS = 0;	
	public static final int TYPE_FILE = 1;	
	public static final int TYPE_STICKERS = 2;
	public static final int TYPE_DOCUMENTS = 3;

	
	public static Intent newIntent(Context context, int type) {
		Intent intent = new Intent(context, MyAccountActivity.class);
		intent.putExtra("type", type);
		
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Partenamut.IS_PARTENA) {
			getSupportActionBar().setTitle(R.string.title_actionbar_home);
		}
		
		// A missing extra gives TYPE_REFUNDS. Any value other than 0, 1 and 2, not just
		// TYPE_DOCUMENTS, opens documents.
		int type = getIntent().getIntExtra("type", TYPE_REFUNDS);
		Fragment fragment = null;
		
		if(type == TYPE_REFUNDS) {
			fragment = new RemboursementFragment();
			mScreenName = TrackingHelper.SCREEN_NAME_OVERVIEW_REFUNDS;
		} else if(type == TYPE_FILE) {
			fragment = new MonDossierFragment();
			mScreenName = TrackingHelper.SCREEN_NAME_OVERVIEW_FAMILY_FILES;
		} else if(type == TYPE_STICKERS) {
			startActivity(ToolsActivity.newVignettesIntent(this));
			finish();
		} else {
			startActivity(ToolsActivity.newDocumentsIntent(this));
			finish();
		}
		
		
		// On recreation the fragment manager restores the fragment itself, so adding it only when
		// savedInstanceState is null avoids a second copy. The fragment stays null for the two
		// forwarded types.
		if (savedInstanceState == null && fragment != null ) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		
	}
	
	@Override
	public void onBackPressed() {
		if(!canChildFragmentsGoBack()) {
			super.onBackPressed();
		}
	}
	
	private boolean canChildFragmentsGoBack() {
    	FragmentManager fm = getSupportFragmentManager();
    	// The first visible fragment with child back stack entries gets one entry popped, and the
    	// screen name is pushed again. Null entries in the list are skipped.
    	for(Fragment f : fm.getFragments()) {
    		if(f != null && f.isVisible()) {
    			FragmentManager fmChild = f.getChildFragmentManager();
    			if(fmChild.getBackStackEntryCount() > 0) {
    				fmChild.popBackStack();
    				GTMHelper.pushScreenVisible(this, mScreenName);
    				return true;
    			}
    		}
    	}
    	return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if(canChildFragmentsGoBack()) {
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

}
