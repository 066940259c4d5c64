/*
 * Hosts the SDK's notification dialog and notification screen inside a headless fragment of a
 * plain activity, and checks what they show and which callbacks they send. The dialog is shown
 * from the host's child fragment manager. The main looper is then run until idle so the pending
 * work lands, and the latest dialog is read back. The host records clicks on the dialog's list and
 * buttons in order. The screen is added the same way, and its parsed notification and callback are
 * read directly.
 */
package re.notifica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;

/**
 * The SDK's notification dialog and notification screen, hosted in a fragment that hears their
 * callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationUiTest {

    /** What the host fragment heard, in order. */
    static final List<String> heard = new ArrayList<>();

    /**
     * Public and static with a default constructor, as a fragment must be to be re-created. The
     * screen callbacks it also has to implement are left empty.
     */
    public static class Host extends Fragment implements NotificationDialogCallback, NotificationFragmentCallback {
        @Override public void onNotificationDialogActionClick(int index) { heard.add("action " + index); }
        @Override public void onNotificationDialogCancelClick() { heard.add("cancel"); }
        @Override public void onNotificationDialogOpenPassbookClick() { heard.add("passbook"); }
        @Override public void onNotificationDialogOkClick() { heard.add("ok"); }
        @Override public void onNotificationDialogDismiss() { heard.add("dismiss"); }
        @Override public void onNotificationFragmentFinished() { }
        @Override public void onNotificationFragmentShouldShowActionBar() { }
        @Override public void onNotificationFragmentCanHideActionBar() { }
        @Override public void onNotificationFragmentStartProgress() { }
        @Override public void onNotificationFragmentEndProgress() { }
        @Override public void onNotificationFragmentShowActions() { }
        @Override public void onNotificationFragmentActionSucceeded() { }
        @Override public void onNotificationFragmentActionFailed(String errorMessage) { }
        @Override public void onNotificationFragmentActionCanceled() { }
        @Override public void onNotificationFragmentStartActivity(Intent intent) { }
        @Override public void onNotificationFragmentHandleAction(NotificareAction action) { }
    }

    private ActivityController<FragmentActivity> controller;
    private Host host;

    @Before
    public void openHost() {
        // The list is static, so it is cleared before each test.
        heard.clear();
        // setup() runs the activity through create, start and resume, so the host can be added at
        // once.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = new Host();
        // commitNow adds the host before the test goes on. With no view of its own, it stays a
        // headless fragment.
        controller.get().getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
    }

    private static NotificareNotification notification(String type, String title, String... actions) throws Exception {
        JSONArray list = new JSONArray();
        for (String action : actions) {
            list.put(new JSONObject().put("label", action));
        }
        // putOpt leaves out a null title entirely, which the plain-alert test relies on.
        return new NotificareNotification(new JSONObject().put("id", "n1").put("type", type).putOpt("title", title)
                .put("message", "Your refund is paid").put("actions", list));
    }

    private AlertDialog show(NotificareNotification notification) {
        // Showing from the host's child manager makes the host the dialog's parent, which is where
        // the recorded callbacks arrive.
        NotificationDialog.newInstance(notification).show(host.getChildFragmentManager(), "dialog");
        // Fragment transactions and showing run on the main looper, so it is run until idle before
        // the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling again lets the dismiss callback run after the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertWithActionsListsThem() throws Exception {
        AlertDialog dialog = show(notification(NotificareNotification.TYPE_ALERT, "Refunds", "View", "Later"));
        assertEquals("Refunds", shadowOf(dialog).getTitle().toString());
        assertEquals("Your refund is paid", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        ListView actions = dialog.findViewById(R.id.list);
        assertEquals("Later", actions.getAdapter().getItem(1));
        // Clicking row 1 sends that index, the neutral button then sends cancel, and dismiss comes
        // last.
        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1);
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("action 1", "cancel", "dismiss"), heard);
    }

    @Test
    public void passbookOffersToOpenIt() throws Exception {
        AlertDialog dialog = show(notification(NotificareNotification.TYPE_PASSBOOK, "Card"));
        // For a passbook the neutral button is relabelled to open it, and it sends passbook
        // instead of cancel.
        assertEquals("Open Passbook", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("passbook", "dismiss"), heard);
    }

    @Test
    public void plainAlertHasOkAndTheAppNameAsTitle() throws Exception {
        AlertDialog dialog = show(notification(NotificareNotification.TYPE_ALERT, null));
        // Without a title the dialog falls back to the app's name. With no actions, the message is
        // read from the dialog itself rather than from the SDK's message view, and neutral means
        // ok.
        assertEquals("Health Fund", shadowOf(dialog).getTitle().toString());
        assertEquals("Your refund is paid", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("ok", "dismiss"), heard);
    }

    @Test
    public void dialogKeepsItsNotificationWhenRecreated() throws Exception {
        AlertDialog before = show(notification(NotificareNotification.TYPE_ALERT, "Refunds"));
        // recreate destroys and rebuilds the activity and its fragments; the new dialog must still
        // carry the same notification.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog after = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, after);
        assertEquals("Refunds", shadowOf(after).getTitle().toString());
    }

    @Test
    public void notificationScreenReadsItsNotificationAndParent() throws Exception {
        Bundle arguments = new Bundle();
        arguments.putParcelable("re.notifica.intent.extra.Notification", notification(NotificareNotification.TYPE_ALERT, "Refunds"));
        NotificationFragment screen = new NotificationFragment();
        screen.setArguments(arguments);
        host.getChildFragmentManager().beginTransaction().add(screen, "screen").commitNow();
        // Same-package access reads the screen's fields: the notification comes from the argument
        // key above, and the callback is the host it was added under.
        assertEquals("n1", screen.notification.getNotificationId());
        assertSame(host, screen.callback);
    }
}
