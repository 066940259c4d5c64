/*
 * Shows the member's refunds as a paged list. Page 1 is fetched by DownloadRefundsTask when the
 * view is created, and later pages are fetched when LoadMoreScrollListener calls onLoadMore.
 * Results build up in mRefundsLists, which is then handed whole to the adapter. Tapping a row
 * sends analytics events and opens RefundsDetailsFragment for that item through the child fragment
 * manager, on the back stack. The loading, load-more and empty views are switched from the task's
 * completion callback, so they reflect the last page that finished.
 */
package be.alrator.android.partenamut;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.alrator.android.partenamut.adapters.BaseRecyclerAdapter;
import be.alrator.android.partenamut.adapters.RefundsRecyclerAdapter;
import be.alrator.android.partenamut.domain.RefundsList;
import be.alrator.android.partenamut.fragments.main.RefundsDetailsFragment;
import be.alrator.android.partenamut.util.DownloadRefundsTask;
import be.alrator.android.partenamut.util.LoadMoreScrollListener;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import java.util.ArrayList;

public class RemboursementFragment extends Fragment {

   /**
    * Holds every page loaded so far. It lives on the fragment, not the view, so a recreated view
    * is seeded with it before page 1 is reloaded.
    */
   private ArrayList<RefundsList> mRefundsLists = new ArrayList<>();

   private View           mEmptyView = null;
   private View           mLoadMoreLayout;
   private LinearLayout   loadingLayout;
   private RecyclerView   list;
   private RefundsRecyclerAdapter adapter;
   private String mScreenName;

   /**
    * One listener serves all rows through the adapter. The detail fragment replaces
    * android.R.id.content, the activity's root content container, and goes on the back stack, so
    * Back returns to this list with slide_out_to_right as the pop-exit animation.
    */
   private BaseRecyclerAdapter.OnRecyclerItemClickListener<RefundsList, RecyclerView.ViewHolder> onRecyclerItemClick
         = new BaseRecyclerAdapter.OnRecyclerItemClickListener<RefundsList, RecyclerView.ViewHolder>() {
      @Override
      public void onRecyclerItemClick(RefundsList refundsList, RecyclerView.ViewHolder holder, int position) {
         TealiumHelper.trackEvent(
               TealiumHelper.EVENT_TYPE_SELECT,
               "reimbursement",
               TealiumHelper.ATTR_ACCOUNT_STATEMENT);

         GTMHelper.pushClickEvent(getActivity(), "select_reimbursement", mScreenName);

         getChildFragmentManager()
                 .beginTransaction()
                 .setCustomAnimations(R.anim.slide_in_from_right,
                                      0,
                                      0,
                                      R.anim.slide_out_to_right)
                 .replace(android.R.id.content, RefundsDetailsFragment.newInstance(refundsList))
                 .addToBackStack(null)
                 .commit();
      }
   };

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Used as the screen label for the GTM click event sent when a row is tapped.
      mScreenName = TrackingHelper.SCREEN_NAME_OVERVIEW_REFUNDS;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_refund, container, false);
   }

   @Override
   public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      setHasOptionsMenu(true);

      mEmptyView = view.findViewById(R.id.fragment_refund_empty);
      mLoadMoreLayout = view.findViewById(R.id.loadMoreLayout);
      loadingLayout = (LinearLayout) view.findViewById(R.id.fragment_refund_loading);

      list = (RecyclerView) view.findViewById(R.id.fragment_refund_liste);
      list.setLayoutManager(new LinearLayoutManager(getActivity()));
      list.addOnScrollListener(new LoadMoreScrollListener() {
         @Override
         public void onLoadMore(int page) {
            // page comes from LoadMoreScrollListener and is passed on unchanged.
            downloadRefunds(page);
         }
      });

      // The adapter gets a fresh ArrayList holding any lists already loaded, so a recreated view
      // shows the earlier rows until the page 1 reload below completes.
      ArrayList<RefundsList> objects = new ArrayList<>();
      if (mRefundsLists != null && mRefundsLists.size() > 0){
         objects.addAll(mRefundsLists);
      }
      adapter = new RefundsRecyclerAdapter(getActivity(), objects, onRecyclerItemClick);
      list.setAdapter(adapter);


      TextView headerTextView = (TextView) view.findViewById(R.id.refund_header_title_textview);

      // Only for this flavour, the header's left compound drawable is tinted white. mutate() gives
      // the drawable its own state, so the colour filter does not spread to other users of the
      // same resource.
      if (Partenamut.IS_PARTENAMUT) {
         Drawable [] compoundDrawables = headerTextView.getCompoundDrawables();
         Drawable icon = compoundDrawables[0];
         if (icon != null) {
            Drawable mutate = icon.mutate();
            mutate.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
            headerTextView.setCompoundDrawablesWithIntrinsicBounds(mutate, null, null, null);
         }
      }

      // Always restarts from page 1, which clears mRefundsLists when it completes, so returning to
      // the view replaces the rows rather than appending to them.
      downloadRefunds(1);
   }

   /**
    * Runs one DownloadRefundsTask for a 1-based page. The footer spinner is shown only for pages
    * after the first, because page 1 relies on the full loading layout instead.
    */
   private void downloadRefunds(final int page) {

      if(page > 1) {
         mLoadMoreLayout.setVisibility(View.VISIBLE);
      }

      new DownloadRefundsTask(page) {
         @Override
         protected void onPostExecute(ArrayList<RefundsList> result) {
            // Page 1 replaces the stored lists and later pages append to them. For example, after
            // pages 1 and 2 of 10 items each, mRefundsLists holds 20, and a new page 1 brings it
            // back to 10.
            if (page == 1) mRefundsLists.clear();

            mLoadMoreLayout.setVisibility(View.GONE);
            // Each item goes through applyFirstRefundProperties before it joins the shared list,
            // so every entry in mRefundsLists has been prepared.
            for (RefundsList refund : result) {
               refund.applyFirstRefundProperties();
            }
            mRefundsLists.addAll(result);
            if (mRefundsLists.isEmpty()) {
               loadingLayout.setVisibility(View.GONE);
               mEmptyView.setVisibility(View.VISIBLE);

            }


            // The full loading layout is hidden after any finished page. The empty view appears
            // only when no list has been loaded across all pages, such as a page 1 with zero
            // items; an empty later page leaves the existing rows in place.
            loadingLayout.setVisibility(View.GONE);
            if (mRefundsLists.isEmpty()) {
               mEmptyView.setVisibility(View.VISIBLE);

            }
            // The adapter always takes the loaded lists, so an empty first page also clears the
            // rows a recreated view started with.
            adapter.refreshWithObjects(mRefundsLists);
         }

      }.execute();
   }

   @Override
   public void onResume() {
      super.onResume();

      // Screen tracking is sent on every resume, not only the first time the fragment is shown.
      TealiumHelper.trackScreen(
            "GOK - RB - Reimbursement Overview",
            "gok-rb-reimbursement_overview",
            TealiumHelper.ENV_CONTENT_INFOS,
            TealiumHelper.CAT_ACCOUNT_STATEMENT);
   }
}
