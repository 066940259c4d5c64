/*
 * A preference category that swaps in a custom header layout on the Partena build and otherwise
 * keeps the platform default layout.
 */
package be.alrator.android.partenamut.views;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;

public class PAPreferenceCategory extends PreferenceCategory {

    public PAPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PAPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PAPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PAPreferenceCategory(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Set in every constructor before the preference is bound, so all categories of the
        // Partena build share one header look.
        if (Partenamut.IS_PARTENA) {
            setLayoutResource(R.layout.layout_preferences_header);
        }
    }
}
