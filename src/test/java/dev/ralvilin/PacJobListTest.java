/*
 * Drives the job list end to end: each test signs in through the app's own screens against the
 * local Backend, waits for the first page, then checks paging, pull to refresh, the filter dialog,
 * the address banner and how each card is drawn. The checks read the RecyclerView's adapter and
 * bound views. The static helpers (jobList, ids, card, text, simulateLocation, scrollToEnd) are
 * shared with other tests. ids counts only the leading rows of view type 0, so a trailing non-card
 * row is what loading detects. Every asynchronous step is followed by AppDriver.runUntil, so
 * assertions only see settled state.
 */
package dev.ralvilin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import dev.ralvilin.adapter.PacJobListAdapter;
import dev.ralvilin.api.callback.CustomRetrofitCallback;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.customresponse.PacJobList;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.fragment.PacJobListFragment;
import dev.ralvilin.view.MultiSelectionSpinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The job list from the app's start: cards, paging, pull to refresh, filter and address banner. */
@RunWith(RobolectricTestRunner.class)
public class PacJobListTest {

    /** Each seed job of driver1 with the status label its card must show. */
    private static final Map<Integer, Integer> STATUS = new LinkedHashMap<>();

    static {
        // The LinkedHashMap keeps insertion order, so loops over keySet visit 1001 to 1009 in
        // turn; 1004 and 1009 share one label, so a status filter must show both.
        STATUS.put(1001, R.string.pacjob_status_wait_confirm);
        STATUS.put(1002, R.string.pacjob_status_wait_shipping);
        STATUS.put(1003, R.string.pacjob_status_finished);
        STATUS.put(1004, R.string.pacjob_status_wait_receive);
        STATUS.put(1005, R.string.pacjob_status_wait_receive_close);
        STATUS.put(1006, R.string.pacjob_status_wait_shipping_close);
        STATUS.put(1007, R.string.pacjob_status_closed);
        STATUS.put(1008, R.string.pacjob_status_cancel);
        STATUS.put(1009, R.string.pacjob_status_wait_receive);
    }

    /**
     * Runs before every test because jobList needs a backend to sign in against; the failure test
     * below stops it and restarts it in its finally block.
     */
    @Before
    public void startBackend() {
        Backend.start();
    }

    /** Signs in from the app's start and waits for the job list's first page. */
    static PacJobActivity jobList(String username, String password) {
        // signIn may land on an intermediate screen; up to five AppDriver.follow steps are tried,
        // and if none reaches a PacJobActivity the cast below throws and fails the test.
        Activity reached = SignInTest.signIn(username, password);
        for (int i = 0; i < 5 && !(reached instanceof PacJobActivity); i++)
            reached = AppDriver.follow(reached);
        PacJobActivity activity = (PacJobActivity) reached;
        // Both conditions are needed: cards can appear while the refresh spinner is still on, and
        // a later refresh would then replace them under the test.
        AppDriver.runUntil(() -> ids(activity).size() > 0 && !refreshing(activity));
        return activity;
    }

    static PacJobListAdapter adapter(Activity activity) {
        return (PacJobListAdapter) ((RecyclerView) activity.findViewById(R.id.pac_job_list)).getAdapter();
    }

    /** The pac ids of the cards, in list order. */
    static List<Integer> ids(Activity activity) {
        List<Integer> ids = new ArrayList<>();
        PacJobListAdapter adapter = adapter(activity);
        // Scanning stops at the first row whose view type is not 0; with five cards and a trailing
        // loading row, getItemCount is 6 but five ids are returned.
        for (int i = 0; i < adapter.getItemCount() && adapter.getItemViewType(i) == 0; i++)
            ids.add(adapter.getItem(i).getPacId());
        return ids;
    }

    private static boolean loading(Activity activity) {
        PacJobListAdapter adapter = adapter(activity);
        // True while a non-card row follows the cards, for example 6 items against 5 ids while the
        // next page is being fetched.
        return adapter.getItemCount() > ids(activity).size();
    }

    private static boolean refreshing(Activity activity) {
        return ((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing();
    }

    /** The card of the job, scrolled into view. */
    static View card(Activity activity, int pacId) {
        RecyclerView list = activity.findViewById(R.id.pac_job_list);
        // pacId must already be in the loaded list; the position is found first so the holder can
        // be awaited once the scroll has laid it out.
        int position = ids(activity).indexOf(pacId);
        list.scrollToPosition(position);
        AppDriver.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The card view showing one job, bound to another as the list does when it reuses views. */
    static View reused(Activity activity, int shownPacId, int pacId) {
        RecyclerView list = activity.findViewById(R.id.pac_job_list);
        // Takes the holder currently drawing shownPacId and rebinds it to pacId's position, as
        // recycling does, so anything the first binding set and the second fails to reset stays
        // visible to the test.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(card(activity, shownPacId));
        adapter(activity).bindViewHolder(holder, ids(activity).indexOf(pacId));
        return holder.itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Scrolls down as a user does, waiting for each page, until the backend has no more. */
    static void scrollToEnd(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.pac_job_list);
        // Each round scrolls far past the bottom to trigger the next page, then waits for the
        // loading row to go; the ten-round cap keeps the loop bounded if isHasMoreData stays true.
        for (int i = 0; i < 10 && adapter(activity).isHasMoreData(); i++) {
            list.scrollBy(0, 100000);
            AppDriver.runUntil(() -> !loading(activity));
        }
    }

    /** The device reports this position; the app may read it. */
    static void simulateLocation(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions and an enabled GPS provider are both set up before a fix is pushed,
        // so the app can register for location and read this position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time, so it reads as a fresh position.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    private static void pullDown(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.pac_job_list);
        // SwipeRefreshLayout only starts a refresh when its child cannot scroll further up, so the
        // list is brought to the top and the test waits until it gets there.
        list.scrollToPosition(0);
        AppDriver.runUntil(() -> !list.canScrollVertically(-1));
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The gesture goes down at y=10, moves in 50px steps from 50 to 650 (13 moves) and lifts
        // at 650, a drag long enough to pass the refresh trigger.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 50; y <= 650; y += 50)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 650, 0));
        // Lets the spinner's animation end, so the refresh listener fires before the caller waits
        // on refreshing.
        AppDriver.finishAnimations(layout);
    }

    @Test
    public void driverSeesTheFirstPageLoadsMoreToTheEndAndPullsToRefresh() {
        PacJobActivity activity = jobList("driver1", "driver123");

        // The first page holds five jobs, and isHasMoreData shows more pages remain.
        assertEquals(Arrays.asList(1001, 1002, 1003, 1004, 1005), ids(activity));
        assertTrue(adapter(activity).isHasMoreData());
        View card = card(activity, 1001);
        assertEquals("TO-2026-1001", text(card, R.id.pacjobTransportOrderNo));
        assertEquals(activity.getString(R.string.pacjob_status_wait_confirm), text(card, R.id.titlePacJobStatus));
        assertEquals("Bang Na Warehouse", text(card, R.id.pacjobLocationReceive));
        assertEquals("Lat Krabang Factory", text(card, R.id.pacjobLocationShipping));
        assertEquals(activity.getString(R.string.confirm_job), text(card, R.id.btnPacjobActivity));

        scrollToEnd(activity);
        List<Integer> all = ids(activity);
        // After paging to the end, every seed job must be present; comparing with a HashSet's size
        // catches a page appended twice.
        assertTrue(all.toString(), all.containsAll(STATUS.keySet()));
        assertEquals(all.size(), new HashSet<>(all).size());
        assertFalse(adapter(activity).isHasMoreData());

        pullDown(activity);
        AppDriver.runUntil(() -> !refreshing(activity));
        // A refresh replaces the list with the first page again rather than keeping the extra
        // pages, and paging is re-enabled.
        assertEquals(Arrays.asList(1001, 1002, 1003, 1004, 1005), ids(activity));
        assertTrue(adapter(activity).isHasMoreData());
    }

    /** A next page that fails to load leaves a list that still scrolls. */
    @Test
    public void aNextPageThatFailsLeavesTheListScrollable() {
        PacJobActivity activity = jobList("driver1", "driver123");
        RecyclerView list = activity.findViewById(R.id.pac_job_list);
        // With the backend down, the first scroll triggers a page request that fails; the test
        // waits until the loading row is gone and then scrolls once more to show the list still
        // responds.
        Backend.stop();
        try {
            list.scrollBy(0, 100000);
            AppDriver.runUntil(() -> !loading(activity));
            list.scrollBy(0, 100000);
        } finally {
            // Restarted in finally so the next test still has a backend even if the scrolls throw.
            Backend.start();
        }
        assertEquals(Arrays.asList(1001, 1002, 1003, 1004, 1005), ids(activity));
    }

    @Test
    public void filterNarrowsTheListIsRememberedAndClearingShowsAll() {
        PacJobActivity activity = jobList("driver1", "driver123");
        activity.findViewById(R.id.btnToolbarFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();

        ((EditText) filter.findViewById(R.id.filterText)).setText("eastern");
        List<String> kept = Arrays.asList(activity.getString(R.string.pacjob_status_wait_shipping),
                activity.getString(R.string.pacjob_status_finished));
        filter.findViewById(R.id.statusListSpinner).performClick();
        AlertDialog statuses = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = statuses.getListView();
        // Waits until every status row exists as a child view, because getChildAt(i) below needs a
        // view for each row.
        AppDriver.runUntil(() -> items.getChildCount() == items.getCount());
        // Clicks every row whose label is not one of the two kept statuses, changing its selection
        // before the list is confirmed.
        for (int i = 0; i < items.getCount(); i++)
            if (!kept.contains((String) items.getItemAtPosition(i)))
                items.performItemClick(items.getChildAt(i), i, i);
        statuses.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        filter.findViewById(R.id.receiveDateFrom).performClick();
        AppDriver.runUntil(() -> activity.getFragmentManager().findFragmentByTag("receiveDateFromDialog") != null);
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("receiveDateFromDialog");
        // AppDriver.seedDate gives a seed date as text in the dd/MM/yyyy pattern; after the split,
        // day[2] is the year and day[1] is the month, made zero-based for the picker.
        String from = AppDriver.seedDate("11/12/2026", "dd/MM/yyyy");
        String[] day = from.split("/");
        picker.onDayOfMonthSelected(Integer.parseInt(day[2]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[0]));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        // Closing the filter dialog applies it and reloads the list, hence the wait for the
        // refresh to end.
        filter.findViewById(R.id.btnClose).performClick();
        AppDriver.runUntil(() -> !refreshing(activity));

        // Eastern Retail has jobs 1002 (waiting to ship, received 12/12) and 1006 (waiting to
        // close shipping); 1003 is finished but received on 10/12.
        assertEquals(Arrays.asList(1002), ids(activity));
        // Reopens the same dialog object, whose fields must still hold the text, the two statuses
        // and the from date.
        activity.findViewById(R.id.btnToolbarFilter).performClick();
        assertEquals("eastern", ((EditText) filter.findViewById(R.id.filterText)).getText().toString());
        assertEquals(new HashSet<>(kept), new HashSet<>(((MultiSelectionSpinner) filter.findViewById(R.id.statusListSpinner)).getSelectedStrings()));
        assertEquals(from, ((EditText) filter.findViewById(R.id.receiveDateFrom)).getText().toString());

        filter.findViewById(R.id.btnClear).performClick();
        filter.findViewById(R.id.btnClose).performClick();
        AppDriver.runUntil(() -> !refreshing(activity));
        assertEquals(Arrays.asList(1001, 1002, 1003, 1004, 1005), ids(activity));
        // Clearing also empties the stored status filter preference, which
        // statusFilterFollowsTheStatusTheCardsShow writes directly.
        assertEquals("", SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_STATUS"));
    }

    @Test
    public void bannerShowsTheAddressOfTheDevicesPosition() {
        // The position is set before sign-in so it is already available when the list screen asks
        // for it.
        simulateLocation(13.7110, 100.7550);
        PacJobActivity activity = jobList("driver1", "driver123");

        TextView banner = activity.findViewById(R.id.currentAddress);
        // The place name comes back asynchronously, so the test waits for it before comparing the
        // full banner, which includes the district line, the localized near-from title, the
        // distance and the km unit.
        AppDriver.runUntil(() -> banner.getText().toString().contains("Lat Krabang Industrial Estate"));
        assertEquals("เขตลาดกระบัง กรุงเทพมหานคร ( " + activity.getString(R.string.title_near_from)
                + " Lat Krabang Industrial Estate 0.08 " + activity.getString(R.string.km) + " ) ", banner.getText().toString());
    }

    /** The driver's action button on each card, by status; null where it is hidden. */
    @Test
    public void eachJobStateShowsItsStatusAndTheDriversButtons() {
        // The device position is set before sign-in, as in the banner test.
        simulateLocation(13.6683, 100.6351);
        PacJobActivity activity = jobList("driver1", "driver123");
        scrollToEnd(activity);
        // A null entry means the card's action button must not be visible; any other value is the
        // text it must show.
        Map<Integer, Integer> action = new LinkedHashMap<>();
        action.put(1001, R.string.confirm_job);
        action.put(1002, R.string.navigator);
        action.put(1003, null);
        action.put(1004, R.string.title_go_to_location_receive);
        action.put(1005, R.string.title_pacjob_close_receive);
        action.put(1006, R.string.title_pacjob_close_shipping);
        action.put(1007, null);
        action.put(1008, null);
        action.put(1009, R.string.navigator);

        for (int pacId : STATUS.keySet()) {
            View card = card(activity, pacId);
            assertEquals(pacId + "", activity.getString(STATUS.get(pacId)), text(card, R.id.titlePacJobStatus));
            View button = card.findViewById(R.id.btnPacjobActivity);
            assertEquals(pacId + "", action.get(pacId) != null, button.getVisibility() == View.VISIBLE);
            if (action.get(pacId) != null)
                assertEquals(activity.getString(action.get(pacId)), text(card, R.id.btnPacjobActivity));
            // Check-in only for the job waiting to ship with a break point not yet checked in.
            assertEquals(pacId + "", pacId == 1002, card.findViewById(R.id.btnPacJobCheckIn).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, card.findViewById(R.id.btnPacJobDetail).getVisibility());
            assertEquals(View.VISIBLE, card.findViewById(R.id.driverDataContainer).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.shippingInfoContainer).getVisibility());
        }
        // A zone-close card drawn on a view a closed job's card hid the button of.
        for (int pacId : new int[]{1005, 1006}) {
            // 1007 is closed, so its card hid the action button; binding 1005 or 1006 onto that
            // view must make the button visible again with its own text.
            View card = reused(activity, 1007, pacId);
            assertEquals(pacId + "", View.VISIBLE, card.findViewById(R.id.btnPacjobActivity).getVisibility());
            assertEquals(activity.getString(action.get(pacId)), text(card, R.id.btnPacjobActivity));
        }
        // A job without a shipping zone drawn on the view 1005 used keeps none of 1005's shipping row.
        adapter(activity).getItem(ids(activity).indexOf(1004)).getPacjobZone().removeIf(zone -> zone.getZoneType() == 1);
        View card = reused(activity, 1005, 1004);
        // Both shipping fields must show a dash, and the shipping menu must have no click
        // listener, rather than keeping 1005's values.
        assertEquals("- -", text(card, R.id.pacjobLocationShipping) + " " + text(card, R.id.pacjobTimeShipping));
        assertFalse(card.findViewById(R.id.btnMenuPacJobLocationShipping).hasOnClickListeners());
    }

    /** The backend's status filter selects exactly what the cards show under that status. */
    @Test
    public void statusFilterFollowsTheStatusTheCardsShow() {
        PacJobActivity activity = jobList("driver1", "driver123");
        // Page 0 of the view pager is the list fragment, whose loadAllNewPacJob reloads using the
        // stored filter.
        PacJobListFragment fragment = (PacJobListFragment) activity.viewPagerFragmentAdapter.getItem(0);
        String[] names = {"WAIT_CONFIRM", "WAIT_RECEIVE", "WAIT_RECEIVE_CLOSE", "WAIT_SHIPPING",
                "WAIT_SHIPPING_CLOSE", "FINISHED", "CLOSED", "CANCELLED"};
        // labels[s] is the card label for names[s]; the two arrays are read by the same index.
        int[] labels = {R.string.pacjob_status_wait_confirm, R.string.pacjob_status_wait_receive,
                R.string.pacjob_status_wait_receive_close, R.string.pacjob_status_wait_shipping,
                R.string.pacjob_status_wait_shipping_close, R.string.pacjob_status_finished,
                R.string.pacjob_status_closed, R.string.pacjob_status_cancel};

        for (int s = 0; s < names.length; s++) {
            // Writes the filter preference directly, skipping the dialog, so each status name is
            // tried on its own.
            SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.FILTER_PACJOB_STATUS", names[s]);
            fragment.loadAllNewPacJob();
            AppDriver.runUntil(() -> !refreshing(activity));
            List<Integer> shown = ids(activity);
            // A seed job must be shown exactly when its label matches; for WAIT_RECEIVE that is
            // 1004 and 1009, and none of the others.
            for (int pacId : STATUS.keySet())
                assertEquals(names[s] + " " + pacId, STATUS.get(pacId) == labels[s], shown.contains(pacId));
            for (int pacId : shown)
                assertEquals(activity.getString(labels[s]), text(card(activity, pacId), R.id.titlePacJobStatus));
        }
    }

    /** A successful answer with no body (e.g. 204) reaches the list's listener as a null result. */
    @Test
    public void aSuccessfulAnswerWithoutABodyStillReachesTheListener() {
        // Starts as "nothing" so the test can tell a listener that was never called from one that
        // received null.
        AtomicReference<String> heard = new AtomicReference<>("nothing");
        new CustomRetrofitCallback<PacJobList>(null, new ResponseAsyncListener<PacJobList>() {
            @Override public void OnSuccess(PacJobList data) { heard.set(data == null ? null : "data"); }
            @Override public void OnError(String message) { heard.set(message); }
            @Override public void OnFailure(String message, Throwable t) { heard.set(message); }
        }).getCallback().onResponse(null, Response.success(null));

        assertNull(heard.get());
    }
}
