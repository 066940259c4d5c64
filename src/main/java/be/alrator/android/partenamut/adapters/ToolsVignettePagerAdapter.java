/*
 * Uses the same two-page layout as the documents pager, except that page 0 is the sticker order
 * form and page 1 is the shared result fragment in its stickers mode.
 */
package be.alrator.android.partenamut.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import be.alrator.android.partenamut.fragments.tools.VignetteCommandFragment;
import be.alrator.android.partenamut.fragments.tools.VignetteResultFragment;

/**
 * Pages of the sticker order: the order, then its result.
 */
public class ToolsVignettePagerAdapter extends FragmentPagerAdapter {

    public ToolsVignettePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // each page is built once per pager.
        return position == 0 ? VignetteCommandFragment.newInstance() : VignetteResultFragment.newInstance(VignetteResultFragment.TYPE_STICKERS);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
