/*
 * Supplies a fixed two-page pager. Position 0 builds the documents order form, and any other
 * position builds the shared result fragment set to the documents type.
 */
package be.alrator.android.partenamut.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import be.alrator.android.partenamut.fragments.tools.DocumentsCommandFragment;
import be.alrator.android.partenamut.fragments.tools.VignetteResultFragment;

/**
 * Pages of the travel documents request: the order, then its result.
 */
public class ToolsDocumentsPagerAdapter extends FragmentPagerAdapter {

    public ToolsDocumentsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the result page, and getCount limits positions to 0 and
        // 1.
        return position == 0 ? DocumentsCommandFragment.newInstance() : VignetteResultFragment.newInstance(VignetteResultFragment.TYPE_DOCUMENTS);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
