/*
 * Events a notification fragment sends to its parent: finishing, action bar visibility, progress
 * start and end, showing actions, an action's success, cancellation or failure with a message,
 * starting an intent, and handing over an action.
 */
package re.notifica.ui;

import android.content.Intent;

import re.notifica.model.NotificareAction;

public interface NotificationFragmentCallback {

    void onNotificationFragmentFinished();

    void onNotificationFragmentShouldShowActionBar();

    void onNotificationFragmentCanHideActionBar();

    void onNotificationFragmentStartProgress();

    void onNotificationFragmentEndProgress();

    void onNotificationFragmentShowActions();

    void onNotificationFragmentActionSucceeded();

    void onNotificationFragmentActionFailed(String errorMessage);

    void onNotificationFragmentActionCanceled();

    void onNotificationFragmentStartActivity(Intent intent);

    void onNotificationFragmentHandleAction(NotificareAction action);
}
