/*
 * Shows a notification as a dialog whose content and buttons depend on the notification's type,
 * and reports each user choice to the parent fragment through NotificationDialogCallback. The
 * notification is set through newInstance or setNotification, saved in onSaveInstanceState and
 * read back in onCreate when the fragment is recreated. onCreateDialog takes the parent as the
 * callback and builds one of three forms: an action list for alerts with actions, an open-passbook
 * button for the passbook type, or a message with OK otherwise. onCancel and onDismiss use the
 * callback that onCreateDialog sets, so they depend on it having run first.
 */
package re.notifica.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;

public class NotificationDialog extends DialogFragment {
    protected static final String TAG = NotificationDialog.class.getSimpleName();

    private static final String SAVED_INSTANCE_NOTIFICATION = "re.notifica.ui.fragment.Notification";


    private NotificareNotification notification;
    private NotificationDialogCallback callback;


    /**
     * The notification is held only in a field, not in the fragment arguments, so it survives
     * recreation only through the saved instance state.
     */
    public static NotificationDialog newInstance(NotificareNotification notification) {
        NotificationDialog fragment = new NotificationDialog();
        fragment.setNotification(notification);

        return fragment;
    }


    public void setNotification(NotificareNotification notification) {
        this.notification = notification;
    }

    public NotificareNotification getNotification() {
        return this.notification;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the state of the fragment.
        if (savedInstanceState != null) {
            // On first creation there is no saved state, and the field keeps the value set by
            // newInstance or setNotification.
            this.notification = savedInstanceState.getParcelable(SAVED_INSTANCE_NOTIFICATION);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // A non-implementing parent is rethrown with a clearer message, but a null parent
            // passes the cast and leaves callback null.
            this.callback = (NotificationDialogCallback) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("parent fragment must implement NotificationDialogCallback");
        }

        // create the builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // add this app's icon to the dialog
        if (getContext() != null) {
            builder.setIcon(getContext().getApplicationInfo().icon);
        }

        // set the title for this dialog
        if (this.notification.getTitle() != null) {
            builder.setTitle(this.notification.getTitle());
        } else {
            builder.setTitle(Notificare.shared().getApplicationName());
        }

        // Only alerts with at least one action get the list layout; an alert with zero actions
        // falls through to the final branch and shows OK.
        if (this.notification.getType().equals(NotificareNotification.TYPE_ALERT) && this.notification.getActions().size() > 0) {
            // alert messages with actions get special treatment.
            ArrayList<String> labels = new ArrayList<>(this.notification.getActions().size());

            for (NotificareAction action : this.notification.getActions()) {
                labels.add(action.getLocalizedLabel(getContext()));
            }

            // create the array adapter data
            String[] listItems = new String[this.notification.getActions().size()];

            // create the layout for the dialog
            View layout = LayoutInflater.from(getContext()).inflate(R.layout.notificare_alert_dialog, null);

            // populate the message
            ((TextView) layout.findViewById(R.id.message)).setText(this.notification.getMessage());

            // populate the actions list
            ListView listView = (ListView) layout.findViewById(R.id.list);
            // Labels are added in getActions order, so list position 0 is the first action and the
            // index passed to the callback identifies the action. listItems has the same size as
            // labels, so toArray fills it.
            listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels.toArray(listItems)));
            listView.setOnItemClickListener((adapterView, v, index, l) -> {
                // pass the clicked action index to the callback
                callback.onNotificationDialogActionClick(index);
            });


            // add the custom layout
            builder.setView(layout);

            // provide the user the "Cancel" button
            builder.setNeutralButton(android.R.string.cancel, (dialog, which) -> {
                // A button click dismisses without cancelling, so the parent gets this call
                // followed by onNotificationDialogDismiss, not onCancel.
                callback.onNotificationDialogCancelClick();
            });

        } else if (this.notification.getType().equals(NotificareNotification.TYPE_PASSBOOK)) {
            // add the notification message
            builder.setMessage(this.notification.getMessage());

            // provide the user the "Open Passbook" button
            builder.setNeutralButton(R.string.notificare_action_title_intent_passbook, (dialog, which) -> {
                callback.onNotificationDialogOpenPassbookClick();
            });

        } else {
            // add the notification message
            builder.setMessage(this.notification.getMessage());

            // provide the user the "OK" button
            builder.setNeutralButton(android.R.string.ok, (dialog, which) -> {
                callback.onNotificationDialogOkClick();
            });
        }


        // finally, create the dialog
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Runs for back press or an outside touch, not for button clicks, which report through
        // their own listeners. Here the parent receives the same cancel event as the Cancel
        // button.
        this.callback.onNotificationDialogCancelClick();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs however the dialog closes, so the parent gets this after every specific click or
        // cancel event.
        this.callback.onNotificationDialogDismiss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Written under the same key that onCreate reads, which is what restores the notification
        // after recreation.
        super.onSaveInstanceState(outState);

        // Save the state.
        outState.putParcelable(SAVED_INSTANCE_NOTIFICATION, this.notification);
    }
}
