/*
 * Keeps a position-to-fragment map beside FragmentStatePagerAdapter's own bookkeeping.
 * instantiateItem records whatever fragment the superclass returns, and destroyItem drops it
 * before the superclass tears the page down, so getFragmentAtIndex only answers for pages that are
 * currently alive.
 */
package android.support.v4.app;

import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter that also hands out the fragment it currently holds at a position.
 */
public abstract class FixedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by page position and holds only fragments that are between their instantiateItem and
     * destroyItem calls.
     */
    private final SparseArray<Fragment> mInstantiatedFragments = new SparseArray<>();

    public FixedFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // put replaces any earlier entry for the same position, so a re-created page overwrites
        // the old fragment.
        mInstantiatedFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mInstantiatedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * @return the fragment created for this position, or null when it has none (yet)
     */
    public Fragment getFragmentAtIndex(int index) {
        return mInstantiatedFragments.get(index);
    }
}
