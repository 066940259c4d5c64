/*
 * Supplies the fragments of the scan-by-phone flow in this order: advantages intro, member
 * selection, forms, scan, summary and result. When exactly one dossier exists, the member
 * selection page is dropped, every later page moves up one position, and the count falls from 6 to
 * 5.
 */
package be.alrator.android.partenamut.adapters;

import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.fragments.scan_by_phone.ScanByPhoneFragmentStepForms;
import be.alrator.android.partenamut.fragments.scan_by_phone.ScanByPhoneFragmentStepMemberSelection;
import be.alrator.android.partenamut.fragments.scan_by_phone.ScanByPhoneFragmentStepResume;
import be.alrator.android.partenamut.fragments.scan_by_phone.ScanByPhoneFragmentStepScan;
import be.alrator.android.partenamut.fragments.scan_by_phone.ScanByPhoneFragmentViewPagerAdvantage;
import be.alrator.android.partenamut.fragments.scan_by_phone.ScanByPhoneResultFragment;

public class ScanByPhonePagerAdapter extends FixedFragmentStatePagerAdapter{

	public boolean isUniqueMember = false;
	
	public ScanByPhonePagerAdapter(FragmentManager fm) {
		super(fm);
		
		// A null dossier list counts as several members and gives the full six-page flow. The
		// value is computed once, here.
		isUniqueMember = (PartenamutParams.getOmnimutParams().getDossiers()!=null && PartenamutParams.getOmnimutParams().getDossiers().size() == 1);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0: return new ScanByPhoneFragmentViewPagerAdvantage();
		case 1: return isUniqueMember ? new ScanByPhoneFragmentStepForms() : new ScanByPhoneFragmentStepMemberSelection();
		case 2: return isUniqueMember ? new ScanByPhoneFragmentStepScan() : new ScanByPhoneFragmentStepForms();
		case 3: return isUniqueMember ? new ScanByPhoneFragmentStepResume() : new ScanByPhoneFragmentStepScan();
		case 4: return isUniqueMember ? new ScanByPhoneResultFragment() : new ScanByPhoneFragmentStepResume();
		case 5: return new ScanByPhoneResultFragment();
		}
		
		// Any position outside 0 to 5 gets an empty Fragment.
		return new Fragment();
	}

	@Override
	public int getCount() {
		if(isUniqueMember){
			return 5;
		}else{
			return 6;
		}
	}
	
	/**
	 * Repeats the constructor's test so callers can get the page count without building an
	 * adapter. It reads the dossiers on every call, so its result can differ from the getCount of
	 * an adapter built earlier.
	 */
	public static int getNumberOfPages(){
		boolean isUniqueMember = (PartenamutParams.getOmnimutParams().getDossiers()!=null && PartenamutParams.getOmnimutParams().getDossiers().size() == 1);
		
		if(isUniqueMember){
			return 5;
		}else{
			return 6;
		}
	}

}
