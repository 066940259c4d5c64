/*
 * Sizes an image view to keep its drawable's aspect ratio when one side of the measure spec is
 * zero, deriving that side from the other.
 */
package be.alrator.android.partenamut.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FullWidthImageView extends ImageView {
    public FullWidthImageView(Context context) {
        super(context);
    }

    public FullWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            final Drawable d = getDrawable();

            if (d == null) {
                // With no drawable the view takes no space.
                setMeasuredDimension(0, 0);
            } else {

                // Only the spec sizes are read, not their modes, so a zero size frees a side. For
                // example, width 1080 and height 0 with a 400 x 300 drawable measure 1080 x 810.
                final int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                final int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

                if(measuredHeight == 0 && measuredWidth == 0) {
                    setMeasuredDimension(measuredWidth, measuredHeight);

                } else if (measuredHeight == 0) {

                    // Height is free, WidthMeasureSpec has your hands tied, so width rules
                    setMeasuredDimension(measuredWidth, (measuredWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth()));

                } else if(measuredWidth == 0) {

                    // Width is free, HeightMeasureSpec has your hands tied, so height rules.
                    setMeasuredDimension((measuredHeight * d.getIntrinsicWidth() / d.getIntrinsicHeight()), measuredHeight);

                } else {

                    // both spec are tied
                    setMeasuredDimension(measuredWidth, measuredHeight);
                }
            }
        } catch(final Exception e) {

            // Any failure in the custom measure, such as dividing by a zero intrinsic width or
            // height, falls back to ImageView's own measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
