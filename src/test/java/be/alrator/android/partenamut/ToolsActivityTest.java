/*
 * Tests the sticker and travel documents orders end to end against the test BackendServer.
 * openTools logs in, notes how many requests the server has seen, and goes through the account
 * activity to ToolsActivity; documentRequests later reads only the requests made after that mark.
 * Members are ticked as labelled checkboxes. order taps the command button and waits for the pager
 * to turn to the result page, and the tests then read the success and failure texts. The travel
 * tests also drive the destination spinner and the date pickers. Some tests change the server's
 * data or add an interceptor to the HTTP client to make a member's order fail.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import be.alrator.android.partenamut.activities.MyAccountActivity;
import be.alrator.android.partenamut.adapters.DestinationsSpinnerAdapter;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.util.NonSwipeableViewPager;
import be.alrator.android.partenamut.views.CustomSpinner;
import be.alrator.android.partenamut.views.MemberSelectView;
import be.alrator.android.partenamut.views.PAScanByPhoneDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/**
 * Stickers and travel documents orders: from the account menu, fill in, tick members, order, read
 * the result.
 */
public class ToolsActivityTest extends AppTestCase {

    /**
     * The server's request count taken after login, so login traffic is left out of
     * documentRequests.
     */
    private int requestsBefore;

    private ToolsActivity openTools(int accountButton) {
        MainPagerActivity main = login();
        requestsBefore = server.requests().size();
        page(main, 0).getView().findViewById(accountButton).performClick();
        MyAccountActivity account = open(MyAccountActivity.class, shadowOf(main).getNextStartedActivity());
        // The account menu button opens MyAccountActivity, which in turn starts ToolsActivity.
        // Both intents are read from the shadows.
        return open(ToolsActivity.class, shadowOf(account).getNextStartedActivity());
    }

    private void tick(ToolsActivity tools, String member) {
        // Each child of this layout is a CheckBox labelled with a member's name. A name with no
        // box ticks nothing.
        ViewGroup members = tools.findViewById(R.id.vignettes_persons_linear_layout);
        for (int i = 0; i < members.getChildCount(); i++) {
            CheckBox box = (CheckBox) members.getChildAt(i);
            // performClick toggles the box, so ticking the same member twice unticks it.
            if (box.getText().toString().equals(member)) {
                box.performClick();
            }
        }
    }

    private String text(ToolsActivity tools, int id) {
        return ((TextView) tools.findViewById(id)).getText().toString();
    }

    /** The document requests the server received since the start of the test, in order of the members' refIds. */
    private List<String> documentRequests() {
        List<String> requests = new ArrayList<>();
        for (BackendServer.Recorded request : requestsSince(requestsBefore)) {
            // Only paths containing /documents/ count. Sorting puts them in refId order, so the
            // order in which they arrived does not matter.
            if (request.path.contains("/documents/")) {
                requests.add(request.method + " " + request.path);
            }
        }
        Collections.sort(requests);
        return requests;
    }

    private void order(ToolsActivity tools) {
        final NonSwipeableViewPager pager = tools.findViewById(R.id.viewPager);
        tools.findViewById(R.id.sticker_command_button).performClick();
        // The progress dialog must show right after the tap and be gone once the pager reaches
        // page 1, the result page.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> pager.getCurrentItem() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void orderingListsWhoGotStickersAndWhoDidNot() {
        ToolsActivity tools = openTools(R.id.myaccount_stickers_button);
        tick(tools, "Marc Dubois");
        tick(tools, "Anne Lambert");

        order(tools);

        // One POST per ticked member, with the member's refId at the end of the path.
        assertEquals(List.of("POST /partena-ws/rest/mobile/526/documents/label/100284511", "POST /partena-ws/rest/mobile/526/documents/label/100284512"),
                documentRequests());
        assertTrue(text(tools, R.id.sticker_result_success_textview).contains("\u2022 DUBOIS MARC"));
        assertFalse(text(tools, R.id.sticker_result_success_textview).contains("LAMBERT"));
        assertTrue(text(tools, R.id.sticker_result_failure_textview).contains("\u2022 LAMBERT ANNE"));
        // Back on the result page returns the pager to page 0 instead of finishing the activity.
        tools.onBackPressed();
        assertEquals(0, ((NonSwipeableViewPager) tools.findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(tools.isFinishing());
    }

    @Test
    public void aTransportErrorCountsAsNotOrdered() {
        ToolsActivity tools = openTools(R.id.myaccount_stickers_button);
        // A network interceptor that always throws makes every authenticated call fail as a
        // transport error.
        ApiRetriever.getInstance().getAuthClient().networkInterceptors().add(chain -> {
            throw new IOException("No network");
        });
        tick(tools, "Emma Dubois");

        order(tools);

        assertTrue(text(tools, R.id.sticker_result_failure_textview).contains("\u2022 DUBOIS EMMA"));
        assertEquals(View.GONE, tools.findViewById(R.id.sticker_result_success_textview).getVisibility());
    }

    @Test
    public void anAnswerCutShortCountsAsNotOrdered() {
        ToolsActivity tools = openTools(R.id.myaccount_stickers_button);
        // Rewraps the real body with a declared length of 100000 bytes that its source does not
        // match, so reading it fails like an answer cut short.
        ApiRetriever.getInstance().getAuthClient().interceptors().add(chain -> {
            Response response = chain.proceed(chain.request());
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), 100000, response.body().source())).build();
        });
        tick(tools, "Emma Dubois");

        order(tools);

        assertTrue(text(tools, R.id.sticker_result_failure_textview).contains("\u2022 DUBOIS EMMA"));
    }

    private void chooseDestination(ToolsActivity tools, String code) {
        CustomSpinner destination = tools.findViewById(R.id.travel_spinner_destination);
        // Matches items on the Country code. Idling after setSelection lets the spinner's
        // selection handling run.
        for (int i = 0; i < destination.getAdapter().getCount(); i++) {
            if (((DestinationsSpinnerAdapter.Country) destination.getAdapter().getItem(i)).getCode().equals(code)) {
                destination.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the date field and returns the picker it opens. */
    private DatePickerDialog touch(ToolsActivity tools, int dateField) {
        // The date fields react to an ACTION_UP touch, and the picker they open is taken as the
        // latest dialog.
        tools.findViewById(dateField).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private void ok(DatePickerDialog picker) {
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the member and waits for the checks of MemberSelectView. */
    private void tickChecked(ToolsActivity tools, String member, String refId) {
        tick(tools, member);
        // Waits until the eligibility check has stored a result on the Dossier, or until a scan
        // dialog opens for this member.
        waitFor(() -> Dossier.find(refId).getIndemnitiesEligibleEZVK_CEAM() != null || ShadowDialog.getLatestDialog() instanceof PAScanByPhoneDialog);
    }

    /**
     * Formats with the app's own default date format, so results compare directly with the text
     * the date fields show.
     */
    private static String date(long millis) {
        return AppConstants.DEFAULT_DATE_FORMAT.format(new Date(millis));
    }

    @Test
    public void orderingTravelDocumentsListsWhoGotThemAndLinksToTheEuropeanCardPage() {
        ToolsActivity tools = openTools(R.id.myaccount_documents_button);
        chooseDestination(tools, "FR");
        // Confirms the start picker without changes. As the date test shows, this fills the start
        // and also an end one year later.
        ok(touch(tools, R.id.travel_start_edittext));
        tickChecked(tools, "Marc Dubois", "100284511");
        tickChecked(tools, "Anne Lambert", "100284512");
        // Ticking the second member shows the invalid indemnities info dialog, which is checked
        // and dismissed before the third tick.
        MaterialDialog info = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.travel_documents_invalid_indemnities_message), info.getContentView().getText().toString());
        info.dismiss();
        tickChecked(tools, "Emma Dubois", "100284513");

        order(tools);

        assertEquals(List.of("POST /partena-ws/rest/mobile/526/documents/europeanCard/100284511", "POST /partena-ws/rest/mobile/526/documents/europeanCard/100284512",
                "POST /partena-ws/rest/mobile/526/documents/europeanCard/100284513"), documentRequests());
        assertTrue(text(tools, R.id.sticker_result_success_textview).contains("\u2022 LAMBERT ANNE"));
        assertTrue(text(tools, R.id.sticker_result_success_textview).contains("\u2022 DUBOIS MARC"));
        // endsWith requires this member to be last in the failure list.
        assertTrue(text(tools, R.id.sticker_result_failure_textview).endsWith("\u2022 DUBOIS EMMA"));
        tools.findViewById(R.id.documents_download_app_button).performClick();
        // The download button starts an intent whose data is the European card page.
        assertEquals("http://ec.europa.eu/social/main.jsp?catId=509&langId=en", shadowOf(tools).getNextStartedActivity().getDataString());
    }

    @Test
    public void theDestinationHintShowsInGreyUntilACountryIsChosen() {
        ToolsActivity tools = openTools(R.id.myaccount_documents_button);
        CustomSpinner destination = tools.findViewById(R.id.travel_spinner_destination);
        // Builds the view for the selected position, so the text and colour are read as the user
        // sees them.
        TextView shown = (TextView) destination.getAdapter().getView(destination.getSelectedItemPosition(), null, destination);

        assertEquals(app.getString(R.string.travel_documents_select_your_destination), shown.getText().toString());
        assertEquals(app.getResources().getColor(R.color.pa_gray_light_hint), shown.getCurrentTextColor());
    }

    @Test
    public void anOrderWithoutDestinationOrDatesSendsNothing() {
        ToolsActivity tools = openTools(R.id.myaccount_documents_button);
        tick(tools, "Emma Dubois");
        waitFor(() -> Dossier.find("100284513").getIndemnitiesEligibleEZVK_CEAM() != null);

        tools.findViewById(R.id.sticker_command_button).performClick();
        // With no destination, a dialog stops the order.
        assertEquals(app.getString(R.string.documents_error_no_destination),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        chooseDestination(tools, "ES");
        tools.findViewById(R.id.sticker_command_button).performClick();
        // With a destination but no dates, both date fields get an error, no dialog shows and no
        // document request is sent.
        assertNotNull(((EditText) tools.findViewById(R.id.travel_start_edittext)).getError());
        assertNotNull(((EditText) tools.findViewById(R.id.travel_end_edittext)).getError());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of(), documentRequests());
    }

    @Test
    public void theTravelStartsInTwoWeeksAtTheEarliestAndLastsAYearAtMost() {
        ToolsActivity tools = openTools(R.id.myaccount_documents_button);
        DatePickerDialog start = touch(tools, R.id.travel_start_edittext);
        // 14 × 86400000 ms is two weeks. Comparing formatted dates ignores the time of day.
        assertEquals(date(System.currentTimeMillis() + 14 * 86400000L), date(start.getDatePicker().getMinDate()));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 30);
        String startDay = date(day.getTimeInMillis());
        // Sets the start 30 days ahead. The end is then filled one year after it, and the end
        // picker is bounded by that start and that end.
        start.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        ok(start);
        day.add(Calendar.YEAR, 1);
        String endDay = date(day.getTimeInMillis());
        assertEquals(startDay, ((EditText) tools.findViewById(R.id.travel_start_edittext)).getText().toString());
        assertEquals(endDay, ((EditText) tools.findViewById(R.id.travel_end_edittext)).getText().toString());
        DatePickerDialog end = touch(tools, R.id.travel_end_edittext);
        assertEquals(startDay, date(end.getDatePicker().getMinDate()));
        assertEquals(endDay, date(end.getDatePicker().getMaxDate()));
    }

    @Test
    public void aMemberWithoutBelgianSocialSecurityIsUnticked() {
        // Changes ct1ct2 in the third member's mandatory data while holding the lock on the server
        // data. The finally block puts back 110/110 so later tests see the usual data.
        ObjectNode mandatory = (ObjectNode) server.data().path("members").get(2).path("mandatory");
        synchronized (server.data()) {
            mandatory.put("ct1ct2", "180/180");
        }
        try {
            ToolsActivity tools = openTools(R.id.myaccount_documents_button);
            tickChecked(tools, "Emma Dubois", "100284513");
            ViewGroup members = tools.findViewById(R.id.vignettes_persons_linear_layout);

            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_message);
            assertEquals(app.getString(R.string.travel_documents_invalid_nationality_message), message.getText().toString());
            // Child 1 is unticked after the refusal, and no dossier stays selected.
            assertFalse(((CheckBox) members.getChildAt(1)).isChecked());
            assertEquals(List.of(), ((MemberSelectView) tools.findViewById(R.id.member_select_view)).getSelectedDossiers());
        } finally {
            synchronized (server.data()) {
                mandatory.put("ct1ct2", "110/110");
            }
        }
    }
}
