/*
 * Covers the family file screens: the member list reached from the account menu, and one member's
 * file with its insurance rows. tapMember opens the list and returns the intent that a row click
 * starts. openFile opens that intent and waits until the content has loaded. insurances flattens
 * each insurance row into its text, a colour word and an icon name. Two tests change shared state
 * (the server's member data, or background work they hold back) and restore or release it, so
 * later steps and tests see the usual behaviour.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import be.alrator.android.partenamut.activities.MyAccountActivity;
import be.alrator.android.partenamut.domain.Dossier;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The family's files: the list of members in "my account" and a member's file with its
 * insurances.
 */
public class FamilyFilesTest extends AppTestCase {

    /**
     * Kept in a field so a test can read the list after tapMember has returned.
     */
    private MyAccountActivity family;

    private Intent tapMember(int position) {
        family = open(MyAccountActivity.class, tapInAccountMenu(R.id.myaccount_file_button));
        ListView list = (ListView) family.findViewById(R.id.fragment_dossier_liste);
        // Passes the row's child view, so the row at this position must already be laid out in the
        // list.
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(family).getNextStartedActivity();
    }

    private DossierActivity openFile(int position) {
        DossierActivity activity = open(DossierActivity.class, tapMember(position));
        // The content scroll view becomes visible once the file has loaded; before that, the
        // insurance rows are not yet filled.
        waitFor(() -> activity.findViewById(R.id.contentScrollView).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Text, colour and icon of each insurance row. */
    private String insurances(DossierActivity activity) {
        StringBuilder rows = new StringBuilder();
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.layout_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Each insurance entry wraps its row in an outer group. The row holds a text column,
            // whose second child is the validity, and an icon column, whose first child is the
            // status icon.
            ViewGroup row = (ViewGroup) ((ViewGroup) content.getChildAt(i)).getChildAt(0);
            TextView validity = (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1);
            ImageView icon = (ImageView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
            // Any colour other than the orange and red resources is reported as green, giving for
            // example "[Valid]green ok". The icon is named from the resource id it was created
            // from, so it must have been set from a resource.
            rows.append(shownText(row)).append(validity.getCurrentTextColor() == activity.getResources().getColor(R.color.pa_dossier_orange_color) ? "orange"
                    : validity.getCurrentTextColor() == activity.getResources().getColor(R.color.pa_dashboard_red) ? "red" : "green")
                    .append(' ').append(activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void theFamilyListOpensTheChosenMembersFile() {
        Intent file = tapMember(2);

        assertEquals("[Marc Dubois][Emma Dubois][Anne Lambert]", shownText(family.findViewById(R.id.fragment_dossier_liste)));
        assertEquals(DossierActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("100284512", ((Dossier) file.getParcelableExtra("dossier")).getRefId());
    }

    @Test
    public void aFileShowsEachInsuranceValidOrWaitingAndLinksToTheWebsite() {
        DossierActivity activity = openFile(2);

        // Compares only the text before the first supplementary insurance row; the rows from there
        // on are checked through insurances.
        assertEquals("[Anne Lambert][National number][80092324433][E-invoicing][Inactive][Refund letters by email][Active][Compulsory insurance][Valid]",
                shownText(activity.findViewById(R.id.contentScrollView)).split("\\[Cotisation")[0]);
        assertEquals("[Cotisation complémentaire][Valid]green ok\n[Avantages complémentaires][Valid]green ok\n"
                + "[Hospitalia][Waiting period]orange ic_insurance_status_waiting\n", insurances(activity));

        // Invokes the first clickable span in the bottom text directly, as a tap on it would.
        TextView bottom = (TextView) activity.findViewById(R.id.file_bottom_textview);
        ((Spanned) bottom.getText()).getSpans(0, bottom.length(), ClickableSpan.class)[0].onClick(bottom);
        assertEquals("https://www.sickness-fund.example/MyAccount/en/login.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void insurancesNotInOrderShowInvalid() {
        JsonNode emma = server.data().path("members").get(2);
        ObjectNode mandatory = (ObjectNode) emma.path("mandatory");
        ObjectNode extra = (ObjectNode) emma.path("insurances").get(0);
        // Changed while holding the data object's lock, as every change to server data in these
        // tests is.
        synchronized (server.data()) {
            mandatory.put("inOrder", false);
            extra.put("inOrder", false);
        }
        DossierActivity activity;
        try {
            // Index 2 in the server's member data is the member the list shows at position 1.
            activity = openFile(1);
        } finally {
            synchronized (server.data()) {
                // Restored before the assertions, because the file has already loaded by then. The
                // restore also runs if opening the file throws.
                mandatory.put("inOrder", true);
                extra.put("inOrder", true);
            }
        }

        // A compulsory insurance that is not in order hides its whole block and its label.
        assertEquals(View.GONE, activity.findViewById(R.id.partena_assurance_obligatoire_linearlayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_assobl_label).getVisibility());
        // The changed supplementary insurance shows as red with the ko icon, and it is the only
        // row left.
        assertEquals("[Avantages complémentaires][Not valid]red ko\n", insurances(activity));
    }

    @Test
    public void aFileThatArrivesWhileTheScreenIsStoppedShowsOnReturn() throws Exception {
        Intent file = tapMember(2);
        // Holds back the completion of background work, so the file's answer cannot arrive before
        // the screen is stopped.
        CountDownLatch hold = endTasksAndHold();
        ActivityController<DossierActivity> controller = Robolectric.buildActivity(DossierActivity.class, file).setup();
        controller.pause().stop();
        // Released only after pause and stop, so the answer comes back to a stopped screen.
        hold.countDown();
        // A second hold, released at once, comes before the restart, so start and resume run after
        // the held work.
        endTasksAndHold().countDown();
        controller.start().resume();

        // After the restart the loaded content shows and the progress bar is gone, so an answer
        // that arrived while the screen was stopped is not lost.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.contentScrollView).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.progressBar).getVisibility());
    }
}
