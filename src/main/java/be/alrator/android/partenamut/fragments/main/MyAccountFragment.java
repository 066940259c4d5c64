/*
 * Shows the account menu of five buttons and sends each tap to an activity, recording an analytics
 * event first. The maintenance state is read once in the constructor, and both onViewCreated and
 * setupButton rely on it. In maintenance mode an HTML notice with clickable links is shown, and
 * the buttons are dimmed with no click listener, so taps do nothing. onClick maps the tapped
 * button id to a MyAccountActivity tab index and an analytics label and category. It then opens
 * the scan activity, the first dossier directly, or the account activity on that tab.
 */
package be.alrator.android.partenamut.fragments.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.DossierActivity;
import be.alrator.android.partenamut.MainPagerActivity;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.activities.MyAccountActivity;
import be.alrator.android.partenamut.activities.ScanByPhoneActivity;
import be.alrator.android.partenamut.fragments.PAFragment;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

public class MyAccountFragment extends PAFragment implements View.OnClickListener {

    /**
     * Set per instance in the constructor; a maintenance window that starts or ends later is only
     * seen by a new instance of this fragment.
     */
    boolean isMaintenanceMode;

    /**
     * Takes no parameters, so the arguments bundle is empty.
     */
    public static MyAccountFragment newInstance() {
        MyAccountFragment myAccountFragment = new MyAccountFragment();
        Bundle args = new Bundle();
        myAccountFragment.setArguments(args);
        return myAccountFragment;
    }

    public MyAccountFragment() {
        isMaintenanceMode = AppUtils.isInMaintenancePeriod();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isMaintenanceMode) {
            TextView textView = ((TextView) view.findViewById(R.id.maintenanceMessage));
            textView.setVisibility(View.VISIBLE);
            textView.setLinkTextColor(Color.WHITE);
            // The message is parsed as HTML, and LinkMovementMethod is what makes its links
            // respond to taps; without it they would render but do nothing.
            textView.setText(Html.fromHtml(PartenamutParams.getOmnimutParams().maintenanceMessage));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        setupButton(view, R.id.myaccount_documents_button);
        setupButton(view, R.id.myaccount_stickers_button);
        setupButton(view, R.id.myaccount_file_button);
        setupButton(view, R.id.myaccount_refunds_button);
        setupButton(view, R.id.myaccount_scan_documents_button);
    }

    /**
     * In maintenance mode no listener is attached, so the button ignores taps. The alpha of 0.2
     * only dims it on Honeycomb and later, so older devices show it at full opacity but it still
     * does nothing.
     */
    private void setupButton(View view, int id) {
        View btn = view.findViewById(id);
        if (isMaintenanceMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                btn.setAlpha(0.2f);
            }
        } else {
            btn.setOnClickListener(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                btn.setAlpha(1f);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // These defaults cover the refunds button, which sets no index, and the "transaction"
        // category used by the documents, stickers and scan buttons.
        int index = MyAccountActivity.TYPE_REFUNDS;
        int viewID = view.getId();
        String label = null, category = "transaction";
        Intent intent = null;
        switch (viewID) {
            case R.id.myaccount_documents_button:
                label = "button_travel_documents";
                index = MyAccountActivity.TYPE_DOCUMENTS;
                break;
            case R.id.myaccount_file_button:
                index = MyAccountActivity.TYPE_FILE;
                label = "button_file";
                category = "consultation";
                break;
            case R.id.myaccount_refunds_button:
                label = "button_refunding";
                category = "consultation";
                break;
            case R.id.myaccount_stickers_button:
                label = "button_sticky_notes";
                index = MyAccountActivity.TYPE_STICKERS;
                break;
            // The scan button builds its own intent, so the index left at TYPE_REFUNDS is never
            // used for it.
            case R.id.myaccount_scan_documents_button:
                label = "button_request_benefit";
                intent = new Intent(getActivity(), ScanByPhoneActivity.class);
                break;
        }
        // The event is sent only when the fragment is attached and the id matched one of the five
        // buttons; otherwise label stays null.
        AbstractActivity activity = (MainPagerActivity) getActivity();
        if (activity != null && label != null) {
            TrackingHelper.sendEvent(getActivity(), activity.getScreenName(), new AnalyticsEvent(category, "click", label));
        }

        // Example: the file button with one family reference and three dossiers opens
        // DossierActivity for dossier 0. With two family references it falls through to
        // MyAccountActivity on the TYPE_FILE tab.
        if (index == MyAccountActivity.TYPE_FILE && PartenamutParams.familyRefIds != null && PartenamutParams.familyRefIds.size() == 1 && PartenamutParams.getOmnimutParams().getDossiers() != null && PartenamutParams.getOmnimutParams().getDossiers().size() > 0) {
            intent = DossierActivity.newIntent(getActivity(), PartenamutParams.getOmnimutParams().getDossiers().get(0));
        }

        // Any tap without an explicit intent opens MyAccountActivity on the chosen tab.
        startActivity(intent == null ? MyAccountActivity.newIntent(getActivity(), index) : intent);
    }
}
