// Stand-in for the push SDK's notification dialog callback, implemented by the dialog's parent fragment.
package re.notifica.ui;

public interface NotificationDialogCallback {

    void onNotificationDialogActionClick(int index);

    void onNotificationDialogCancelClick();

    void onNotificationDialogOpenPassbookClick();

    void onNotificationDialogOkClick();

    void onNotificationDialogDismiss();
}
