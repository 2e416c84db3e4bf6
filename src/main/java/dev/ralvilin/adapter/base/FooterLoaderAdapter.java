/*
 * Backs a RecyclerView whose rows are the subclass's items plus, while the loading flag is on, one
 * footer row with a centered ProgressBar. Count, view type and id all compare the position with
 * items.size(), so the footer is always the last row and item positions match list indexes. Footer
 * views are built here and item views come from the subclass's two abstract hooks.
 */
package dev.ralvilin.adapter.base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that adds a loading row after the items while showLoading(true) is set, for paging.
 * Subclasses create and bind the item rows only; the caller refreshes with notifyDataSetChanged().
 */
public abstract class FooterLoaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    private AppCompatActivity activity;
    /**
     * Starts as an empty list, so the count is 0 (or 1 with loading on) before setItems is called.
     */
    private List<T> items = new ArrayList<>();
    /**
     * Only stored and returned through isHasMoreData; no count, view type or id here depends on
     * it.
     */
    private boolean hasMoreData;
    private boolean loading;

    public FooterLoaderAdapter(AppCompatActivity activity) {
        this.activity = activity;
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract long getItemById(int position);

    /**
     * Keeps the given list by reference, so items the subclass adds to it are counted.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void showLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer slot is the index just past the items: with 20 items and loading on,
        // positions 0 to 19 are items and position 20 is the footer.
        return loading && position == items.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Example: 20 items give 21 rows while loading and 20 otherwise.
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        // The footer has no stable id, so it gets NO_ID; item positions are handed to the
        // subclass's getItemById.
        return getItemViewType(position) == VIEW_TYPE_LOADING ? RecyclerView.NO_ID : getItemById(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            // The footer is built in code: a full-width, wrap-height frame, so no layout resource
            // is needed for it.
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new LoadingViewHolder(footer);
        }
        return createItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind; item positions are passed unchanged because the footer
        // comes after every item.
        if (!(holder instanceof LoadingViewHolder)) {
            onBindItemViewHolder(holder, position);
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(FrameLayout itemView) {
            super(itemView);
        }
    }
}
