/*
 * Base fragment that, in onCreate, takes its parent fragment as a NotificationFragmentCallback and
 * reads the notification from its arguments, leaving both in protected fields for subclasses.
 */
package re.notifica.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import re.notifica.model.NotificareNotification;

public class NotificationFragment extends Fragment {
    protected NotificareNotification notification;
    protected NotificationFragmentCallback callback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.callback = (NotificationFragmentCallback) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("parent fragment must implement NotificationFragmentCallback");
        }

        // Get the notification from the bundle.
        if (getArguments() != null) {
            // Stays null when no arguments are set.
            this.notification = getArguments().getParcelable("re.notifica.intent.extra.Notification");
        }
    }
}
