/*
 * Lists the dossiers from the shared Omnimut params as a single-choice list and lets the user pick
 * the member a scan is filed for. A tap stores the dossier as the member in the ScanByPhoneHelper
 * singleton, sends the selection to three analytics trackers, then decides eligibility. If the
 * member's eligibility is still unknown, a DownloadDossierTask fetches the dossier again, and its
 * DossierCompletedEvent re-enters showNotEligibleState through EventBus while the fragment is
 * started. Otherwise the check runs at once: an eligible member moves the flow on with nextStep,
 * and any other member gets an error dialog.
 */
package be.alrator.android.partenamut.fragments.scan_by_phone;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.util.DownloadDossierTask;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;
import be.alrator.android.partenamut.util.analytics.AnalyticsDimension;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;
import be.alrator.android.partenamut.views.PAScanByPhoneDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ScanByPhoneFragmentStepMemberSelection extends ScanByPhoneBaseFragment implements AdapterView.OnItemClickListener {

    //region DATA
    private ListView mListview;
    private ArrayAdapter<Dossier> mAdapter;

    private static final String ANALYTICS_SCREEN_NAME = "gok-sbp-21-select_member";
    private static final String ANALYTICS_ACTION_NAME = "step2";
    //endregion

    //region FRAGMENT LIFECYCLE
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListview = (ListView) view.findViewById(R.id.listview);
        mListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListview.setBackgroundColor(Color.WHITE);
        mListview.setOnItemClickListener(this);

        List<Dossier> dossiers = PartenamutParams.getOmnimutParams().getDossiers();
        // With a null or empty dossier list no adapter is set, so mAdapter stays null and the list
        // has no rows to click.
        if(dossiers != null && dossiers.size() > 0) {
            mAdapter = new ArrayAdapter<Dossier>(getActivity(), R.layout.listitem_scan_by_phone_list_fragment, dossiers);
            mListview.setAdapter(mAdapter);
        }
    }
    //endregion

    //region LISTENERS
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dossier is taken from the list's single-choice checked position rather than from the
        // position argument.
        int itemPos = mListview.getCheckedItemPosition();
        Log.d("listview", "checked item = " + itemPos);
        Dossier dossier = mAdapter.getItem(itemPos);
        ScanByPhoneHelper.getInstance().setMember(dossier);

        // The dimensions for the event are the session dimensions plus the user dimensions of the
        // chosen dossier.
        ArrayList<AnalyticsDimension> dimensions = AnalyticsDimension.sessionDimensions(getActivity());
        dimensions.addAll(AnalyticsDimension.getUserDimensions(dossier));

        TrackingHelper.sendEvent(ANALYTICS_SCREEN_NAME, dimensions, new AnalyticsEvent("transaction", "select", "select_member"));
        GTMHelper.pushClickEvent(getActivity(), "select_member", ANALYTICS_SCREEN_NAME);
        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_SELECT, "choose_member", TealiumHelper.ATTR_DOCUMENT);

        // Ajout d'un nouvel écran qui vérifie si le déclarant est eligible
        // Le pb est que si on est hors ligne, le déclarant n'aura jamais été checké
        // On demande donc de refaire un download des infos du dossier quand une info manque pour le déclarant
        Dossier declarant = ScanByPhoneHelper.getInstance().getMember();
        // The member is read back from the helper rather than using the local dossier, so the
        // eligibility check runs on whatever the helper now holds.
        if(declarant != null) {
            // A null eligibility flag means the member was never checked, for example when
            // offline. The dossier is then downloaded again, and the result arrives later through
            // onEvent instead of being handled here.
            if(declarant.getSbpEligible() == null) {
                DownloadDossierTask task = new DownloadDossierTask(getActivity());
                task.execute(declarant);
            }
            else {
                showNotEligibleState(declarant);
            }
        }
    }

    /**
     * Shows an error dialog for a member who is not eligible and advances the flow otherwise. It
     * is reached either directly from a click or from the download completion event.
     */
    public void showNotEligibleState(Dossier dossier){
        if(!dossier.isScanByPhoneEligible()) {
            PAScanByPhoneDialog.defaultDialog(getActivity(), PAScanByPhoneDialog.TYPE_ERROR, getString(R.string.scan_dialog_forms_error_title), getString(R.string.sbp_not_eligible_message)).show();
        }
        else { // déclarant eligible: passage à l'étape suivante
            nextStep();
        }
    }
    //endregion

    //region EVENTBUS
    @Override
    public void onStart() {
        super.onStart();
        // Registration is plain, not sticky, so a completion event posted while the fragment is
        // stopped does not reach onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus delivers DownloadDossierTask completions here, and the downloaded dossier is
     * checked for eligibility.
     */
    public void onEvent(DownloadDossierTask.DossierCompletedEvent completedEvent){
        showNotEligibleState(completedEvent.dossier);
    }
    //endregion

    //region OVERRIDES
    @Override
    protected Dialog getDialogAtFragmentFirstShown() {
        // This step opens with no dialog.
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_listview;
    }

    @Override
    public boolean showNextButton() {
        // The shared next button stays hidden, so the only way forward is tapping a member.
        return false;
    }
    //endregion

}
