/*
 * Gives a view a rounded-corner background that reacts to touch, and returns the drawable it set.
 * On API 21 and later the background is a RippleDrawable: its content is a rounded rectangle in
 * the normal color, and a white rounded mask keeps the ripple inside the same corners. On older
 * versions it is a StateListDrawable that switches between rounded rectangles in the pressed and
 * normal colors. The two shorter overloads both lead to the five-argument method with
 * DEFAULT_LIGHT as the ripple color; one of them first resolves color resource ids.
 */
package be.alrator.android.partenamut.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import be.alrator.android.partenamut.R;

public class PASelectors {
    /**
     * ARGB hex: white with alpha 0x88, so the ripple is a partly transparent light overlay on the
     * normal color.
     */
    public static final int DEFAULT_LIGHT = Color.parseColor("#88FFFFFF");

    public static Drawable setSelector(Context context, View viewToSetTo, int normalColor, int pressedColor) {
        return setSelector(context, viewToSetTo, normalColor, pressedColor, DEFAULT_LIGHT);
    }

    public static Drawable setSelectorRes(Context context, View viewToSetTo, int normalColorRes, int pressedColorRes) {
        // Resources.getColor(int) turns both color resource ids into packed ARGB ints before
        // delegating.
        return setSelector(context, viewToSetTo, context.getResources().getColor(normalColorRes), context.getResources().getColor(pressedColorRes), DEFAULT_LIGHT);
    }

    public static Drawable setSelector(Context context, View viewToSetTo, int normalColor, int pressedColor, int rippleColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable colorDrawable = new GradientDrawable();
            colorDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.dashboard_rounded_corners));
            colorDrawable.setColor(normalColor);

            GradientDrawable maskDrawable = new GradientDrawable();
            maskDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.dashboard_rounded_corners));
            // The mask decides where the ripple may draw, here only inside the rounded corners;
            // its opaque fill only marks that area.
            maskDrawable.setColor(ColorStateList.valueOf(Color.WHITE));

            RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(rippleColor), colorDrawable, maskDrawable);
            viewToSetTo.setBackground(rippleDrawable);

            return rippleDrawable;
        } else {


            GradientDrawable gradientDrawableSelectorOn = new GradientDrawable();
            gradientDrawableSelectorOn.setCornerRadius(context.getResources().getDimension(R.dimen.dashboard_rounded_corners));
            gradientDrawableSelectorOn.setColor(normalColor);

            GradientDrawable gradientDrawableSelectorOff = new GradientDrawable();
            gradientDrawableSelectorOff.setCornerRadius(context.getResources().getDimension(R.dimen.dashboard_rounded_corners));
            gradientDrawableSelectorOff.setColor(pressedColor);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // A StateListDrawable uses the first state set that matches. The empty set added next
            // matches every state, so the pressed entry must be added before it.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawableSelectorOff);
            stateListDrawable.addState(new int[]{}, gradientDrawableSelectorOn);

            // View.setBackground exists only from API 16; older versions fall back to
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                viewToSetTo.setBackground(stateListDrawable);
            else
                viewToSetTo.setBackgroundDrawable(stateListDrawable);
            return stateListDrawable;
        }
    }

}
