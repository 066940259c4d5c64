/*
 * A ViewPager whose touch swiping is off unless setCanScroll(true) is called. Because mCanScroll
 * starts false, a new pager ignores swipes. Only touch handling is overridden, so page changes
 * made in code still work.
 */
package be.alrator.android.partenamut.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {

    private boolean mCanScroll;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCanScroll) {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning false lets touches pass through to child views instead of turning into page
        // drags.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCanScroll) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }
}
