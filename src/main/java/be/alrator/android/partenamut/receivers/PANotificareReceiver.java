/*
 * Handles events from the push notification library. Readiness is forwarded to NotificareUtils.
 * Opened notifications whose extra map has a "screen" value of "reimbursements" are routed into
 * the app: the open is logged, and a back stack of the dashboard and the login pager is started.
 * That stack also gets the refunds account screen when the user is connected. Every other
 * notification falls back to the default receiver behaviour.
 */
package be.alrator.android.partenamut.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;

import be.alrator.android.partenamut.DashboardActivity;
import be.alrator.android.partenamut.MainPagerActivity;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.activities.MyAccountActivity;
import be.alrator.android.partenamut.adapters.TabsOrder;
import be.alrator.android.partenamut.util.NotificareUtils;

import java.util.Map;

import re.notifica.Notificare;
import re.notifica.app.DefaultIntentReceiver;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;

public class PANotificareReceiver extends DefaultIntentReceiver {

    private static final String EXTRA_REFUNDS = "reimbursements";

    @Override
    public void onReady() {
        NotificareUtils.onNotificareReady();
    }

    @Override
    public void onNotificationOpened(@NonNull NotificareNotification notification, @Nullable String inboxItemId, @Nullable NotificareAction action, @Nullable CharSequence responseText) {
        Map<String, String> extra = notification.getExtra();
        // Any notification with a screen extra is logged here, before the refund check. A
        // non-refund screen is therefore logged and then also passed to the superclass.
        if (extra.get("screen") != null) {
            String screen = extra.get("screen");
            Context context = Notificare.shared().getApplicationContext();
            String notificationId = notification.getNotificationId();
            Notificare.shared().getEventLogger().logOpenNotification(notificationId);
            Notificare.shared().getEventLogger().logOpenNotificationInfluenced(notificationId);

            final Intent dashboardIntent = new Intent(context, DashboardActivity.class);
            final Intent main = MainPagerActivity.newIntent(context, TabsOrder.PAGE_LOGIN);
            // Intents are added from bottom to top, so pressing back from the last screen leads to
            // the login pager and then to the dashboard.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(dashboardIntent);
            stackBuilder.addNextIntent(main);

            if (EXTRA_REFUNDS.equals(screen)) {
                // A user who is not connected lands on the login pager with a redirect-to-refunds
                // flag on its intent, instead of on the refunds screen.
                if (PartenamutParams.getOmnimutParams().isConnected()) {
                    Intent account = MyAccountActivity.newIntent(context, MyAccountActivity.TYPE_REFUNDS);
                    stackBuilder.addNextIntent(account);
                } else {
                    main.putExtra(MainPagerActivity.EXTRA_REDIRECT_TO_REFUNDS, true);
                }

                stackBuilder.startActivities();
            } else {
                super.onNotificationOpened(notification, inboxItemId, action, responseText);
            }
        } else {
            super.onNotificationOpened(notification, inboxItemId, action, responseText);
        }
    }

}
