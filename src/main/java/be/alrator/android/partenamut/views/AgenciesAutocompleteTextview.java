/*
 * An autocomplete field that sends an analytics click event, tagged field_localization with the
 * current screen name, each time it gains focus.
 */
package be.alrator.android.partenamut.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import be.alrator.android.partenamut.util.analytics.GTMHelper;

public class AgenciesAutocompleteTextview extends AutoCompleteTextView {

    /**
     * Until a non-null name is set, focus changes send nothing.
     */
    private String mScreenName;

    public AgenciesAutocompleteTextview(Context context) {
        super(context);
    }

    public AgenciesAutocompleteTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgenciesAutocompleteTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AgenciesAutocompleteTextview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Super runs first, which keeps normal focus handling; losing focus never sends an event.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused && mScreenName != null) {
            GTMHelper.pushClickEvent(getContext(), "field_localization", mScreenName);
        }
    }

    /**
     * This can change at any time; the event carries whatever value is set at the moment of focus.
     */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }
}
