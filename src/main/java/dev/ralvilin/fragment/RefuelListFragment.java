/*
 * Shows a paged, pull-to-refresh list of refuel records loaded from the API. After the view is
 * created, the adapter is bound to the shared refuelList and the first page is requested once
 * layout is done. Swipe refresh and loadAllNewList start again at page 0 and clear the list only
 * when the reply arrives. The scroll listener asks for the next page as the user nears the end.
 * Every request goes through getRefuelList, which fills in a default date range and passes the
 * reply to an OnResponseGetRefuel that remembers whether to clear the list and whether the request
 * came from load-more; requestCurrentPage is shared by all these paths.
 */
package dev.ralvilin.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dev.ralvilin.R;
import dev.ralvilin.adapter.RefuelAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.callback.CustomRetrofitCallback;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJobRefuel;
import dev.ralvilin.api.model.customresponse.PacJobRefuelList;
import dev.ralvilin.common.listeners.RecyclerViewScrollListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.manager.UserManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;

public class RefuelListFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView refuelListView;
    private RefuelAdapter refuelAdapter;
    private LinearLayoutManager llm;

    private List<PacJobRefuel> refuelList = new ArrayList<>();
    /**
     * Zero-based page index sent to the API; reset to 0 on every full reload and incremented once
     * per load-more that does not fail.
     */
    private int requestCurrentPage = 0;
    private int requestCount = 0;

    private RecyclerViewScrollListener onListViewScrollListener = new RecyclerViewScrollListener(3){
        @Override
        public void onLoadMore() {
            // Pages are only requested while the adapter still reports more data, so once a reply
            // ends the list, further scrolling makes no calls until a full reload sets the flag
            // again.
            if(refuelAdapter.isHasMoreData()){
                refuelAdapter.showLoading(true);
                // Any exception from this notify is ignored, such as the one RecyclerView raises
                // when it is notified while computing a layout or scrolling, so the page request
                // below still goes out.
                try {
                    refuelAdapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }

                // The page is incremented before the request and rolled back if the request fails,
                // so the next load-more asks for the same page again.
                requestCurrentPage++;
                getRefuelList(requestCurrentPage, false, true);
            }
        }
    };

    /**
     * Resetting the page, the scroll tracking and hasMoreData lets load-more work again after the
     * list was exhausted; clearList is true, so the old rows stay visible until the new first page
     * arrives.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestCurrentPage = 0;
            onListViewScrollListener.resetScrollData();
            refuelAdapter.setHasMoreData(true);

            swipeRefreshLayout.setRefreshing(true);
            getRefuelList(requestCurrentPage, true, false);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refuel_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initInstance(view);
    }

    private void initInstance(View view) {

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // Set the colors used in the progress animation
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary)
                , getResources().getColor(R.color.colorPrimaryDark)
                , getResources().getColor(R.color.colorPrimaryLight));

        refuelListView = (RecyclerView) view.findViewById(R.id.refuel_list);

        refuelAdapter = new RefuelAdapter((AppCompatActivity) getActivity(), refuelList);
        refuelListView.setAdapter(refuelAdapter);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        refuelListView.setLayoutManager(llm);

        // Load the first page once the layout is ready
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // The first load empties the list before the request and passes clearList false,
                // because there is nothing to keep on screen yet.
                refuelList.clear();
                requestCurrentPage = 0;
                swipeRefreshLayout.setRefreshing(true);
                getRefuelList(requestCurrentPage, false, false);
            }
        });

        refuelListView.addOnScrollListener(onListViewScrollListener);

    }

    /**
     * The null check lets this be called before the view has been created, when it does nothing.
     */
    public void scrollToTop(){
        if(refuelListView != null){
            refuelListView.smoothScrollToPosition(0);
        }
    }

    /**
     * Public full reload; assumes initInstance() has already run, since refuelAdapter is used
     * without a null check.
     */
    public void loadAllNewList(){
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }

        requestCurrentPage = 0;
        onListViewScrollListener.resetScrollData();
        refuelAdapter.setHasMoreData(true);

        getRefuelList(requestCurrentPage, true, false);
    }

    /**
     * Dates come from shared preferences; each one that is missing or empty gets a default for the
     * current month, so every request is bounded on both ends.
     */
    private void getRefuelList(int requestPage, boolean clearList, boolean isFromLoadMore) {

        String createdFrom = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_REFUEL_CREATED_DATE_FROM");
        String createdTo = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_REFUEL_CREATED_DATE_TO");

        if(TextUtils.isEmpty(createdFrom)){

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            // Default createdFrom: 5 days before the first day of the current month
            calendar.add(Calendar.DAY_OF_MONTH, -5);
            createdFrom = DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy");
        }

        if(TextUtils.isEmpty(createdTo)){

            Calendar calendar = Calendar.getInstance();
            // The default end is the last day of the current month; the time of day is left as
            // now, and the format drops it anyway.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            createdTo = DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy");
        }

        Integer accountId = UserManager.getInstance().getObjectId();
        Call<PacJobRefuelList> call = ApiRequester.getService().getRefuelList(accountId
                , (TextUtils.isEmpty(createdFrom) ? null : createdFrom)
                , (TextUtils.isEmpty(createdTo) ? null : createdTo)
                , requestPage);

        // The listener carries clearList and isFromLoadMore so the reply is handled according to
        // which path started the request.
        CustomRetrofitCallback<PacJobRefuelList> callback = new CustomRetrofitCallback<>(call
                , new OnResponseGetRefuel(clearList, isFromLoadMore));
        callback.request();

    }

    /**
     * Applies a reply to refuelList and the adapter, turns off the spinner and loading row, and on
     * error restores the page index for load-more.
     */
    private class OnResponseGetRefuel implements ResponseAsyncListener<PacJobRefuelList>{

        private boolean clearList;
        private boolean isFromLoadMore;

        public OnResponseGetRefuel(boolean clearList, boolean isFromLoadMore){
            this.clearList = clearList;
            this.isFromLoadMore = isFromLoadMore;
        }

        @Override
        public void OnSuccess(PacJobRefuelList result) {

            // Replies that arrive after the fragment is detached are dropped, so the views and
            // resources are not touched then.
            if(isAdded()){
                // Clearing here rather than before the request keeps the old rows on screen during
                // a refresh.
                if(clearList){
                    refuelList.clear();
                    refuelAdapter.notifyDataSetChanged();
                }

                // hasMoreData follows the server flag but is forced to false by a null result or
                // an empty page. For example, a reply with the flag true and zero rows still stops
                // load-more.
                if(result != null){
                    if(result.isHasMoreData()){
                        refuelAdapter.setHasMoreData(true);
                    }
                    else{
                        refuelAdapter.setHasMoreData(false);
                    }

                    if(result.getData() != null && result.getData().size() > 0){
                        refuelList.addAll(result.getData());
                    }
                    else{
                        refuelAdapter.setHasMoreData(false);
                    }
                }
                else{
                    refuelAdapter.setHasMoreData(false);
                }

                // Only a load-more turned the loading row on, so only that path turns it off.
                if(isFromLoadMore){
                    refuelAdapter.showLoading(false);
                }

                refuelAdapter.notifyDataSetChanged();

                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        }

        @Override
        public void OnError(String msg) {
            // On error the list is left as it is and a failed load-more's page is asked again next
            // time; the spinners are stopped and a dialog is shown.
            if(isAdded()){
                if(isFromLoadMore){
                    // Example: with page 2 loaded, load-more moved the index to 3; rolling back to
                    // 2 makes the next scroll ask for 3 again.
                    requestCurrentPage--;
                    refuelAdapter.showLoading(false);
                    refuelAdapter.notifyDataSetChanged();
                }
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }

                DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), msg);
            }
        }

        @Override
        public void OnFailure(String msg, Throwable t) {
            // Handled exactly like OnError; only the message is shown, and the throwable is not
            // used.
            if(isAdded()){
                if(isFromLoadMore){
                    requestCurrentPage--;
                    refuelAdapter.showLoading(false);
                    refuelAdapter.notifyDataSetChanged();
                }
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }

                DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), msg);
            }
        }
    }

    /**
     * Needs refuelAdapter, so it may only be called after the view is created; a refuel that
     * BeanUtils.isNotEmpty rejects is ignored.
     */
    public void updateRefuel(PacJobRefuel refuel){
        if(BeanUtils.isNotEmpty(refuel)){
            refuelAdapter.updateRefuel(refuel);
        }
    }
}
