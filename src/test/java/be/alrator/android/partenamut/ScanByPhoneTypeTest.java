/*
 * Covers the wizard's first steps: the document types fetched from the backend server and stored
 * in the DAO, the requirements page of a chosen type, and the member step. openWizard opens it for
 * a family, where a member list follows the type; openWizardAlone opens it for a single member,
 * where the pager has one page fewer and the form follows the requirements directly. One test
 * parses a type from XML alone, one expires the access token before reopening, and one edits the
 * server's member data, restoring it in finally.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.alrator.android.partenamut.domain.models.PADocumentType;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The wizard's first steps: the benefit type, what it requires, and the member.
 */
public class ScanByPhoneTypeTest extends ScanTestCase {

    /**
     * Uses each adapter item's toString as its label.
     */
    private List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(list.getAdapter().getItem(i).toString());
        }
        return labels;
    }

    @Test
    public void theServersTypesShowByLabelAndATapShowsWhatItRequires() {
        openWizard();
        // Six pages with the member step; the single-member test has five.
        assertEquals(6, scan.getViewpager().getAdapter().getCount());

        // Types appear in the order the server lists them, by label, and each is stored as a row.
        assertEquals(List.of(SPORT, "Lunettes et lentilles", PSY, TRANSPORT), labels(types()));
        assertEquals(4, Partenamut.daoSession.getPADocumentTypeDao().count());

        View required = chooseType(PSY);
        // A tap moves the advantage pager to page 1, the requirements, and the type's label heads
        // the progress view.
        assertEquals(1, advantage().getViewpager().getCurrentItem());
        assertEquals(PSY, texts(scan.getProgressBar()).get(0));
        assertEquals("1002", ScanByPhoneHelper.getInstance().getDocumentType().getId());
        String text = ((TextView) required.findViewById(R.id.infosMessageTextview)).getText().toString();
        // Each required info becomes a line starting with "● ", the lines joined with newlines.
        assertTrue(text, text.contains("● Attestation du psychologue\n● Prescription du médecin"));
        assertTrue(text, text.contains("● Maximum 8 séances par an"));
    }

    @Test
    public void aTypeInIndentedXmlKeepsItsListItems() throws Exception {
        String xml = "<documentType>\n  <id>1009</id>\n  <label>Logopédie</label>\n  <requiredInfoList>\n"
                + "    <requiredInfo>Date</requiredInfo>\n    <requiredInfo>Montant</requiredInfo>\n  </requiredInfoList>\n</documentType>\n";
        // Indentation puts whitespace text nodes between the elements, and parsing must skip them
        // to keep both items, giving "● Date\n● Montant".
        PADocumentType type = PADocumentType.fromNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getFirstChild());

        assertEquals("Logopédie", type.getLabel());
        assertEquals("● Date\n● Montant", type.getRequiredInfos());
    }

    @Test
    public void theStoredTypesStayWhenTheServerFailsLater() throws Exception {
        openWizard();
        types();
        scan.finish();
        // With an expired token the fetch on reopening fails; the test waits for that request,
        // then sleeps briefly so its failure is handled.
        prefs().setAccessToken("expired");

        int asked = server.requests().size();
        reopenWizard();
        waitFor(() -> server.requests().size() > asked);
        Thread.sleep(300);

        // The four types stored on the first opening are still shown, in the same order.
        assertEquals(4, labels(types()).size());
        assertEquals(SPORT, labels(types()).get(0));
    }

    @Test
    public void theFamilyChoosesTheMemberOfTheDeclaration() {
        openWizard();
        chooseType(PSY).findViewById(R.id.next_button).performClick();
        idle();
        assertEquals(1, currentStep());
        assertEquals(List.of("Marc Dubois", "Emma Dubois", "Anne Lambert"), labels((ListView) step(1).findViewById(R.id.listview)));

        chooseMember("Anne Lambert");

        assertEquals(2, currentStep());
        // Child 1 of the progress view is the bar, at 3 of 6 once the member is chosen.
        ProgressBar bar = (ProgressBar) scan.getProgressBar().getChildAt(1);
        assertEquals(3, bar.getProgress());
        assertEquals(6, bar.getMax());
        assertEquals("Lambert Anne", ScanByPhoneHelper.getInstance().getDeclaration().getMember());
        // The member is stored last name first, and the helper also keeps the member with its
        // refId.
        assertEquals("100284512", ScanByPhoneHelper.getInstance().getMember().getRefId());
    }

    @Test
    public void anEligibleMemberAloneGoesFromTheRequirementsToTheForm() {
        openWizardAlone();
        assertEquals(5, scan.getViewpager().getAdapter().getCount());

        chooseType(PSY).findViewById(R.id.next_button).performClick();
        waitFor(() -> currentStep() == 1);

        // The only member is set on the declaration without a member step.
        assertEquals("Claes Martine", ScanByPhoneHelper.getInstance().getDeclaration().getMember());
        assertTrue(step(1).findViewById(R.id.forms_next_button).isShown());
    }

    @Test
    public void aMemberAloneWithoutComplementaryInsuranceGetsTheDialog() {
        ArrayNode insurances;
        synchronized (server.data()) {
            ObjectNode martine = member("100377601");
            insurances = (ArrayNode) martine.get("insurances");
            // Keeping only the first insurance makes the member ineligible, so the dialog shows
            // and the pager stays on step 0.
            martine.putArray("insurances").add(insurances.get(0));
        }
        try {
            openWizardAlone();
            chooseType(PSY).findViewById(R.id.next_button).performClick();

            assertEquals(scan.getString(R.string.sbp_not_eligible_message), waitForError());
            assertEquals(0, currentStep());
        } finally {
            synchronized (server.data()) {
                member("100377601").set("insurances", insurances);
            }
        }
    }

    /**
     * Finds a member in the server's data by refId and fails the test with that refId when it is
     * absent; the node is returned live, so edits change what the server answers.
     */
    private ObjectNode member(String refId) {
        for (JsonNode member : server.data().get("members")) {
            if (member.get("refId").asText().equals(refId)) {
                return (ObjectNode) member;
            }
        }
        throw new AssertionError(refId);
    }
}
