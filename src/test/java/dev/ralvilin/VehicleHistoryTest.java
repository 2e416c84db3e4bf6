/*
 * Exercises the vehicle history screen after signing in as office. openHistory reaches the screen
 * through the menu tab. search picks a vehicle, the date and optional times through their dialogs,
 * presses search and returns the map sub-fragment. The tests then read that fragment's marker map
 * and polyline list, turned into compact strings by visibleMarkers and lines. shown waits for a
 * showing dialog fragment of a given type, and drag moves range-bar pins with synthetic touch
 * events.
 */
package dev.ralvilin;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import backend.Backend;

import com.appyvet.materialrangebar.RangeBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import dev.ralvilin.data.Menu;
import dev.ralvilin.fragment.VehicleHistoryFragment;
import dev.ralvilin.fragment.VehicleHistoryMapSubFragment;
import dev.ralvilin.plugin.searchablespinner.ThGpsSearchableListDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Vehicle history (job A10) from the app's start against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class VehicleHistoryTest {

    /**
     * The date and time pickers both use this id for their OK button.
     */
    private static final int OK = com.wdullaer.materialdatetimepicker.R.id.ok;

    @Before
    public void startBackend() {
        Backend.start();
    }

    @Test
    public void officeSeesTheRouteWithItsStopsOnTheMapAndAsATable() {
        Activity a = openHistory();
        VehicleHistoryMapSubFragment map = search(a, "1234", null, null);
        // Eight markers, one per route point, must exist before visibility is read.
        AppDriver.runUntil(() -> map.getMarkerMapper().size() == 8);

        // Only points 4 and 8 show markers, while all seven segments between the eight points are
        // drawn.
        assertEquals("[4, 8]", visibleMarkers(map).toString());
        assertEquals("+++++++", lines(map));
        int red = a.getResources().getColor(R.color.red), green = a.getResources().getColor(R.color.green);
        // Segment 1 is expected red and every other segment green.
        for (int i = 0; i < 7; i++)
            assertEquals(i == 1 ? red : green, map.getPolylineList().get(i).getColor());
        assertTrue(a.findViewById(R.id.timeSeeker).isShown());
        // The camera fits the route from its first point to its last.
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.vehicleMap)).getMapAsync(m -> shown[0] = m);
        AppDriver.runUntil(() -> shown[0] != null);
        // The camera target is compared to within 1e-9 degrees.
        assertEquals(13.70515, shown[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(100.59005, shown[0].getCameraPosition().target.longitude, 1e-9);

        a.findViewById(R.id.btnHistoryDetail).performClick();
        AppDriver.runUntil(() -> AppDriver.texts(a).contains("เขตราชเทวี กรุงเทพมหานคร"));
        List<String> texts = AppDriver.texts(a);
        assertTrue(texts.toString(), texts.contains("00:58:00") && texts.contains("about 12.75 km"));
        // The value checked is the text that follows the "Tmp." label in the detail table.
        assertEquals(AppDriver.seedDate("2026-12-12 08:58:00", "yyyy-MM-dd HH:mm:ss"), texts.get(texts.indexOf("Tmp.") + 1));

        // The table's second child is the row list.
        ListView rows = (ListView) ((ViewGroup) a.findViewById(R.id.historyDetailTable)).getChildAt(1);
        // Tapping row 1 makes point 7's marker visible and switches the pager back to page 0.
        rows.performItemClick(null, 1, 1);
        AppDriver.runUntil(() -> map.getMarkerMapper().get(7).isVisible());
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpagerSubVehicleHistory)).getCurrentItem());
    }

    @Test
    public void aRangeWithOnePointHasNoRangeBarAndARangeWithNoneSaysDataNotFound() {
        Activity a = openHistory();
        // The end minute counts whole, so 08:16 to 08:16 holds the point at 08:16:00.
        VehicleHistoryMapSubFragment map = search(a, "1234", new int[]{8, 16}, new int[]{8, 16});
        // A single point gives one marker, no segments and no range bar.
        AppDriver.runUntil(() -> map.getMarkerMapper().size() == 1);
        assertEquals("[3]", visibleMarkers(map).toString());
        assertEquals("", lines(map));
        assertFalse(a.findViewById(R.id.timeSeeker).isShown());

        // This hour has no points, so the map is emptied and the not-found message is shown.
        search(a, "1234", new int[]{10, 0}, new int[]{11, 0});
        AppDriver.runUntil(() -> AppDriver.texts(a).contains(a.getString(R.string.error_data_not_found)));
        assertTrue(map.getMarkerMapper().isEmpty() && map.getPolylineList().isEmpty());
        assertFalse(a.findViewById(R.id.timeSeeker).isShown());
    }

    @Test
    public void theRangeBarsPinsLimitTheRouteDrawnAndPlayingRunsItToTheEnd() {
        Activity a = openHistory();
        VehicleHistoryMapSubFragment map = search(a, "1234", null, null);
        AppDriver.runUntil(() -> map.getMarkerMapper().size() == 8);
        RangeBar bar = a.findViewById(R.id.timeSeeker);

        // Moving the right pin from tick 7 to 4 leaves four segments drawn and marks points 4 and
        // 5.
        drag(bar, 7, 4);
        assertEquals("[4, 5]", visibleMarkers(map).toString());
        assertEquals("++++---", lines(map));
        // Moving the left pin from 0 to 2 hides the first two segments; the markers stay the same.
        drag(bar, 0, 2);
        assertEquals("[4, 5]", visibleMarkers(map).toString());
        assertEquals("--++---", lines(map));

        a.findViewById(R.id.btnPlaySeeker).performClick();
        // Play advances the right pin to the last tick, 7, while the left pin stays at 2, so
        // segments from index 2 on are drawn.
        AppDriver.runUntil(() -> bar.getRightIndex() == 7);
        assertEquals("[4, 8]", visibleMarkers(map).toString());
        assertEquals("--+++++", lines(map));
    }

    /** A moving point without an icon gets no marker; a view made again keeps its two pages. */
    @Test
    public void aPointWithoutAnIconIsLeftUnmarkedAndARecreatedViewKeepsTwoPages() {
        Activity a = openHistory();
        VehicleHistoryMapSubFragment map = search(a, "5678", null, null);
        AppDriver.runUntil(() -> map.getPolylineList().size() == 1 && map.getMarkerMapper().size() == 1);
        // The one marker belongs to point 21; the moving point without an icon got none.
        assertTrue(map.getMarkerMapper().containsKey(21));

        FragmentManager fm = ((AppCompatActivity) a).getSupportFragmentManager();
        android.support.v4.app.Fragment history = fm.findFragmentByTag(VehicleHistoryFragment.class.getName());
        // Detaching and attaching with commitNow rebuilds the fragment's view at once; follow then
        // lets the screen settle before the pages are counted.
        fm.beginTransaction().detach(history).commitNow();
        fm.beginTransaction().attach(history).commitNow();
        AppDriver.follow(a);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpagerSubVehicleHistory)).getAdapter().getCount());
    }

    /** Signs in as office and opens the menu tab's vehicle-history entry. */
    private static Activity openHistory() {
        Activity vehicles = AppDriver.followTo(SignInTest.signIn("office", "office123"), VehicleActivity.class);
        ((ViewPager) vehicles.findViewById(R.id.viewpagerMap)).setCurrentItem(2);
        ListView menu = vehicles.findViewById(R.id.menuList);
        AppDriver.runUntil(() -> menu.getChildCount() > 0);
        // The entry is found by its text rather than its position, and its item view is passed to
        // performItemClick.
        for (int i = 0; i < menu.getCount(); i++)
            if (((Menu) menu.getItemAtPosition(i)).getMenuText().equals(vehicles.getString(R.string.title_history_vehicle_data)))
                menu.performItemClick(menu.getChildAt(i), i, i);
        return AppDriver.followTo(vehicles, VehicleHistoryActivity.class);
    }

    /**
     * Picks the vehicle through the searchable list, the seed's 12/12/2026 and the times (null keeps the
     * field) through the pickers, and searches; returns the map tab.
     */
    private static VehicleHistoryMapSubFragment search(Activity a, String vehicle, int[] from, int[] to) {
        a.findViewById(R.id.fieldVehicle).performClick();
        ThGpsSearchableListDialog list = shown(a, ThGpsSearchableListDialog.class);
        ((SearchView) list.getDialog().findViewById(R.id.search)).setQuery(vehicle, false);
        ListView items = list.getDialog().findViewById(R.id.listItems);
        AppDriver.runUntil(() -> items.getCount() == 1);
        items.performItemClick(null, 0, 0);
        // The list must be gone before the date field is tapped.
        AppDriver.runUntil(() -> !list.isAdded());

        a.findViewById(R.id.fieldDate).performClick();
        DatePickerDialog date = shown(a, DatePickerDialog.class);
        String[] day = AppDriver.seedDate("12/12/2026", "dd/MM/yyyy").split("/");
        // The arguments go as year, month, day, with the month reduced by one for Calendar's
        // zero-based months.
        date.onDayOfMonthSelected(Integer.parseInt(day[2]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[0]));
        date.getDialog().findViewById(OK).performClick();
        AppDriver.runUntil(() -> !date.isAdded());

        int[][] times = {from, to};
        int[] fields = {R.id.fieldTimeStart, R.id.fieldTimeEnd};
        for (int i = 0; i < 2; i++) {
            // A null time leaves that field at whatever it already shows.
            if (times[i] == null)
                continue;
            a.findViewById(fields[i]).performClick();
            TimePickerDialog time = shown(a, TimePickerDialog.class);
            ((RadialPickerLayout) time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker))
                    .setTime(new Timepoint(times[i][0], times[i][1]));
            time.getDialog().findViewById(OK).performClick();
            AppDriver.runUntil(() -> !time.isAdded());
        }

        a.findViewById(R.id.btnSearch).performClick();
        // The history fragment is found by its class name as tag, and the map tab is taken from
        // it.
        return ((VehicleHistoryFragment) ((AppCompatActivity) a).getSupportFragmentManager()
                .findFragmentByTag(VehicleHistoryFragment.class.getName())).getVehicleHistoryMapSubFragment();
    }

    private static <T extends DialogFragment> T shown(Activity a, Class<T> type) {
        List<T> found = new ArrayList<>();
        // found.add returns true, so the first matching dialog that is showing both ends the wait
        // and is kept.
        AppDriver.runUntil(() -> {
            for (Fragment f : a.getFragmentManager().getFragments())
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                    return found.add(type.cast(f));
            return false;
        });
        return found.get(0);
    }

    /** Drags a pin of the bar from one tick to another as a finger would. */
    private static void drag(RangeBar bar, int fromTick, int toTick) {
        // The pins are taken to run between 16 dp insets at each side. The step is the width per
        // tick: for a 1000 px bar at density 2 with ticks 0 to 7, (1000 − 64) / 7 ≈ 133.7 px, so
        // tick 4 is at 32 + 534.9 ≈ 566.9 px.
        float margin = 16 * bar.getResources().getDisplayMetrics().density;
        float step = (bar.getWidth() - 2 * margin) / (bar.getTickEnd() - bar.getTickStart());
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // DOWN lands on the start tick; MOVE and UP land on the target tick, at mid-height, 1 ms
        // apart.
        for (int i = 0; i < 3; i++)
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i],
                    margin + (i == 0 ? fromTick : toTick) * step, bar.getHeight() / 2f, 0));
    }

    /** Ids of the route's points whose markers show. */
    private static List<Integer> visibleMarkers(VehicleHistoryMapSubFragment map) {
        List<Integer> ids = new ArrayList<>();
        // A TreeMap copy orders the ids, so the list's string form is stable whatever order the
        // fragment's map keeps.
        for (Map.Entry<Integer, Marker> e : new TreeMap<>(map.getMarkerMapper()).entrySet())
            if (e.getValue().isVisible())
                ids.add(e.getKey());
        return ids;
    }

    /** One sign per route segment: + drawn, - hidden. */
    private static String lines(VehicleHistoryMapSubFragment map) {
        StringBuilder signs = new StringBuilder();
        // The signs follow the polyline list's order, one per segment.
        for (Polyline line : map.getPolylineList())
            signs.append(line.isVisible() ? '+' : '-');
        return signs.toString();
    }
}
