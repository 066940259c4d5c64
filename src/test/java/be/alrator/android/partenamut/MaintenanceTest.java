/*
 * Puts a maintenance message in the server's data and checks that the first tab shows it in place
 * of the login, with the refunds button dimmed and doing nothing. It then clears the message and
 * switches tabs away and back to see the login return. The finally block clears the message even
 * if an assert fails, so later tests start without it.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import be.alrator.android.partenamut.fragments.main.LoginFragment;
import be.alrator.android.partenamut.fragments.main.MyAccountFragment;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Maintenance: while the server holds a maintenance message, the first tab shows it with the
 * account buttons dimmed and inert; once it is gone, the first tab is the login again.
 */
public class MaintenanceTest extends AppTestCase {

    private void setMaintenanceMessage(String message) {
        // The data object is written under its own lock, as every edit of the server data in these
        // tests is.
        synchronized (server.data()) {
            server.data().put("maintenanceMessage", message);
        }
    }

    private void waitForPageZero(final MainPagerActivity activity, final Class<?> fragmentClass) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the fragment's class and its view are checked, because page 0 can already
                // hold the right fragment before its view exists.
                return fragmentClass.isInstance(page(activity, 0)) && page(activity, 0).getView() != null;
            }
        });
    }

    @Test
    public void theFirstTabShowsTheMaintenanceWhileTheServerHoldsIt() {
        // The message carries HTML markup. The assert on the text expects "18:00" without the bold
        // tags, so the message must be rendered as HTML.
        setMaintenanceMessage("Maintenance until <b>18:00</b>");
        try {
            MainPagerActivity activity = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 0));
            waitForPageZero(activity, MyAccountFragment.class);

            View page = page(activity, 0).getView();
            TextView message = (TextView) page.findViewById(R.id.maintenanceMessage);
            assertEquals(View.VISIBLE, message.getVisibility());
            assertEquals("Maintenance until 18:00", message.getText().toString());
            View refunds = page.findViewById(R.id.myaccount_refunds_button);
            // An alpha of 0.2 is the dimmed look; the 0.001 tolerance absorbs float rounding.
            assertEquals(0.2f, refunds.getAlpha(), 0.001f);
            refunds.performClick();
            // While maintenance is on, the click must start no activity.
            assertNull(shadowOf(activity).getNextStartedActivity());

            setMaintenanceMessage(null);
            // Going to the contact tab and back makes page 0 be shown again. With the message now
            // null, it must become the login.
            activity.findViewById(R.id.contact_button).performClick();
            activity.findViewById(R.id.mymut_button).performClick();
            waitForPageZero(activity, LoginFragment.class);
        } finally {
            setMaintenanceMessage(null);
        }
    }
}
