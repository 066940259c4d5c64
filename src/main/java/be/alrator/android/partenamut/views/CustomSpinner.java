/*
 * Spinner subclass that only passes the layout-inflation constructor through to Spinner; it has no
 * behaviour of its own and can only be built with an AttributeSet.
 */
package be.alrator.android.partenamut.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner of the travel-documents form; its adapter keeps a hint item at index getCount().
 */
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
