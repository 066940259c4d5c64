/*
 * Builds AlertDialog builders wrapped in a dialog theme chosen by the running API level, and
 * dismisses dialogs while ignoring any exception the dismissal throws.
 */
package com.lanviza.o;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;

public final class DialogUtils {
    /**
     * Dismiss the dialog
     *
     * @param dialog the dialog to dismiss
     */
    public static void dismissDialog(DialogInterface dialog) {
        if (dialog != null) {
            try {
                // Any exception from dismiss is swallowed, so callers get no signal that it
                // failed; a null dialog is just skipped.
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    public static AlertDialog.Builder createBuilder(Activity activity) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Checks run from newest level down: ICE_CREAM_SANDWICH and later get DeviceDefault,
        // HONEYCOMB gets Holo, anything older the base dialog theme.
        if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Dialog));
        } else if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            return new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog));
        } else {
            return new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Dialog));
        }
    }

}
