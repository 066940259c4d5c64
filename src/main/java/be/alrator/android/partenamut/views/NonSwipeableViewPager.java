/*
 * A ViewPager whose swipe paging is off by default; setCanScroll(true) lets touch events through
 * again.
 */
package be.alrator.android.partenamut.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {

    private boolean mCanScroll;

    public NonSwipeableViewPager(Context context) {
        super(context);
        setCanScroll(false);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCanScroll(false);
    }

    /**
     * Returning false here means the pager never takes touches away from its child views while
     * scrolling is off.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mCanScroll) {
            return super.onInterceptTouchEvent(event);
        } else return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCanScroll) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.mCanScroll = canScroll;
    }
}
