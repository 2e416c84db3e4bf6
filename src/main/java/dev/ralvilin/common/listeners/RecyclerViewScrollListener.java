/*
 * Drives endless scrolling. On each scroll it reads the first visible position and total item
 * count from the RecyclerView's grid or linear layout manager. It calls onLoadMore when the end of
 * the list comes within visibleThreshold items of the visible area. A loading flag and
 * previousTotal block further calls until the item count grows. onScrolled reads the layout
 * manager from the RecyclerView itself, not from the one passed to a constructor.
 */
package dev.ralvilin.common.listeners;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerViewScrollListener extends RecyclerView.OnScrollListener{

    private static final String TAG = "RecylcerScrollListener";

    private static final int HIDE_THRESHOLD = 20;

    private int mScrollThreshold = 40;

    private int scrolledDistance = 0;
    private int previousTotal = 0; // The total number of items in the dataset before the last load
    /**
     * Starts true, so the first scroll with any items only records the count as previousTotal and
     * clears the flag before the end check runs.
     */
    private boolean loading = true; // True if we are still waiting for the last set of data to load
    private int visibleThreshold = 1; // The minimum amount of items to have below your current scroll position  before loading more.
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private boolean infiniteScrollingEnabled = true;
    private boolean controlsVisible=true;

    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView.Adapter adapter;

    public RecyclerViewScrollListener() {

    }
    public RecyclerViewScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public RecyclerViewScrollListener(RecyclerView.Adapter adapter,GridLayoutManager gridLayoutManager) {
        this.adapter = adapter;
        this.gridLayoutManager = gridLayoutManager;
    }

    public RecyclerViewScrollListener(RecyclerView.Adapter adapter,LinearLayoutManager linearLayoutManager) {
        this.adapter = adapter;
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    /**
     * Clearing loading and zeroing previousTotal lets the next scroll near the end call onLoadMore
     * even if the item count has not grown, for example after the list was emptied and refilled.
     */
    public void resetScrollData() {
        loading = false;
        previousTotal = 0;
        totalItemCount = 0;
        visibleItemCount = 0;
        firstVisibleItem = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        visibleItemCount = recyclerView.getChildCount();

        // GridLayoutManager is a subclass of LinearLayoutManager. Any other layout manager leaves
        // firstVisibleItem and totalItemCount as set by the previous call.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            totalItemCount = gridLayoutManager.getItemCount();

        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            totalItemCount = linearLayoutManager.getItemCount();

        }

        if (infiniteScrollingEnabled) {
            if (loading) {
                // A larger count than at the last request means that load has finished.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // Example: with 20 items, 5 visible and threshold 1, first visible 14 gives 20-5=15 <=
            // 15, so a load starts; first visible 13 gives 15 <= 14, so it does not.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                onLoadMore();

                // Blocks repeat calls until the item count grows past the count at this load.
                loading = true;
                previousTotal = totalItemCount;

            }
        }
    }

    public abstract void onLoadMore();


}
