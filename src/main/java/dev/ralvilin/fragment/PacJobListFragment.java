/*
 * Shows a paged, filterable list of jobs with pull-to-refresh and load-more, and starts signature
 * uploads for jobs returned from another screen. Every load goes through getPacJobList, which
 * reads filter values from shared preferences, fills in default date ranges and sends a paged
 * request whose outcome is handled by an OnResponsePacJob. The fragment owns pacJobList and hands
 * the same instance to the adapter, so rows are changed in place and followed by
 * notifyDataSetChanged. requestCurrentPage is shared by the initial load, refresh, load-more and
 * the response handlers. initInstance runs from onViewCreated and must come before
 * loadAllNewPacJob, which uses the adapter without a null check.
 */
package dev.ralvilin.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.crashlytics.android.Crashlytics;

import dev.ralvilin.R;
import dev.ralvilin.adapter.PacJobListAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.callback.CustomRetrofitCallback;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.api.model.customresponse.PacJobList;
import dev.ralvilin.async.UploadSignatureAsyncTask;
import dev.ralvilin.common.listeners.RecyclerViewScrollListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.FilesUtils;
import dev.ralvilin.common.util.ImageUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.manager.PacJobButtonManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.parceler.Parcels;

import retrofit2.Call;

public class PacJobListFragment extends Fragment {

    private AppCompatActivity activity;

    private RecyclerView pacJobListView;
    private PacJobListAdapter pacJobListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The single list instance shared with the adapter; it is cleared and appended to, never
     * replaced, so the adapter always sees the current rows.
     */
    private List<PacJob> pacJobList = new ArrayList<>();

    private LinearLayoutManager llm;
    /**
     * Zero-based index of the last requested page: set to 0 on first load and refresh, raised by
     * load-more and lowered again when a load-more request fails.
     */
    private int requestCurrentPage = 0;
    private int requestCount = 0;

    /**
     * Load-more only fires while the adapter still reports more data; it shows the loading row,
     * then asks for the next page without clearing the list and flags the request as load-more so
     * the response handler hides the row again.
     */
    private RecyclerViewScrollListener onListViewScrollListener = new RecyclerViewScrollListener(3) {
        @Override
        public void onLoadMore() {
            if (pacJobListAdapter.isHasMoreData()) {
                pacJobListAdapter.showLoading(true);
                pacJobListAdapter.notifyDataSetChanged();

                // The page number is advanced before the request is made; a failed call steps it
                // back, so the next load-more asks for the same page again.
                ++requestCurrentPage;
                getPacJobList(requestCurrentPage, false, true);
            }
        }
    };

    public PacJobListFragment() {
        getArguments();
    }

    /**
     * Pull-to-refresh starts over at page 0 and re-enables load-more; the request is sent with
     * clearList set, so old rows are removed only when the new page arrives and stay on screen if
     * the request fails.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestCurrentPage = 0;
            onListViewScrollListener.resetScrollData();
            pacJobListAdapter.setHasMoreData(true);
            swipeRefreshLayout.setRefreshing(true);
            getPacJobList(requestCurrentPage, true, false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pac_job_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initInstance(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Wires the refresh control, adapter and vertical layout manager, then schedules the first
     * load of page 0.
     */
    private void initInstance(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),
                                                getResources().getColor(R.color.colorPrimaryDark),
                                                getResources().getColor(R.color.colorPrimaryLight));

        pacJobListView = (RecyclerView) view.findViewById(R.id.pac_job_list);

        pacJobListAdapter = new PacJobListAdapter((AppCompatActivity) getActivity(), pacJobList);
        pacJobListView.setAdapter(pacJobListAdapter);

        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        pacJobListView.setLayoutManager(llm);

        // Deferred with post so it runs after the current layout pass, letting setRefreshing(true)
        // show the spinner; the list is cleared here directly, so the request does not need
        // clearList.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                pacJobList.clear();
                requestCurrentPage = 0;
                swipeRefreshLayout.setRefreshing(true);
                getPacJobList(requestCurrentPage, false, false);
            }
        });
        pacJobListView.addOnScrollListener(onListViewScrollListener);
    }

    /**
     * Public form of pull-to-refresh, used from outside the fragment; only the refresh control is
     * null-checked, so the view must already be created.
     */
    public void loadAllNewPacJob() {
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(true);
        requestCurrentPage = 0;
        onListViewScrollListener.resetScrollData();
        pacJobListAdapter.setHasMoreData(true);
        getPacJobList(requestCurrentPage, true, false);
    }

    /**
     * refreshAdapter becomes the handler's clearList and loadMore its isFromLoadMore flag.
     */
    private void getPacJobList(int pageNo, boolean refreshAdapter, boolean loadMore){
        String filterText = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_TEXT");
        String filterStatus = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_STATUS");
        String filterReceiveDateFrom = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_FROM");
        String filterReceiveDateTo = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_TO");
        String filterShipDateFrom = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_SHIPPING_DATE_FROM");
        String filterShipDateTo = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_SHIPPING_DATE_TO");

        // Default range: from 5 days before the start of this month to the end of this month
        if(TextUtils.isEmpty(filterReceiveDateFrom)) {
            Calendar calendar = Calendar.getInstance();
            // Moves to day 1 of the current month, then back 5 days into the previous month; from
            // the 1st, 5 days back is the 27th of a preceding 31-day month, and January rolls into
            // December of the previous year through Calendar.add.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            calendar.add(Calendar.DATE, -5);
            filterReceiveDateFrom = DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy");
        }
        if(TextUtils.isEmpty(filterReceiveDateTo)) {
            Calendar calendar = Calendar.getInstance();
            // getActualMaximum gives the real last day of the current month, 28 to 31, counting
            // leap years.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            filterReceiveDateTo = DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy");
        }
        // Ship dates get the same defaults as receive dates, each one on its own, so any mix of
        // empty and set values works.
        if(TextUtils.isEmpty(filterShipDateFrom)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            calendar.add(Calendar.DATE, -5);
            filterShipDateFrom = DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy");
        }
        if(TextUtils.isEmpty(filterShipDateTo)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            filterShipDateTo = DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy");
        }

        // Empty filter text and status are sent as null rather than empty strings; the four dates
        // can no longer be empty here because defaults were filled in above.
        Call<PacJobList> call = ApiRequester.getService().getPacJobList(TextUtils.isEmpty(filterText) ? null : filterText,
                                                                        TextUtils.isEmpty(filterStatus) ? null : filterStatus,
                                                                        TextUtils.isEmpty(filterReceiveDateFrom) ? null : filterReceiveDateFrom,
                                                                        TextUtils.isEmpty(filterReceiveDateTo) ? null : filterReceiveDateTo,
                                                                        TextUtils.isEmpty(filterShipDateFrom) ? null : filterShipDateFrom,
                                                                        TextUtils.isEmpty(filterShipDateTo) ? null : filterShipDateTo,
                                                                        pageNo);
        // A fresh response handler per request carries that request's flags, so overlapping
        // requests each apply their own clear and load-more handling.
        CustomRetrofitCallback<PacJobList> callback = new CustomRetrofitCallback<PacJobList>(call, new OnResponsePacJob(refreshAdapter, loadMore));
        callback.request();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Empty jobs are ignored, and so is any call made before the adapter exists; otherwise the
     * adapter updates its matching row.
     */
    public void updatePacJob(PacJob pacJob) {
        if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotNull(pacJobListAdapter)) {
            pacJobListAdapter.updatePacJob(pacJob);
        }
    }

    /**
     * Does nothing until the list view has been created.
     */
    public void scrollToTop() {
        if (pacJobListView != null) {
            pacJobListView.smoothScrollToPosition(0);
        }
    }

    /**
     * Unwraps the job, decodes the signature image from the temporary file path, scales it,
     * deletes the file and starts the upload that fits the job. Single-destination jobs, and
     * multi-destination jobs in WAIT_CONFIRM, upload for the whole job; other multi-destination
     * jobs need a non-empty PACJOB_ZONE, or nothing is uploaded. Exceptions from the file, bitmap
     * or unwrap steps are logged and shown in an alert.
     */
    public void processSignatureDataFromActivityResult(Activity activity, Bundle data) {
        if (data != null && !data.isEmpty() && data.getParcelable("PACJOB") != null) {
            PacJob pacJob = Parcels.unwrap(data.getParcelable("PACJOB"));
            PacJobStatusCode pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
            try {
                String filepath = data.getString("SignatureDialog.SIGNATURE_FILE_PATH");

                if (!TextUtils.isEmpty(filepath)) {
                    File imageFile = FilesUtils.getFile(filepath);
                    Bitmap bitmap = ImageUtils.getBitmapFromFilePath(activity, imageFile);

                    bitmap = ImageUtils.scaleDownBitmap(activity, bitmap, 90);
                    // The temporary file is removed before the bitmap is checked, so a failed
                    // decode still deletes it and no upload starts.
                    imageFile.delete();

                    if (bitmap != null) {
                        if (!pacJob.isMultiDest() || pacJobStatusCode == PacJobStatusCode.WAIT_CONFIRM) { // Single destination
                            new UploadSignatureAsyncTask(activity, pacJob, bitmap, onUploadSignatureSuccess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else { // Multiple destination
                            PacJobZone pacJobZone = Parcels.unwrap(data.getParcelable("PACJOB_ZONE"));
                            if (BeanUtils.isNotEmpty(pacJobZone)) {
                                new UploadSignatureAsyncTask(activity, pacJob, pacJobZone, bitmap, onUploadSignatureSuccess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                DialogUtils.showAlertDialog(activity, getString(R.string.title_error), e.getMessage());
            }
        }
    }

    /**
     * Handles the outcome of one list request; clearList marks a refresh and isFromLoadMore marks
     * a load-more, which decides whether the loading row and page number must be restored.
     */
    private class OnResponsePacJob implements ResponseAsyncListener<PacJobList> {

        private boolean clearList;
        private boolean isFromLoadMore;

        public OnResponsePacJob(boolean clearList, boolean isFromLoadMore){
            this.clearList = clearList;
            this.isFromLoadMore = isFromLoadMore;
        }

        /**
         * Ignored once the fragment is detached. hasMoreData follows the server flag but is forced
         * off when the result or its data is null or empty; for example, hasMore true with 0 items
         * still stops load-more. The spinner is stopped only if it is showing.
         */
        @Override
        public void OnSuccess(PacJobList result) {
            if (isAdded()) {
                if (clearList) {
                    pacJobList.clear();
                    pacJobListAdapter.notifyDataSetChanged();
                }
                if (result != null) {
                    if (result.isHasMoreData()) {
                        pacJobListAdapter.setHasMoreData(true);
                    } else {
                        pacJobListAdapter.setHasMoreData(false);
                    }
                    if (result.getData() != null && result.getData().size() > 0) {
                        pacJobList.addAll(result.getData());

                    } else {
                        pacJobListAdapter.setHasMoreData(false);
                    }
                } else {
                    pacJobListAdapter.setHasMoreData(false);
                }

                if (isFromLoadMore) pacJobListAdapter.showLoading(false);
                pacJobListAdapter.notifyDataSetChanged();

                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void OnError(String message) {
            if(isAdded()) {
                if (isFromLoadMore) {
                    --requestCurrentPage;
                    pacJobListAdapter.showLoading(false);
                    pacJobListAdapter.notifyDataSetChanged();
                }
                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);

                DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), message);
            }
        }

        @Override
        public void OnFailure(String errorString, Throwable t) {
            if (isAdded()) {
                if (isFromLoadMore) {
                    --requestCurrentPage;
                    pacJobListAdapter.showLoading(false);
                    pacJobListAdapter.notifyDataSetChanged();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), errorString);
            }
        }
    }

    /**
     * After an upload succeeds, the changed job is shown in the list. A null job is treated as a
     * failure and the user is asked to try again, while the fragment is still attached.
     */
    private PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess = new PacJobButtonManager.OnUploadSignatureSuccess() {

        @Override
        public void uploadSuccess(PacJob job, PacJobZone zone) {
            if (BeanUtils.isNotNull(job)) {
                updatePacJob(job);
            } else if (isAdded()) {
                DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), getString(R.string.alert_please_try_again));
            }
        }
    };
}
