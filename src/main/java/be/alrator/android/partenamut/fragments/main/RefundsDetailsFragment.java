/*
 * Shows one RefundsList, passed as a parcelable argument, in a RecyclerView with divider bars, and
 * names the screen for analytics. onCreate reads the list and, only when one is present, computes
 * the screen name through getAnalyticsScreenName and turns on automatic screen-name sending. That
 * method also fires a tracking call as a side effect. onViewCreated sets up the list and attaches
 * an adapter only when the list exists, so a missing argument gives an empty view with no
 * tracking.
 */
package be.alrator.android.partenamut.fragments.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.adapters.RefundsDetailsRecyclerAdapter;
import be.alrator.android.partenamut.domain.RefundsList;
import be.alrator.android.partenamut.fragments.PAFragment;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;

public class RefundsDetailsFragment extends PAFragment {

    private RecyclerView mRecyclerView;
    private RefundsDetailsRecyclerAdapter mAdapter;
    private RefundsList refundsList;
    /**
     * Bundle key shared by newInstance when writing the list and onCreate when reading it.
     */
    private static final String EXTRA_PARCEL_REFUNDS = "refunds";

    /**
     * Storing the list in the arguments bundle rather than a field lets it be restored when the
     * system recreates the fragment.
     */
    public static RefundsDetailsFragment newInstance(RefundsList refundsList) {
        RefundsDetailsFragment detailsFragment = new RefundsDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable( EXTRA_PARCEL_REFUNDS, refundsList);
        detailsFragment.setArguments(args);
        return detailsFragment;
    }

    public RefundsDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            refundsList = getArguments().getParcelable(EXTRA_PARCEL_REFUNDS);
        }
        // This guard is required because getAnalyticsScreenName dereferences refundsList without
        // checking it.
        if ( refundsList != null) {
            mScreenName = getAnalyticsScreenName();
            setAutoSendScreenName(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refunds_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The decoration is added even when there is no list, so the RecyclerView is fully
        // configured either way.
        mRecyclerView.addItemDecoration(new RefundItemDecoration(getActivity()));

        if ( refundsList != null) {
            mAdapter = new RefundsDetailsRecyclerAdapter(getActivity(), refundsList, null);
            mRecyclerView.setAdapter(mAdapter);
        }
    }



    /**
     * Inner class that picks the bar colour from the IS_PARTENA flag and takes the bar height from
     * AppUtils.toDP for 2.
     */
    private class RefundItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;
        private int height;

        public RefundItemDecoration(Context context) {
            if (Partenamut.IS_PARTENA) {
                divider = new ColorDrawable(ContextCompat.getColor(context, R.color.settings_headers_background_color));
            } else {
                divider = new ColorDrawable(ContextCompat.getColor(context, R.color.pa_dossier_gray));
            }

            this.height = AppUtils.toDP(context, 2);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + height;

                // no divider under the first and the last child
                if(i == 0 || i == childCount - 1){

                }else {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        }

    }

    /**
     * The isVlaamseSocialeBescherming check runs first and takes precedence over the insurance id.
     * Each matching branch sends a trackScreen call, so every call to this method tracks the
     * screen again. The IS_PARTENAMUT flag decides whether the returned value is the lowercase
     * slug or the readable title.
     */
    public String getAnalyticsScreenName() {
        if (refundsList.isVlaamseSocialeBescherming()) {
            TealiumHelper.trackScreen("GOK - RB - Reimbursement Detail Zorgverzekering", "gok-rb-reimbursement_detail_zorgverzekering", TealiumHelper.ENV_CONTENT_INFOS, TealiumHelper.CAT_ACCOUNT_STATEMENT);
            if (!Partenamut.IS_PARTENAMUT)
                return "Refunding Detail Zorgverzekering";
            else
                return "gok-rb-reimbursement_detail_zorgverzekering";
        }
        // Ids 0, 2, 3 and 4 are handled; for example, id 3 with IS_PARTENAMUT false returns
        // "Refunding Detail Hospitalia".
        switch (refundsList.getInsuranceId()) {
            case 0:
                TealiumHelper.trackScreen("GOK - RB - Reimbursement Detail AO", "gok-rb-reimbursement_detail_ao", TealiumHelper.ENV_CONTENT_INFOS, TealiumHelper.CAT_ACCOUNT_STATEMENT);
                if (!Partenamut.IS_PARTENAMUT)
                    return "Refunding Detail AO";
                else
                    return "gok-rb-reimbursement_detail_ao";
            case 2:
                TealiumHelper.trackScreen("GOK - RB - Reimbursement Detail AP", "gok-rb-reimbursement_detail_ap", TealiumHelper.ENV_CONTENT_INFOS, TealiumHelper.CAT_ACCOUNT_STATEMENT);
                if (!Partenamut.IS_PARTENAMUT)
                    return "Refunding Detail AP";
                else
                    return "gok-rb-reimbursement_detail_ap";
            case 3:
                TealiumHelper.trackScreen("GOK - RB - Reimbursement Detail Hospitalia", "gok-rb-reimbursement_detail_hospitalia", TealiumHelper.ENV_CONTENT_INFOS, TealiumHelper.CAT_ACCOUNT_STATEMENT);
                if (!Partenamut.IS_PARTENAMUT)
                    return "Refunding Detail Hospitalia";
                else
                    return "gok-rb-reimbursement_detail_hospitalia";
            case 4:
                TealiumHelper.trackScreen("GOK - RB - Reimbursement Detail Dentalia", "gok-rb-reimbursement_detail_dentalia", TealiumHelper.ENV_CONTENT_INFOS, TealiumHelper.CAT_ACCOUNT_STATEMENT);
                if (!Partenamut.IS_PARTENAMUT)
                    return "Refunding Detail Dentalia";
                else
                    return "gok-rb-reimbursement_detail_dentalia";
        }
        // Any other id, such as 1, sends no tracking call and returns null.
        return null;
    }
}
