/*
 * Tests the contact tab, page 2 of the main pager. Some tests change the service-centre entry in
 * the BackendServer's shared JSON data while holding a lock on that data object, then restore it
 * in finally, because the same server answers the later tests. openContact waits until
 * ServiceCenterAvailabilityManager reports a fetched answer before opening the tab, so the
 * by-phone button shows the server's values; the test with a bad answer waits instead until the
 * HTTP dispatcher has no calls left. The call tests confirm a MaterialDialog, then look for the
 * dial intent or for the permission request.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import be.alrator.android.partenamut.activities.FormulaireActivity;
import be.alrator.android.partenamut.managers.ServiceCenterAvailabilityManager;
import be.alrator.android.partenamut.network.ApiRetriever;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The contact tab: the service centre's availability from the server, the confirmed call, the
 * form, the appointment and the social pages.
 */
public class ContactTest extends AppTestCase {

    /** Opens the main tabs, waits for the server's availability, then taps the contact tab. */
    private MainPagerActivity openContact() {
        // The pager opens on tab 0, and the contact tab is only tapped once the availability
        // answer has been handled.
        MainPagerActivity activity = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServiceCenterAvailabilityManager.getInstance().isFetched();
            }
        });
        activity.findViewById(R.id.contact_button).performClick();
        return activity;
    }

    private Button byPhone(MainPagerActivity activity) {
        // The contact fragment is the pager's page 2.
        return (Button) page(activity, 2).getView().findViewById(R.id.contact_by_phone);
    }

    @Test
    public void theByPhoneLineShowsTheServersMessageAndClosedState() {
        // The entry is changed in place and its old hours node is kept, so that finally can put it
        // back.
        ObjectNode serviceCenter = (ObjectNode) server.data().get("serviceCenter");
        JsonNode hours = serviceCenter.get("hours");
        synchronized (server.data()) {
            // An active message and an empty hours object: the button must then show the server's
            // French message and the not-available icon.
            serviceCenter.put("messageActive", 1).putObject("hours");
        }
        try {
            Button button = byPhone(openContact());

            String text = button.getText().toString();
            assertTrue(text, text.startsWith(app.getString(R.string.contact_center_phone_text)));
            assertTrue(text, text.contains(serviceCenter.get("message").get("fr").asText()));
            // Compound drawables come in the order left, top, right, bottom, so index 2 is the
            // icon at the end of the text.
            Drawable icon = button.getCompoundDrawables()[2];
            assertEquals(R.drawable.ic_call_sc_not_available, shadowOf(icon).getCreatedFromResId());
        } finally {
            synchronized (server.data()) {
                // set puts back the original hours node saved before the change.
                serviceCenter.put("messageActive", 0).set("hours", hours);
            }
        }
    }

    @Test
    public void withoutAnActiveMessageTheLocalOpeningHoursShow() {
        String text = byPhone(openContact()).getText().toString();

        // Any one of the four local hour strings is enough, so the test does not depend on which
        // of them the screen picks.
        boolean localHours = false;
        for (int hours : new int[] {R.string.contact_infos_mon_thu, R.string.contact_infos_fri, R.string.contact_infos_sat, R.string.contact_infos_sun}) {
            localHours |= text.contains(app.getString(hours));
        }
        assertTrue(text, localHours);
    }

    @Test
    public void anAnswerWithoutAValidMessageFlagLeavesTheLocalOpeningHours() {
        ObjectNode serviceCenter = (ObjectNode) server.data().get("serviceCenter");
        synchronized (server.data()) {
            // A string where a flag is expected: the answer must be rejected, so the manager is
            // never marked as fetched.
            serviceCenter.put("messageActive", "yes");
        }
        try {
            MainPagerActivity activity = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 0));
            // The dispatcher's pool is cast to ThreadPoolExecutor so its completed and scheduled
            // task counts can be compared; once the availability request is recorded and the
            // counts are equal, every HTTP call has ended, and the checks see the final state
            // rather than a pending one.
            final ThreadPoolExecutor calls = (ThreadPoolExecutor) ApiRetriever.getInstance().getAuthClient().getDispatcher().getExecutorService();
            waitFor(() -> server.requests().toString().contains("serviceCenterAvailability") && calls.getCompletedTaskCount() == calls.getTaskCount());
            activity.findViewById(R.id.contact_button).performClick();

            assertFalse(ServiceCenterAvailabilityManager.getInstance().isFetched());
            String text = byPhone(activity).getText().toString();
            assertFalse(text, text.contains(serviceCenter.get("message").get("fr").asText()));
        } finally {
            synchronized (server.data()) {
                serviceCenter.put("messageActive", 0);
            }
        }
    }

    /** Taps the by-phone line and confirms the dialog. */
    private MainPagerActivity callTheServiceCentre() {
        MainPagerActivity activity = openContact();
        byPhone(activity).performClick();
        // getLatestDialog is the last dialog shown in this test, here the confirmation the click
        // just opened.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirmation text must name the service centre's number before the call is
        // confirmed.
        assertTrue(dialog.getContentView().getText().toString().contains("+3225550100"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return activity;
    }

    @Test
    public void aConfirmedCallDialsTheServiceCentre() {
        // Granted before the tap, since the permission is checked when the call is confirmed.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);

        Intent call = shadowOf(callTheServiceCentre()).getNextStartedActivity();

        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(app.getString(R.string.contact_center_phone_number), call.getDataString());
    }

    @Test
    public void withoutThePhonePermissionTheCallAsksForItAndDialsNothing() {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);

        MainPagerActivity activity = callTheServiceCentre();

        // getLastRequestedPermission records the last requestPermissions call, and CALL_PHONE must
        // be the first permission in it.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Every queued intent is taken, so that no call can hide behind another started intent.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
    }

    @Test
    public void theFormAppointmentAndSocialButtonsOpenTheirPages() {
        MainPagerActivity activity = openContact();
        int[] buttons = {R.id.contact_formulaire, R.id.contact_partenamut_appointment, R.id.contact_twitter, R.id.contact_facebook, R.id.contact_linkedin};
        // null marks the form button, which opens FormulaireActivity; the other buttons must start
        // ACTION_VIEW with exactly these data strings, and the appointment link carries the en
        // language stored by the base class.
        String[] opened = {null, "https://www.partena-tools.be/afsprakenfrontend/index.php?&language=en",
                "twitter://user?screen_name=ExampleMutual", "fb://profile/FACEBOOK_PAGE_ID", "https://www.linkedin.com/company/example-mutual"};
        for (int i = 0; i < buttons.length; i++) {
            // Each tap is followed by reading its single started intent, so the buttons are
            // checked one at a time.
            page(activity, 2).getView().findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (opened[i] == null) {
                assertEquals(FormulaireActivity.class.getName(), intent.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(opened[i], intent.getDataString());
            }
        }
    }
}
