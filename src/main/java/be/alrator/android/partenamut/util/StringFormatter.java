/*
 * Inserts the given lock-down time into the login_dialog_error_locked_message string resource
 * through String.format.
 */
package be.alrator.android.partenamut.util;

import android.content.Context;

import be.alrator.android.partenamut.R;

public class StringFormatter {
    public static String getFormattedLockedDownInfos(Context context, String lockDownTime) {
        return String.format(context.getString(R.string.login_dialog_error_locked_message), lockDownTime);
    }
}
