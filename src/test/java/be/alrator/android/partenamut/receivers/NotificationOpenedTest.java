/*
 * Opens a push notification through the app's receiver and checks where the user lands. After
 * login(), the receiver starts the refunds page over the pager and the dashboard, and it logs an
 * open and an influenced event. Without login(), it starts the pager with a redirect flag, and the
 * refunds page opens only once the login form is sent. A notification for another screen starts
 * nothing but is still logged as opened.
 */
package be.alrator.android.partenamut.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import be.alrator.android.partenamut.AppTestCase;
import be.alrator.android.partenamut.DashboardActivity;
import be.alrator.android.partenamut.MainPagerActivity;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.activities.MyAccountActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import re.notifica.Notificare;
import re.notifica.model.NotificareNotification;

/**
 * The user opens a push notification; the SDK hands it to the app's receiver.
 */
public class NotificationOpenedTest extends AppTestCase {

    private void openNotification(String screen) throws Exception {
        // The screen value sits under the extra key of the notification JSON. The receiver's last
        // three arguments are left null.
        JSONObject json = new JSONObject().put("id", "n1").put("extra", new JSONObject().put("screen", screen));
        new PANotificareReceiver().onNotificationOpened(new NotificareNotification(json), null, null, null);
    }

    /** The started activities, top of the stack first. */
    private Intent next(Class<?> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void refundsNotificationOpensTheRefundsWhenLoggedIn() throws Exception {
        login();
        // Drains any started activities already queued, such as those from login(), so next() then
        // sees only what the receiver starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        openNotification("reimbursements");
        assertEquals(MyAccountActivity.TYPE_REFUNDS, next(MyAccountActivity.class).getIntExtra("type", -1));
        assertEquals(0, next(MainPagerActivity.class).getIntExtra("pagerPosition", -1));
        next(DashboardActivity.class);
        // The events are logged in this order: the open first, then the influenced one.
        assertEquals(Arrays.asList("open:n1", "influenced:n1"), Notificare.shared().getEventLogger().getEvents());
    }

    @Test
    public void refundsNotificationOpensTheRefundsAfterLogin() throws Exception {
        openNotification("reimbursements");
        Intent main = next(MainPagerActivity.class);
        assertTrue(main.getBooleanExtra(MainPagerActivity.EXTRA_REDIRECT_TO_REFUNDS, false));
        next(DashboardActivity.class);

        final MainPagerActivity activity = open(MainPagerActivity.class, main);
        View page = page(activity, 0).getView();
        ((EditText) page.findViewById(R.id.login_edittext_username)).setText(FAMILY_LOGIN);
        ((EditText) page.findViewById(R.id.login_edittext_password)).setText(FAMILY_PASSWORD);
        page.findViewById(R.id.login_login_button).performClick();
        // The redirect does not follow the click at once, so the test waits. Peeking leaves the
        // intent queued for next() to check its type extra.
        waitFor(() -> {
            Intent started = shadowOf(activity).peekNextStartedActivity();
            return started != null && MyAccountActivity.class.getName().equals(started.getComponent().getClassName());
        });
        assertEquals(MyAccountActivity.TYPE_REFUNDS, next(MyAccountActivity.class).getIntExtra("type", -1));
    }

    @Test
    public void otherNotificationGoesToTheDefault() throws Exception {
        openNotification("news");
        // A null here means no activity was started for this screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(Notificare.shared().getEventLogger().getEvents().contains("open:n1"));
    }
}
