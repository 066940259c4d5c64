/*
 * Shows the outcome of a scan-by-phone submission, reading the success flag and document data from
 * the shared ScanByPhoneHelper singleton. Each time the fragment is reported visible through
 * setMenuVisibility, refreshInfos repaints the message, image, email line and both button labels
 * for the success or failure case. The next button either clears the helper data and closes the
 * activity after a success, or resends the request through retryCallback, which repaints on any
 * response. The action button either restarts the flow at the activity's first step or cancels the
 * upload session, clears the data and closes.
 */
package be.alrator.android.partenamut.fragments.scan_by_phone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.activities.ScanByPhoneActivity;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ScanByPhoneResultFragment extends ScanByPhoneBaseFragment {

    private TextView mMessageTextview;
    private TextView mEmailTextView;

    private ImageView mResultImageView;

    private Button mActionButton;


    /**
     * Branches on the same isSentWithSuccess flag that refreshInfos uses for this button's label.
     * On failure, the cancel call runs asynchronously, so the helper data is deleted and the
     * activity finished without waiting for it.
     */
    private View.OnClickListener onActionButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ScanByPhoneHelper.getInstance().isSentWithSuccess()) {
                TrackingHelper.sendEvent(getActivity(),
                        ANALYTICS_SCREEN_NAME,
                        new AnalyticsEvent("transaction", "add", "new_sbp_document"));
                sendAnalyticsEvent("new_request");
                ((ScanByPhoneActivity) getActivity()).resetToFirstStep();
            } else {
                // The new request is cancelled. The current session should be cancelled too
                cancelCurrentUploadSession();
                ScanByPhoneHelper.getInstance().deleteAllData();
                getActivity().finish();
            }
        }
    };


    @Override
    public String getNextButtonTitle() {
        // nextStep branches on the same flag, so the label always matches what the button will do.
        return getString(ScanByPhoneHelper.getInstance().isSentWithSuccess() ? R.string.scan_return_to_partenamut : R.string.scan_retry);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned on the inherited field before any view or click handler exists, so the tracking
        // calls in the listeners and in nextStep report this screen.
        ANALYTICS_SCREEN_NAME = "gok-sbp-61-confirmation";
        mScreenName = ANALYTICS_SCREEN_NAME;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMessageTextview = (TextView) view.findViewById(R.id.scan_result_message_textview);
        mEmailTextView = (TextView) view.findViewById(R.id.scan_result_new_email_textview);

        mResultImageView = (ImageView) view.findViewById(R.id.scan_result_imageview);
        mActionButton = (Button) view.findViewById(R.id.scan_result_new_request_button);
        mActionButton.setOnClickListener(onActionButtonClicked);


        // The label is set here from the helper's current state and set again by refreshInfos once
        // the fragment becomes visible.
        mNextButton = (Button) view.findViewById(R.id.result_next_button);
        mNextButton.setText(getNextButtonTitle());
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_scan_result;
    }

    @Override
    public boolean showNextButton() {
        return false;
    }

    /**
     * Needs the views found in onViewCreated. It is called whenever the fragment becomes visible
     * and after a retry response, so the screen always follows the helper's latest state.
     */
    private void refreshInfos() {
        ScanByPhoneHelper scanByPhoneHelper = ScanByPhoneHelper.getInstance();

        if (scanByPhoneHelper.isSentWithSuccess()) {
            mMessageTextview.setTextColor(getResources().getColor(R.color.pa_green_valid_color));
            // The format string receives three values: the document type, the "for" text and the
            // declaration's member.
            mMessageTextview.setText(String.format(getString(R.string.scan_result_success_message), scanByPhoneHelper.getDocumentType(), getString(R.string.scan_resume_for), scanByPhoneHelper.getDeclaration().getMember()));
            mResultImageView.setImageResource(R.drawable.img_scan_document_sent_success);

            mEmailTextView.setVisibility(View.VISIBLE);
            try {
                // Takes the email of the first dossier. A null anywhere in this chain, or the
                // literal text "null", ends in the catch below, which hides the email line instead
                // of showing a confirmation.
                String email = PartenamutParams.getOmnimutParams().getDossiers().get(0).getEmail();
                if (email.equals("null")) {
                    throw new NullPointerException();
                }
                mEmailTextView.setVisibility(View.VISIBLE);
                mEmailTextView.setText(String.format(getString(R.string.scan_result_success_email_confirmation), email));
            } catch (NullPointerException e) {
                mEmailTextView.setVisibility(View.GONE);
            }



        } else {
            mEmailTextView.setVisibility(View.GONE);
            // The failure colour depends on the Partenamut.IS_PARTENA flag: orange when it is set,
            // red otherwise.
            mMessageTextview.setTextColor(getResources().getColor(Partenamut.IS_PARTENA ? R.color.pa_orange : R.color.pa_red));
            mMessageTextview.setText(R.string.scan_result_error_title);
            mResultImageView.setImageResource(R.drawable.img_scan_document_sent_failure);
        }

        mNextButton.setText(getNextButtonTitle());
        // Matches the two branches of onActionButtonClicked: new request after a success, cancel
        // after a failure.
        mActionButton.setText(scanByPhoneHelper.isSentWithSuccess() ? R.string.scan_new_request : R.string.scan_cancel_request);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // The activity check skips calls made while detached, when getResources and getString
        // inside refreshInfos could not run.
        if (visible && getActivity() != null) {

            refreshInfos();

            // Sent on every transition to visible, not only the first.
            TealiumHelper.trackScreen("GOK - SBP - 6.1 - Confirmation", "gok-sbp-61-confirmation", "confirmation_page",TealiumHelper.CAT_DOCUMENT);
        }
    }

    @Override
    public void nextStep() {
        if (ScanByPhoneHelper.getInstance().isSentWithSuccess()) {
            TrackingHelper.sendEvent(getActivity(),
                    ANALYTICS_SCREEN_NAME,
                    new AnalyticsEvent("navigate", "back", "back_to_gok_home"));
            ScanByPhoneHelper.getInstance().deleteAllData();
            getActivity().finish();
        } else {
            retryRequest();
        }
    }

    /**
     * Failures are ignored, so the failure screen stays unchanged. On a response the screen is
     * repainted from the helper's state rather than from the response itself.
     */
    private Callback retryCallback = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
            refreshInfos();
        }


    };

    private void retryRequest() {
        ScanByPhoneHelper.getInstance().sendRequest(getActivity(), retryCallback);
    }

    private void cancelCurrentUploadSession() {
        // Failures are ignored. On a response the body is closed so OkHttp can release the
        // connection.
        ApiRetriever.getInstance().cancelSession(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
            }
        });
    }
}
