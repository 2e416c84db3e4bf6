/*
 * Drives the refuel screens end to end under Robolectric, from sign-in as the driver through the
 * job screen's menu tab to the refuel history list. From there each test acts on the list, filter
 * dialog, detail screen and editor as a user would, then checks the texts, images and preferences
 * that result. Setup restarts the backend, grants camera and storage permissions, and registers a
 * camera activity so image-capture intents resolve. The helpers at the end share the navigation,
 * typing, date picking, photo answering, saving and alert reading. Most helpers wait on
 * AppDriver.runUntil before reading the screen, because loading finishes after the tap that starts
 * it.
 */
package dev.ralvilin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import dev.ralvilin.api.model.PacJobGasStation;
import dev.ralvilin.api.model.PacJobRefuel;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static dev.ralvilin.AppDriver.seedDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Refuel records (jobs A28-A31) from the app's start, signed in as the driver, against the
 * replacement backend (fresh seed per test). A tall screen shows every card of the list at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RefuelTest {

    /** How the screens write the seed's dates. */
    private static final String DAY = "dd/MM/yyyy", TIME = "dd/MM/yyyy HH:mm:ss";

    @Before
    public void startBackend() {
        // Stopping before starting gives each test a newly started backend instead of one that an
        // earlier test left running with changed data.
        Backend.stop();
        Backend.start();
        // The app fixed its folders on external storage in the first test of this JVM; the phone
        // keeps that storage.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConstant.DIR_APP_ROOT).getParent());
        // Granting these up front means any runtime check the app makes before using the camera or
        // reading and writing photo files already passes, with no permission prompt to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone has a camera app.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registers a capture activity with the shadow package manager so that resolving the
        // editor's image-capture intent finds a handler rather than nothing.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents started as activities are matched with CATEGORY_DEFAULT, so the filter
        // needs it to be chosen.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capture);
    }

    @Test
    public void listShowsTheBackendsRefuelsPageByPage() {
        Activity list = openRefuelHistory();

        // One record per page: the second card comes from the second page.
        AppDriver.runUntil(() -> AppDriver.texts(list).contains("RF-2026-0001"));
        // The wait is on the older number because it only arrives with the second page; reading
        // texts before then would see one card. The slice from index 1 covers two cards of eight
        // texts each, newest first: number, creation time, date, station, litres, money, mileage
        // and the Detail label.
        List<String> texts = AppDriver.texts(list);
        assertEquals(Arrays.asList("RF-2026-0002", seedDate("11/12/2026 16:05:00", TIME), seedDate("11/12/2026", DAY),
                "Bangchak Lat Krabang", "60.0", "1800.0", "15180.0", "Detail", "RF-2026-0001",
                seedDate("08/12/2026 07:20:00", TIME), seedDate("08/12/2026", DAY),
                "PTT Bang Na", "120.5", "3615.0", "15010.0", "Detail"), texts.subList(1, 17));
    }

    @Test
    public void dateFilterNarrowsTheListAndIsRemembered() {
        Activity list = openRefuelHistory();
        AppDriver.runUntil(() -> AppDriver.texts(list).contains("RF-2026-0001"));

        // The filter button opens a dialog, and getLatestDialog picks it up.
        list.findViewById(R.id.btnToolbarFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // The From date is one day after RF-2026-0001's date and the To date is one day after
        // RF-2026-0002's, so only the second record falls inside the range.
        pickDate(list, filter.findViewById(R.id.createdDateFrom), seedDate("09/12/2026", DAY));
        pickDate(list, filter.findViewById(R.id.createdDateTo), seedDate("12/12/2026", DAY));
        // Closing the dialog applies the range and stores it.
        filter.findViewById(R.id.btnClose).performClick();

        // The wait is on the old card disappearing, because RF-2026-0002 was already on screen and
        // waiting for it would pass at once.
        AppDriver.runUntil(() -> !AppDriver.texts(list).contains("RF-2026-0001"));
        assertTrue(AppDriver.texts(list).contains("RF-2026-0002"));
        // Remembered: a new refuel screen lists the same, and the dialog shows the dates.
        Activity again = openRefuelHistoryFromMenu(list);
        AppDriver.runUntil(() -> AppDriver.texts(again).contains("RF-2026-0002"));
        assertFalse(AppDriver.texts(again).contains("RF-2026-0001"));
        again.findViewById(R.id.btnToolbarFilter).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The reopened dialog reads its dates back from what was stored, not from the first
        // dialog.
        assertEquals(seedDate("09/12/2026", DAY), ((TextView) shown.findViewById(R.id.createdDateFrom)).getText().toString());
        assertEquals(seedDate("12/12/2026", DAY), ((TextView) shown.findViewById(R.id.createdDateTo)).getText().toString());
    }

    @Test
    public void detailShowsEveryFieldAndItsPhotos() {
        Activity list = openRefuelHistory();
        Activity detail = openDetail(list, "RF-2026-0001");

        // The first eleven detail texts follow the screen's order. Litres, money and mileage sit
        // at indexes 7 to 9, which the edit test relies on.
        assertEquals(Arrays.asList("Detail", "RF-2026-0001", seedDate("08/12/2026 07:20:00", TIME),
                seedDate("08/12/2026", DAY), "PTT Bang Na", "Before trip", "0105536092641", "120.5", "3615.0", "15010.0", "Full tank"),
                AppDriver.texts(detail).subList(0, 11));
        // Each slot passes once its drawable becomes a BitmapDrawable, meaning the image from the
        // backend has been loaded into it.
        for (int photo : new int[]{R.id.refuelPhotoMileage, R.id.refuelPhotoStationMonitor, R.id.refuelPhotoReceiptSlip})
            AppDriver.runUntil(() -> ((ImageView) detail.findViewById(photo)).getDrawable() instanceof BitmapDrawable);

        // The record comes back from the editor without its station monitor photo: the slot empties.
        PacJobRefuel refuel = Parcels.unwrap(detail.getIntent().getParcelableExtra("REFUEL"));
        // Type 2 attachments are the ones the station monitor slot shows, as the null drawable
        // checked below confirms.
        refuel.getPacJobRefuelAttachList().removeIf(attach -> attach.getType() == 2);
        Activity editor = openEditor(detail, R.id.btnEdit);
        // The result is set before returning, so the detail's onActivityResult receives RESULT_OK
        // with the changed record under the same "REFUEL" key.
        editor.setResult(Activity.RESULT_OK, new Intent().putExtra("REFUEL", Parcels.wrap(refuel)));
        AppDriver.returnTo(detail, editor);
        assertNull(((ImageView) detail.findViewById(R.id.refuelPhotoStationMonitor)).getDrawable());
        // Tapping the now empty slot must open no viewer, so the lookup by tag below finds no
        // fragment.
        detail.findViewById(R.id.refuelPhotoStationMonitor).performClick();
        AppDriver.follow(detail);
        assertNull(((AppCompatActivity) detail).getSupportFragmentManager().findFragmentByTag("REFUEL_PHOTO_VIEW"));

        detail.findViewById(R.id.refuelPhotoReceiptSlip).performClick();
        // The receipt slot's viewer gets the backend path of seed record 2001's receipt file as
        // its PHOTO_PATH argument.
        assertEquals("http://127.0.0.1:18080/src/files/refuel/2001/receipt.png", viewedPhoto(detail));
    }

    @Test
    public void createdRefuelAppearsInTheList() throws Exception {
        Activity list = openRefuelHistory();
        Activity editor = openEditor(list, R.id.btnToolbarCreate);

        ((Spinner) editor.findViewById(R.id.refuelGasStation)).setSelection(2);
        ((Spinner) editor.findViewById(R.id.refuelPhase)).setSelection(1);
        type(editor, R.id.refuelAmountLitre, "40.5");
        type(editor, R.id.refuelAmountMoney, "1215");
        type(editor, R.id.refuelObjectMileage, "15300");
        // The mileage photo is answered as the camera and the receipt as the gallery, so both
        // result paths of addPhoto are exercised.
        addPhoto(editor, R.id.refuelPhotoMileage, 0);
        addPhoto(editor, R.id.refuelPhotoReceiptSlip, 1);
        save(editor);

        AppDriver.returnTo(list, editor);
        // Numbered in the year it is created.
        String number = "RF-" + Calendar.getInstance().get(Calendar.YEAR) + "-0003";
        AppDriver.runUntil(() -> AppDriver.texts(list).contains(number));
        List<String> texts = AppDriver.texts(list);
        // The card's texts start at its number. Skipping the number and creation time (offset 2)
        // leaves date, station, litres, money and mileage, with the date being today.
        int at = texts.indexOf(number);
        String today = DateUtils.formatDate(Calendar.getInstance().getTime(), "dd/MM/yyyy");
        assertEquals(Arrays.asList(today, "Bangchak Lat Krabang", "40.5", "1215.0", "15300.0"),
                texts.subList(at + 2, at + 7));
        Activity detail = openDetail(list, number);
        assertTrue(AppDriver.texts(detail).contains("Before trip"));
        // The viewer is opened only after the slot has loaded its image.
        AppDriver.runUntil(() -> ((ImageView) detail.findViewById(R.id.refuelPhotoReceiptSlip)).getDrawable() instanceof BitmapDrawable);
        // Each photo has its own attachment id: the mileage photo 6, the receipt slip 7.
        detail.findViewById(R.id.refuelPhotoReceiptSlip).performClick();
        // The message argument prints the actual path if the check fails. Folder 2003 is the new
        // record and the file name starts with its attachment id.
        assertTrue(viewedPhoto(detail), viewedPhoto(detail).contains("/src/files/refuel/2003/7_"));
    }

    @Test
    public void editedRefuelShowsTheChangeInDetailAndList() throws Exception {
        Activity list = openRefuelHistory();
        Activity detail = openDetail(list, "RF-2026-0001");
        Activity editor = openEditor(detail, R.id.btnEdit);

        type(editor, R.id.refuelAmountLitre, "100.25");
        type(editor, R.id.refuelAmountMoney, "3000");
        type(editor, R.id.refuelObjectMileage, "15020");
        // A long press opens a menu whose second item leads to the camera/gallery chooser.
        // addPhoto, given slot 0, answers that chooser with the gallery.
        editor.findViewById(R.id.refuelPhotoMileage).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        addPhoto(editor, 0, 1);
        save(editor);

        AppDriver.returnTo(detail, editor);
        // "3000" comes back as "3000.0", the same formatting the list uses for the typed amounts.
        assertEquals(Arrays.asList("100.25", "3000.0", "15020.0"), AppDriver.texts(detail).subList(7, 10));
        detail.findViewById(R.id.refuelPhotoMileage).performClick();
        // The replaced mileage photo is saved as a new attachment, id 6, in record 2001's folder.
        assertTrue(viewedPhoto(detail), viewedPhoto(detail).contains("/src/files/refuel/2001/6_"));
        detail.onBackPressed();
        // Back from the detail lands on the list. There, litres, money and mileage sit at offsets
        // 4 to 6 from the card's number.
        AppDriver.returnTo(list, detail);
        List<String> texts = AppDriver.texts(list);
        int at = texts.indexOf("RF-2026-0001");
        assertEquals(Arrays.asList("100.25", "3000.0", "15020.0"), texts.subList(at + 4, at + 7));
    }

    @Test
    public void createRefusesEachMissingRequiredFieldAndSendsNothing() throws Exception {
        Activity list = openRefuelHistory();
        Activity editor = openEditor(list, R.id.btnToolbarCreate);
        String fill = editor.getString(R.string.title_please_input_field);
        // Clearing the date makes it the first required field that is missing, so the checks can
        // be walked in order: date, station, phase, litres, money, mileage, mileage photo, receipt
        // photo.
        type(editor, R.id.refuelDate, "");

        assertRefused(editor, R.id.refuelDate, fill);
        type(editor, R.id.refuelDate, seedDate("12/12/2026", DAY));
        // Field 0 marks a refusal shown as an alert rather than as an error on a field.
        assertRefused(editor, 0, editor.getString(R.string.alert_please_select_gas_station));
        ((Spinner) editor.findViewById(R.id.refuelGasStation)).setSelection(1);
        assertRefused(editor, 0, editor.getString(R.string.alert_please_select_refuel_phase));
        ((Spinner) editor.findViewById(R.id.refuelPhase)).setSelection(1);
        assertRefused(editor, R.id.refuelAmountLitre, fill);
        type(editor, R.id.refuelAmountLitre, "10");
        assertRefused(editor, R.id.refuelAmountMoney, fill);
        type(editor, R.id.refuelAmountMoney, "300");
        assertRefused(editor, R.id.refuelObjectMileage, fill);
        type(editor, R.id.refuelObjectMileage, "15400");
        assertRefused(editor, 0, editor.getString(R.string.alert_please_select_photo_mileage));
        addPhoto(editor, R.id.refuelPhotoMileage, 0);
        assertRefused(editor, 0, editor.getString(R.string.alert_please_select_photo_receipt_slip));
        addPhoto(editor, R.id.refuelPhotoReceiptSlip, 0);
        // Complete: now it asks to save.
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals(editor.getString(R.string.confirm_save_data), alertMessage());
    }

    @Test
    public void editRefusesEachEmptiedAmount() {
        Activity list = openRefuelHistory();
        Activity detail = openDetail(list, "RF-2026-0002");
        Activity editor = openEditor(detail, R.id.btnEdit);
        String fill = editor.getString(R.string.title_please_input_field);
        // All three amounts are emptied first, then restored one at a time, to show they are
        // checked in the order litres, money, mileage.
        for (int field : new int[]{R.id.refuelAmountLitre, R.id.refuelAmountMoney, R.id.refuelObjectMileage})
            type(editor, field, "");

        assertRefused(editor, R.id.refuelAmountLitre, fill);
        type(editor, R.id.refuelAmountLitre, "55");
        assertRefused(editor, R.id.refuelAmountMoney, fill);
        type(editor, R.id.refuelAmountMoney, "1650");
        assertRefused(editor, R.id.refuelObjectMileage, fill);
    }

    @Test
    public void filterDefaultsFromFiveDaysBeforeTheMonthToItsEndAndClearReturnsToThem() {
        Activity list = openRefuelHistory();
        // From is the first of this month minus five days. If the previous month has 30 days, this
        // lands on its 26th.
        Calendar from = Calendar.getInstance();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.DAY_OF_MONTH, -5);
        Calendar to = Calendar.getInstance();
        // getActualMaximum gives this month's length, 28 to 31, so To is the month's last day.
        to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
        List<String> defaults = Arrays.asList(DateUtils.formatDate(from.getTime(), "dd/MM/yyyy"),
                DateUtils.formatDate(to.getTime(), "dd/MM/yyyy"));

        list.findViewById(R.id.btnToolbarFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // A new filter dialog shows the two default dates.
        assertEquals(defaults, Arrays.asList(text(filter, R.id.createdDateFrom), text(filter, R.id.createdDateTo)));
        // A From date is picked and stored by closing, so Clear has something to reset.
        pickDate(list, filter.findViewById(R.id.createdDateFrom), seedDate("09/12/2026", DAY));
        filter.findViewById(R.id.btnClose).performClick();
        list.findViewById(R.id.btnToolbarFilter).performClick();
        // Clear is pressed on the dialog object taken earlier. This relies on the reopened filter
        // showing that same dialog.
        filter.findViewById(R.id.btnClear).performClick();

        assertEquals(defaults, Arrays.asList(text(filter, R.id.createdDateFrom), text(filter, R.id.createdDateTo)));
        // Clearing blanks the stored From date preference instead of writing the default into it.
        assertEquals("", prefs().getStringPreferences("dev.ralvilin.FILTER_REFUEL_CREATED_DATE_FROM"));
    }

    @Test
    public void selectDataIsTakenFromTheCacheForSixHours() {
        Activity list = openRefuelHistory();
        String cached = "[{\"id\":9,\"name\":\"Cached station\",\"code\":\"\"}]";
        prefs().setStringPreferences("dev.ralvilin.SELECT_PACJOB_GAS_STATION", cached);
        prefs().setStringPreferences("dev.ralvilin.SELECT_REFUEL_PHASE", "[{\"id\":9,\"name\":\"Cached phase\"}]");

        // 21540000 ms is 5 h 59 min, inside six hours, so the editor uses the cached list, whose
        // only entry is "Cached station".
        prefs().setLongPreferences("dev.ralvilin.SELECT_REFUEL_LAST_UPDATE", DateUtils.getCurrentTimeInMillis() - 21540000L);
        assertEquals("Cached station", firstStation(list));
        // 21660000 ms is 6 h 1 min, past six hours, so the editor fetches again and shows the
        // backend's first station.
        prefs().setLongPreferences("dev.ralvilin.SELECT_REFUEL_LAST_UPDATE", DateUtils.getCurrentTimeInMillis() - 21660000L);
        assertEquals("PTT Bang Na", firstStation(list));
        // The fresh answer is cached again.
        assertTrue(prefs().getStringPreferences("dev.ralvilin.SELECT_PACJOB_GAS_STATION").contains("Bangchak Lat Krabang"));
    }

    // ----- helpers -----

    private static SharedPreferenceUtils prefs() {
        return SharedPreferenceUtils.getInstance();
    }

    /** Signs in as the driver and opens "Refuel history" from the job screen's menu tab. */
    private static Activity openRefuelHistory() {
        // The loop below follows at most five more screens until the job screen is reached.
        Activity reached = SignInTest.signIn("driver1", "driver123");
        // Sign-in may still be on the network when the app first goes quiet.
        for (int i = 0; i < 5 && !(reached instanceof PacJobActivity); i++)
            reached = AppDriver.follow(reached);
        // The job screen's menu tab holds the refuel history entry.
        return openRefuelHistoryFromMenu(reached);
    }

    private static Activity openRefuelHistoryFromMenu(Activity home) {
        ((ViewPager) home.findViewById(home instanceof RefuelActivity ? R.id.viewpagerRefuel : R.id.viewpagerMain)).setCurrentItem(1);
        // The tab counts as ready once the refuel history title is among its texts; clicking the
        // list before then could hit an empty menu.
        AppDriver.runUntil(() -> AppDriver.texts(home).contains(home.getString(R.string.title_refuel_history_list)));
        ((ListView) home.findViewById(R.id.menuList)).performItemClick(null, 2, 2);
        // follow returns the activity the menu item started.
        return AppDriver.follow(home);
    }

    /** Taps Detail on the card with the document number, once the card is shown. */
    private static Activity openDetail(Activity list, String docNo) {
        // Only the RecyclerView's attached children are scanned, so a card scrolled out of view
        // would be missed. The tall-screen qualifier keeps them all attached.
        RecyclerView cards = list.findViewById(R.id.refuel_list);
        AppDriver.runUntil(() -> AppDriver.texts(list).contains(docNo));
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (docNo.equals(text(card, R.id.refuelDocNo)))
                card.findViewById(R.id.btnRefuelDetail).performClick();
        }
        // The tapped card's Detail button starts the detail screen, which follow returns.
        return AppDriver.follow(list);
    }

    /** Taps the button that opens the editor and waits until its form is filled in. */
    private static Activity openEditor(Activity from, int button) {
        from.findViewById(button).performClick();
        Activity editor = AppDriver.follow(from);
        // A count above 1 means the phases have loaded beyond the placeholder, which is when the
        // form is usable.
        AppDriver.runUntil(() -> ((Spinner) editor.findViewById(R.id.refuelPhase)).getCount() > 1);
        return editor;
    }

    /** Opens the editor from the list, reads its first station (after the placeholder), goes back. */
    private static String firstStation(Activity list) {
        Activity editor = openEditor(list, R.id.btnToolbarCreate);
        Spinner stations = editor.findViewById(R.id.refuelGasStation);
        // Index 1 skips the placeholder at index 0. The adapter's items are PacJobGasStation
        // objects.
        String name = ((PacJobGasStation) stations.getAdapter().getItem(1)).getName();
        // Going back finishes the editor, so the list is left as it was.
        editor.onBackPressed();
        return name;
    }

    private static String text(Object parent, int id) {
        // Activity, Dialog and View share no findViewById supertype, so the lookup is dispatched
        // by the parent's type. Any other parent is cast to View.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the date field's picker, picks the day ("dd/MM/yyyy") and presses its OK. */
    private static void pickDate(Activity activity, View field, String date) {
        // A date such as "dd/MM/yyyy" splits into day, month and year at indexes 0, 1 and 2.
        String[] day = date.split("/");
        field.performClick();
        // The picker is found by tag: createdDateFrom uses the From tag, and any other field uses
        // the To tag.
        AppDriver.runUntil(() -> activity.getFragmentManager().findFragmentByTag(
                field.getId() == R.id.createdDateFrom ? "receiveDateFromDialog" : "receiveDateToDialog") != null);
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag(
                field.getId() == R.id.createdDateFrom ? "receiveDateFromDialog" : "receiveDateToDialog");
        // The picker's view must exist before a day can be picked and OK pressed.
        AppDriver.runUntil(() -> picker.getView() != null);
        // The arguments go as year, month, day. The month is reduced by one because Calendar
        // months start at 0, so "12" becomes 11.
        picker.onDayOfMonthSelected(Integer.parseInt(day[2]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[0]));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        // Waiting until the picker is removed keeps the next step from seeing it still open.
        AppDriver.runUntil(() -> !picker.isAdded());
    }

    /**
     * Taps the photo slot (0: the chooser is already open), chooses camera (0) or gallery (1) and
     * answers the app's request with a picture as the camera or gallery app would.
     */
    private static void addPhoto(Activity editor, int slot, int choice) throws Exception {
        // Slot 0 skips the tap because a chooser is already showing.
        if (slot != 0)
            editor.findViewById(slot).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        // Started intents are drained until one is an image capture or a pick; any others the app
        // started are passed over.
        Intent asked;
        do {
            asked = shadowOf(editor).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction()) && !Intent.ACTION_PICK.equals(asked.getAction()));
        // The same seed picture from the stub backend's static files is used as the photo for both
        // camera and gallery.
        byte[] picture = Files.readAllBytes(Paths.get("stubs/backend/static/src/files/refuel/2001/receipt.png"));
        Intent answer = null;
        if (choice == 0) {
            // The camera writes where the URI points: the app's temp folder.
            Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // A capture intent with EXTRA_OUTPUT gets its file at that URI and no data back, so
            // the answer stays null. The file is written into the app's temp folder under the
            // URI's last segment.
            Files.write(Paths.get(AppConstant.DIR_APP_TMP, out.getLastPathSegment()), picture);
        } else {
            // A gallery pick returns the chosen picture's URI as the result data, here a temp file
            // holding the same bytes.
            File file = File.createTempFile("gallery", ".png");
            Files.write(file.toPath(), picture);
            answer = new Intent().setData(Uri.fromFile(file));
        }
        // receiveResult delivers the result to the editor's onActivityResult with the intent it
        // asked with.
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    /** Save, confirm, and OK on the "saved" alert, which finishes the editor. */
    private static void save(Activity editor) {
        editor.findViewById(R.id.btnSave).performClick();
        // The first positive confirms the save. The second, after the success message, dismisses
        // the alert, which finishes the editor.
        positive();
        AppDriver.runUntil(() -> editor.getString(R.string.save_successfully).equals(alertMessage()));
        positive();
        AppDriver.runUntil(editor::isFinishing);
    }

    /** Save is refused: the field shows the error, or an alert the message; no confirm to send. */
    private static void assertRefused(Activity editor, int field, String message) {
        editor.findViewById(R.id.btnSave).performClick();
        if (field != 0) {
            // String.valueOf turns a missing error into "null", so a field without an error fails
            // the comparison instead of throwing.
            assertEquals(message, String.valueOf(((TextView) editor.findViewById(field)).getError()));
        } else {
            assertEquals(message, alertMessage());
            // The alert is dismissed so the next Save starts with no alert showing.
            positive();
        }
        // A refused save must not reach the confirmation alert.
        assertFalse(editor.getString(R.string.confirm_save_data).equals(alertMessage()));
    }

    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is null when there is no dialog, when it is dismissed, or when it has no
        // message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The photo the viewer opened by a photo tap shows. */
    private static String viewedPhoto(Activity activity) {
        // The viewer fragment appears after the tap, so its tag is waited for before it is read.
        AppDriver.runUntil(() -> ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("REFUEL_PHOTO_VIEW") != null);
        DialogFragment viewer = (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("REFUEL_PHOTO_VIEW");
        assertNotNull(viewer.getDialog());
        // The checked value is the PHOTO_PATH argument the viewer was given, not the image it
        // draws.
        return viewer.getArguments().getString("PHOTO_PATH");
    }
}
