/*
 * Runs the sticker order screen: a MemberSelectView lets the user pick members and holds the order
 * button. A press sends one "label" request per selected dossier, with no validation step, and all
 * of them share one completion list. When the list holds as many entries as there are dossiers, a
 * DocumentResultEvent is posted and the progress dialog closed. DossiersCompletionEvent resets the
 * member view, and it is received only between onStart and onStop.
 */
package be.alrator.android.partenamut.fragments.tools;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.events.DocumentCompletion;
import be.alrator.android.partenamut.events.DocumentResultEvent;
import be.alrator.android.partenamut.events.DossiersCompletionEvent;
import be.alrator.android.partenamut.fragments.PAFragment;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.network.ResponseCallback;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;
import be.alrator.android.partenamut.views.MemberSelectView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VignetteCommandFragment extends PAFragment {

    private MemberSelectView memberView;
    private MaterialDialog mProgressDialog;

    public static VignetteCommandFragment newInstance() {
        VignetteCommandFragment fragment = new VignetteCommandFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScreenName = TrackingHelper.SCREEN_NAME_STICKERS_ORDER_MEMBER_SELECTION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vignettes_command, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        memberView = (MemberSelectView) view.findViewById(R.id.member_select_view);
        memberView.setScreenName(TrackingHelper.SCREEN_NAME_STICKERS_ORDER_MEMBER_SELECTION);

        // Tracking is sent on every press, before it is known whether any dossier is selected. The
        // member view is disabled before that check, so even with no selection it is disabled and
        // no request goes out.
        memberView.setOnCommandClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingHelper.sendEvent(getActivity(), TrackingHelper.SCREEN_NAME_STICKERS_ORDER_MEMBER_SELECTION, new AnalyticsEvent("transaction", "order", "button_order"));
                sendAnalyticsEvent("order_stickers");

                TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_ORDER, "sticky_notes", TealiumHelper.ATTR_DOCUMENT);

                final ArrayList<Dossier> dossiers = memberView.getSelectedDossiers();
                memberView.setEnabled(false);
                if (dossiers != null && dossiers.size() > 0) {
                    // Built once and reused for later orders; it cannot be cancelled, so it stays
                    // until the batch completes. It is shown through AppUtils.showDialog rather
                    // than show().
                    if (mProgressDialog == null) {
                        mProgressDialog = new MaterialDialog.Builder(getActivity())
                                .progress(true, 0)
                                .content(R.string.dialog_sending_request)
                                .widgetColorRes(R.color.blue_light)
                                .cancelable(false)
                                .build();
                    }

                    AppUtils.showDialog(mProgressDialog);

                    // Each callback compares the shared list's size with the dossier count. For
                    // example, with two dossiers, only the callback that sees two entries posts
                    // the result; the others do nothing.
                    final List<DocumentCompletion> completions = new ArrayList<>();
                    for (Dossier dossier : dossiers) {
                        ApiRetriever.getInstance().requestDocuments(completions, dossier, "label", new ResponseCallback() {
                            @Override
                            public void onAnyResponse() {
                                super.onAnyResponse();

                                if (completions.size() == dossiers.size()) {
                                    EventBus.getDefault().post(new DocumentResultEvent(completions));
                                    // Any exception from dismissing is caught and ignored.
                                    try {
                                        mProgressDialog.dismiss();
                                    } catch (Exception e) { }
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the handler below runs only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // Handled events
    // ---------------

    public void onEvent(DossiersCompletionEvent event) {
        // The member view may still be null if the event arrives before onViewCreated has run.
        if (memberView != null) {
            memberView.reset();
        }
    }

}
