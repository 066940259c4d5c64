/*
 * Drives paged loading from a RecyclerView's scroll events: a subclass's onLoadMore receives the
 * next page number once the last row is in view and the previous request has made the list longer.
 */
package be.alrator.android.partenamut.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once the last row is visible. Page 1 is loaded by the screen itself, so
 * the first call asks for page 2. No new page is asked until the list has grown, so an empty page
 * ends the paging.
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private int mCurrentPage = 1;
    /**
     * Starts true so that nothing is requested until the first page arrives and the count rises
     * above mPreviousTotal.
     */
    private boolean mLoading = true;
    /**
     * The header row is always there and counts for no page.
     */
    private int mPreviousTotal = 1;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The cast requires a LinearLayoutManager; any other layout manager throws
        // ClassCastException on the first scroll.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();

        // Example: header plus 10 rows gives 11 > 1, so mLoading is cleared and 11 stored; a page
        // that adds no rows keeps the total at 11, and mLoading stays true.
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }
        // The last adapter position being visible means the list has been scrolled to its end.
        if (!mLoading && layoutManager.findLastVisibleItemPosition() >= totalItemCount - 1) {
            mCurrentPage++;
            mLoading = true;
            onLoadMore(mCurrentPage);
        }
    }

    public abstract void onLoadMore(int page);
}
