/*
 * ViewPager subclass with the plain and the layout-inflation constructors, both passed straight to
 * ViewPager, leaving its paging unchanged.
 */
package be.alrator.android.partenamut.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Swipeable pager of the full-screen pictures.
 */
public class ImagesViewPager extends ViewPager {

    public ImagesViewPager(Context context) {
        super(context);
    }

    public ImagesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
