/*
 * Shows a list of three tools and starts the activity matching the tapped row, sending an
 * analytics event first. The list view is looked up in onViewCreated and gets its adapter in
 * onActivityCreated, which runs later, so mListview is already set by then. The order of the three
 * label strings must match the position checks in onItemClick.
 */
package be.alrator.android.partenamut.fragments.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.ToolsActivity;
import be.alrator.android.partenamut.activities.ScanByPhoneActivity;
import be.alrator.android.partenamut.adapters.ToolsAdapter;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

public class ToolsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mListview;

    public static ToolsFragment newInstance() {
        ToolsFragment fragment = new ToolsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ToolsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListview = (ListView) view.findViewById(R.id.tools_listview);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Row 0 is stickers, row 1 is travel documents, row 2 is sending documents; onItemClick
        // relies on this order.
        mListview.setAdapter(new ToolsAdapter(getActivity(),
                                              R.layout.listitem_simple_1_background_arrow,
                                              new String[] { getString(R.string.tools_stickers_request),
                                                             getString(R.string.tools_documents_request),
                                                             getString(R.string.tools_document_send)} ));
        mListview.setOnItemClickListener(this);

    }

    /**
     * Positions 0 and 1 get intents built by ToolsActivity. Every other position opens
     * ScanByPhoneActivity, so a row added to the adapter would also land there unless a branch is
     * added for it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        String metricName = "";
        if (position == 0) {
            intent = ToolsActivity.newVignettesIntent(getActivity());
            metricName = "Stickers";
        }
        else if (position == 1) {
            intent = ToolsActivity.newDocumentsIntent(getActivity());
            metricName = "Travel documents";
        }
        else {
            intent = new Intent(getActivity(), ScanByPhoneActivity.class);
            metricName = "Scan By Phone";
        }

        TrackingHelper.sendEvent(getActivity(), TrackingHelper.SCREEN_NAME_HOME,
          new AnalyticsEvent("Account", "order", metricName));

        startActivity(intent);
    }

}
