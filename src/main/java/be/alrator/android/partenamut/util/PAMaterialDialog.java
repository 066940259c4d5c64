/*
 * A MaterialDialog whose show swallows any exception, so a failed show leaves the dialog hidden
 * instead of crashing the caller.
 */
package be.alrator.android.partenamut.util;

import com.afollestad.materialdialogs.MaterialDialog;

public class PAMaterialDialog extends MaterialDialog {
    protected PAMaterialDialog(Builder builder) {
        super(builder);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception ignored) {}
    }
}
