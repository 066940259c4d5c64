/*
 * Shows what the chosen document type requires and gates the next step on the member's
 * eligibility. Each time the page becomes visible, setMenuVisibility rebuilds the message from the
 * fields of the type stored in ScanByPhoneHelper and scrolls it back to the top. The layout's own
 * next button checks eligibility only when exactly one dossier exists. When eligibility is unknown
 * it downloads the dossier through DownloadDossierTask and receives the result over EventBus while
 * the fragment is started. nextStep advances the activity's pager and then resets the parent
 * fragment's pager to its first page.
 */
package be.alrator.android.partenamut.fragments.scan_by_phone;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.domain.models.PADocumentType;
import be.alrator.android.partenamut.util.DownloadDossierTask;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;
import be.alrator.android.partenamut.util.SpanUtil;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.views.PAScanByPhoneDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ScanByPhoneFragmentStepAdvantageMessage extends ScanByPhoneBaseFragment {

    private TextView mMessageTextview;
    private ScrollView mScrollView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default screen name. setMenuVisibility replaces it with a label-specific one whenever a
        // document type is set.
        ANALYTICS_SCREEN_NAME = "gok-sbp-12-required_document";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMessageTextview = (TextView) view.findViewById(R.id.infosMessageTextview);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollView);

        // This button comes from the step's content layout, because showNextButton hides the
        // shell's own next button.
        Button nextButton = (Button) view.findViewById(R.id.next_button);
        nextButton.setText(getNextButtonTitle());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no dossier list, or a count other than one, the step advances without any
                // eligibility check. With one dossier but no member in the helper, the tap does
                // nothing.
                if (PartenamutParams.getOmnimutParams().getDossiers() != null && PartenamutParams.getOmnimutParams().getDossiers().size() == 1) {
                    Dossier d = ScanByPhoneHelper.getInstance().getMember();
                    if(d != null) {
                        // A null flag means eligibility is not known yet, and the download's
                        // result arrives later in onEvent.
                        if (d.getSbpEligible() == null) {
                            (new DownloadDossierTask(getActivity())).execute(d);
                        } else {
                            showNotEligibleState(d);
                        }
                    }
                } else {
                    nextStep();
                }
            }
        });
    }

    //region EventBus
    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a dossier result posted while the
        // fragment is stopped is not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    //endregion

    //region Dossier download
    public void onEvent(DownloadDossierTask.DossierCompletedEvent event) {
        // Repeats the single-dossier check before acting on the downloaded dossier.
        if (PartenamutParams.getOmnimutParams().getDossiers() != null && PartenamutParams.getOmnimutParams().getDossiers().size() == 1)
            showNotEligibleState(event.dossier);
    }

    public void showNotEligibleState(Dossier d) {
        // Despite the name, this also advances when the member is eligible. Otherwise it shows the
        // error dialog and the step stays in place.
        if (!d.isScanByPhoneEligible()) {
            PAScanByPhoneDialog.defaultDialog(getActivity(), PAScanByPhoneDialog.TYPE_ERROR, getString(R.string.scan_dialog_forms_error_title), getString(R.string.sbp_not_eligible_message)).show();
        } else {
            nextStep();
        }
    }
    //endregion

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        try {
            // For label L the name becomes "gok-sbp-12-required_document_L". With no document type
            // the call throws, the error is ignored and the previous name stays.
            ANALYTICS_SCREEN_NAME = "gok-sbp-12-required_document_"+ScanByPhoneHelper.getInstance().getDocumentType().getLabel();
        } catch (Exception e) {}

        super.setMenuVisibility(menuVisible);

        if(menuVisible) {
            // mScrollView and mMessageTextview are null until the view is created. In that case
            // the text is not built, but tracking still runs.
            if (mScrollView != null)
                mScrollView.scrollTo(0, 0);

            PADocumentType doctype = ScanByPhoneHelper.getInstance().getDocumentType();
            if (mMessageTextview != null && ScanByPhoneHelper.getInstance().getDocumentType() != null) {
                List<SpanUtil> spans = new ArrayList<>();

                if (doctype.getTypeForm() != null || doctype.getPaymentReceipt() != null || doctype.getOtherRequiredDocuments() != null) {
                    // The requirements block opens with its title, and its lines follow in the
                    // order form, receipt, other documents.
                    spans.add(titleSpan(R.string.scan_advantage_requiredscanslist));

                    if (doctype.getTypeForm() != null) {
                        spans.add(valueSpan("● " + doctype.getTypeForm()));
                    }

                    // When both form and receipt are present, an "or" line sits between them.
                    if (doctype.getTypeForm() != null && doctype.getPaymentReceipt() != null) {
                        spans.add(new SpanUtil(getActivity(), "\n", true, R.style.SpanStyleAdvantageValue_LineBreak));
                        spans.add(new SpanUtil(getActivity(), getString(R.string.scan_advantage_or), true, R.style.SpanStyleAdvantageTitle_Conjonction));
                        spans.add(new SpanUtil(getActivity(), "\n", true, R.style.SpanStyleAdvantageValue_LineBreak));

                    }

                    if (doctype.getPaymentReceipt() != null) {
                        spans.add(valueSpan("● " + doctype.getPaymentReceipt()));
                    }

                    // size() >= 2 means the title and a form or receipt line are already there, so
                    // "and" only joins other documents to an earlier item. With other documents
                    // alone, the block is the title and then the text, with no conjunction.
                    if (spans.size() >= 2 && doctype.getOtherRequiredDocuments() != null) {
                        spans.add(new SpanUtil(getActivity(), "\n", true, R.style.SpanStyleAdvantageValue_LineBreak));
                        spans.add(new SpanUtil(getActivity(), getString(R.string.scan_advantage_and), true, R.style.SpanStyleAdvantageTitle_Conjonction));
                        spans.add(new SpanUtil(getActivity(), "\n", true, R.style.SpanStyleAdvantageValue_LineBreak));
                    }

                    if (doctype.getOtherRequiredDocuments() != null) {
                        spans.add(valueSpan(doctype.getOtherRequiredDocuments()));
                    }
                    spans.add(separator());
                }

                // Each remaining section is added only when its field is non-null, as a title, its
                // text and a closing line break.
                if (doctype.getRequiredInfos() != null) {
                    spans.add(titleSpan(R.string.scan_advantage_requiredinfolist));
                    spans.add(valueSpan(doctype.getRequiredInfos()));
                    spans.add(separator());
                }

                if (doctype.getInformation() != null) {
                    spans.add(titleSpan(R.string.scan_advantage_reimbursementinfolist));
                    spans.add(valueSpan(doctype.getInformation()));
                    spans.add(separator());
                }

                if (doctype.getSpecificConditions() != null) {
                    spans.add(titleSpan(R.string.scan_advantage_conditionslist));
                    spans.add(valueSpan(doctype.getSpecificConditions()));
                    spans.add(separator());
                }

                SpanUtil.setSpans(mMessageTextview, spans);
            }

            // Tracking here waits for a label. Without one, only the base class's screen report is
            // sent.
            if (doctype != null && doctype.getLabel() != null) {
                TealiumHelper.trackScreen("GOK - SBP - 1.2 - Required document for " + doctype.getLabel(), "gok-sbp-12-required_document_" + doctype.getLabel(), TealiumHelper.ENV_CONTENT_INFOS, TealiumHelper.CAT_DOCUMENT);
            }
        }
    }

    /**
     * A line break in value style, used to end each section.
     */
    private SpanUtil separator() {
        return valueSpan("\n");
    }

    private SpanUtil titleSpan(int resId) {
        return titleSpan(getString(resId));
    }

    private SpanUtil titleSpan(String title) {
        return new SpanUtil(getActivity(), title, true, R.style.SpanStyleAdvantageTitle);
    }

    private SpanUtil valueSpan(String value) {
        return new SpanUtil(getActivity(), value, true, R.style.SpanStyleAdvantageValue);
    }

    @Override
    public void nextStep() {
        super.nextStep();

        // super.nextStep has already moved the activity's pager. 200 ms later the parent
        // fragment's pager returns to its first page without animation, provided the parent is
        // still present.
        if(isAdded() && getActivity() != null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ScanByPhoneFragmentViewPagerAdvantage fragment = (ScanByPhoneFragmentViewPagerAdvantage) getParentFragment();

                    if (fragment != null) {
                        fragment.getViewpager().setCurrentItem(0, false);
                    }
                }
            }, 200);
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_scan_by_phone_step_1_bis;
    }
    @Override
    public boolean showNextButton() {
        return false;
    }
}
