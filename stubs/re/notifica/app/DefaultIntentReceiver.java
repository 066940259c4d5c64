// Stand-in for the push SDK's intent receiver: the base class the app extends to hear SDK events.
package re.notifica.app;

import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.util.Log;

public class DefaultIntentReceiver {

    private static final String TAG = DefaultIntentReceiver.class.getSimpleName();

    /**
     * Called on the main thread once the SDK has been launched and this receiver set.
     */
    public void onReady() {
        Log.d(TAG, "ready");
    }

    /**
     * Called when the user opens a notification. The stand-in has no notification screen, so the
     * default only logs it.
     */
    public void onNotificationOpened(NotificareNotification notification, String inboxItemId, NotificareAction action, CharSequence responseText) {
        Log.i(TAG, "notification opened: " + notification.getNotificationId());
    }
}
