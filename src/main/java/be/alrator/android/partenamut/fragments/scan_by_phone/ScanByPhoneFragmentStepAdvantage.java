/*
 * Lists the document types the user can pick from, first from the locally stored copy and then
 * refreshed from the advantages download. onViewCreated shows the stored list and starts the
 * download. Its callback parses the XML on OkHttp's worker thread, replaces the stored table when
 * the parse yields any item, and reloads the adapter on the UI thread. Picking a row stores the
 * type in ScanByPhoneHelper, clears the declaration when the type changed, sends tracking and
 * calls nextStep. That override picks the first dossier as member and switches the parent
 * fragment's pager rather than the activity's.
 */
package be.alrator.android.partenamut.fragments.scan_by_phone;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.activities.ScanByPhoneActivity;
import be.alrator.android.partenamut.adapters.DocumentsTypesListAdapter;
import be.alrator.android.partenamut.domain.models.PADeclaration;
import be.alrator.android.partenamut.domain.models.PADocumentType;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * First step of the scan by phone advantage flow: lists the document types downloaded from the ScanByPhone service
 *
 */
public class ScanByPhoneFragmentStepAdvantage extends ScanByPhoneBaseFragment implements AdapterView.OnItemClickListener {

    private ProgressBar mProgress;
    private ListView mListview;

    private ArrayList<PADocumentType> mDocumentTypes;
    private DocumentsTypesListAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner appears only when nothing is stored yet. The adapter and the download
        // refresh share mDocumentTypes, so the refresh updates this same list in place.
        mProgress = (ProgressBar) view.findViewById(android.R.id.progress);
        mListview = (ListView) view.findViewById(R.id.listview);
        mListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListview.setBackgroundColor(Color.WHITE);
        mListview.setOnItemClickListener(this);

        mDocumentTypes = PADocumentType.loadByLabel();
        if(mDocumentTypes == null || mDocumentTypes.size() == 0) {
            mProgress.setVisibility(View.VISIBLE);
        }


        // A new download starts each time the view is created, even when stored types are already
        // shown.
        mAdapter = new DocumentsTypesListAdapter(getActivity(), mDocumentTypes);
        mListview.setAdapter(mAdapter);

        // Download the list of required document types from the ScanByPhone services
        downloadDocumentTypes();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
        // Reads the list's checked row instead of clickedPosition. In single-choice mode the list
        // checks the tapped row before calling this listener, so the two normally match.
        int position = mListview.getCheckedItemPosition();
        Log.d("listview", "checked item = "+position);

        ScanByPhoneHelper helper = ScanByPhoneHelper.getInstance();

        PADocumentType prevDocument = helper.getDocumentType();
        PADocumentType selectedDocument = mAdapter.getItem(position);
        ((ScanByPhoneActivity)getActivity()).getProgressBar().setTitle(selectedDocument.getLabel());

        // A different document type was chosen: clear the declaration fields entered for the previous one
        if(prevDocument != null && !prevDocument.getId().equals(selectedDocument.getId())) {
            // A first choice with no previous type keeps the entered fields, and so does choosing
            // the same id again. The cleared declaration is saved at once.
            PADeclaration declaration = helper.getDeclaration();
            declaration.setDate(null);
            declaration.setProviderName(null);
            declaration.setDistance(null);
            declaration.setFromPostCode(null);
            declaration.setToPostCode(null);
            declaration.setReason(null);
            helper.saveProgress();
        }

        helper.setDocumentType(selectedDocument);

        // send a tracking event
        TrackingHelper.sendEvent(getActivity(), ANALYTICS_SCREEN_NAME, new AnalyticsEvent("transaction", "select", selectedDocument.getLabel()));
        GTMHelper.pushClickEvent(getActivity(), "select_doctype", ANALYTICS_SCREEN_NAME);
        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_SELECT, selectedDocument.getLabel(), TealiumHelper.ATTR_DOCUMENT);


        // Runs the override below, so a selection sends no base next-button event.
        nextStep();
    }


    /**
     * Download the list required of document types. When the download finish, update the listview in the main thread
     */
    private void downloadDocumentTypes() {
        ApiRetriever.getInstance().getAdvantages(new com.squareup.okhttp.Callback() {
            // On a network failure nothing is updated: the stored list stays and a visible spinner
            // keeps showing.
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {

                ArrayList<PADocumentType> documentTypes = new ArrayList<>();
                try {
                    // Runs on OkHttp's background thread. Each direct child of the XML root is
                    // turned into a type, and children for which fromNode returns null are
                    // skipped.
                    InputStream inputStream = response.body().byteStream();
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Refuse DTDs and entity expansion in the downloaded XML
                    try {
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    // If the parser rejects the doctype feature, only this setting stays in force.
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(inputStream);
                    Node mainNode = doc.getFirstChild();
                    NodeList nodes = mainNode.getChildNodes();

                    for(int i = 0; i < nodes.getLength(); i++) {
                        Node node = nodes.item(i);
                        PADocumentType item = PADocumentType.fromNode(node);
                        if(item != null) {
                            documentTypes.add(item);
                        }

                    }

                } catch (Exception e) {
                    // Any parse error is printed, and the types collected before it are kept, so a
                    // response cut off midway can still yield a partial list.
                    e.printStackTrace();
                }
                response.body().close();

                // An empty result, whether from a failed parse or an empty response, leaves the
                // stored table as it was. Otherwise the table is fully replaced: one delete, then
                // one transactional insert.
                if(documentTypes.size() > 0) {
                    Partenamut.daoSession.getPADocumentTypeDao().deleteAll();
                    Partenamut.daoSession.getPADocumentTypeDao().insertOrReplaceInTx(documentTypes);
                }

                // The UI is refreshed only while the fragment is still added. The list is reloaded
                // from the database rather than taken from documentTypes, and the spinner is
                // hidden even when nothing new was stored.
                if(isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mDocumentTypes.clear();
                            mDocumentTypes.addAll(PADocumentType.loadByLabel());
                            mAdapter.notifyDataSetChanged();
                            mProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void nextStep() {
        try {
            // Picks the first dossier as member. A missing parameter object or an empty dossier
            // list throws, and the exception is ignored, leaving the member unchanged.
            ScanByPhoneHelper.getInstance().setMember(PartenamutParams.getOmnimutParams().getDossiers().get(0));
        } catch (Exception e) {}

        // Does not call the base nextStep, so no next event is tracked and the activity's pager
        // stays where it is. Only the parent fragment's pager moves, to its second page without
        // animation.
        ScanByPhoneFragmentViewPagerAdvantage fragment = (ScanByPhoneFragmentViewPagerAdvantage) getParentFragment();

        if(fragment != null) {
            fragment.getViewpager().setCurrentItem(1, false);
        }

        ScanByPhoneHelper.getInstance().saveProgress();
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Set before super so that the base class tracks this screen under these names.
        ANALYTICS_SCREEN_NAME = "gok-sbp-11-select_benefit";
        ANALYTICS_ACTION_NAME = "step1";

        super.setMenuVisibility(menuVisible);

        //Send tracking
        if(menuVisible) {
            TealiumHelper.trackScreen("GOK - SBP - 1.1 - Select Benefit", "gok-sbp-11-select_benefit", TealiumHelper.ENV_WEBFORM, TealiumHelper.CAT_DOCUMENT);
        }

    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_listview;
    }

    @Override
    public boolean showNextButton() {
        // The base next button is hidden, so tapping a row is the only way forward.
        return false;
    }

}
