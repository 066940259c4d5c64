/*
 * Builds in code a vertical layout with a title text above a horizontal progress bar, then follows
 * a ViewPager as its page-change listener. The bar's maximum is the adapter's page count, and its
 * progress is the one-based position of the selected page. linkWithViewPager needs a pager that
 * already has an adapter, and setTitle can replace the initial string resource at any time.
 */
package be.alrator.android.partenamut.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.alrator.android.partenamut.R;

/**
 * Title of the declaration in progress above a bar that follows the wizard's steps.
 */
public class ScanByPhoneProgressBar extends LinearLayout implements ViewPager.OnPageChangeListener {

    private TextView mTitleTextview;
    private ProgressBar mProgressBar;

    public ScanByPhoneProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitleTextview = new TextView(context);
        mTitleTextview.setText(R.string.scan_progress_query_object);
        // Passing progressBarStyleHorizontal as the default style attribute gives a determinate
        // bar; the default style would give an indeterminate spinner.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(mTitleTextview);
        addView(mProgressBar);
    }

    /**
     * One step of the bar per page of the pager, the current page included.
     */
    public void linkWithViewPager(ViewPager viewPager) {
        // The page count is read once, when the bar is linked.
        mProgressBar.setMax(viewPager.getAdapter().getCount());
        // Called directly because a newly added listener is not told about the page already shown.
        onPageSelected(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(this);
    }

    public void setTitle(String title) {
        mTitleTextview.setText(title);
    }

    @Override
    public void onPageSelected(int position) {
        // Example: with 4 pages, page 0 shows 1 of 4 and the last page shows 4 of 4.
        mProgressBar.setProgress(position + 1);
    }

    /**
     * Scroll and state callbacks are required by the interface and left empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
