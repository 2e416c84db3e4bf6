/*
 * Tests the detail screen's photo strip, photo slider, vehicle weight photos, signature images and
 * oil tickets, reaching each job through SignInTest.signIn and PacJobWorkTest.detail. Before each
 * test the backend is reseeded, a fake camera activity is registered for the capture intent, and
 * external storage is pointed where the app's folder constants expect. takePhoto plays the camera
 * app by writing a JPEG to the capture intent's output URI and returning RESULT_OK. Outcomes are
 * checked on screen, where an image view counts as loaded once it holds a BitmapDrawable, and on
 * the backend through backendJob. offered, choose and pressOk act on ShadowDialog's latest dialog,
 * so they must be called while that dialog is the one the app just opened.
 */
package dev.ralvilin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.github.gcacace.signaturepad.views.SignaturePad;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.dialog.VehicleWeightPictureDialog;

import static dev.ralvilin.PacJobWorkTest.detail;
import static dev.ralvilin.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job photos, weight photos, signature images and oil tickets (jobs A20, A21, A22, A24), from the
 * app's start against the replacement backend. A tall screen shows every job card at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class PacJobPhotoTest {

    /** Each test starts from the seed and leaves a fresh one for the next. */
    @Before
    public void freshBackendAndCamera() {
        // Stopping before starting discards anything an earlier test uploaded or deleted, so each
        // test sees the seed's photos and tickets.
        Backend.stop();
        Backend.start();
        // The app's folders are constants made from the external storage of the first test run.
        File storage = new File(AppConstant.DIR_APP_ROOT).getParentFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A ResolveInfo registered for ACTION_IMAGE_CAPTURE lets the capture intent resolve to an
        // activity; takePhoto then catches the started intent instead of a real camera.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void takenPhotoIsUploadedAndShownInTheStrip() throws Exception {
        Activity detail = detail(signIn("driver1", "driver123"), "TO-2026-1002");

        // The strip has one leading child before the photos, so 1002's single seed photo gives 2
        // children and the added one 3; the backend must then list 2 attachments, the new one with
        // type 0.
        assertEquals(3, addPhoto(detail).getChildCount());
        JsonArray photos = backendJob(1002).getAsJsonArray("pac_job_attachment");
        assertEquals(2, photos.size());
        assertEquals(0, photos.get(1).getAsJsonObject().get("type").getAsInt());
    }

    @Test
    public void sliderRotatesAndSavesAPhotoAndDeletesIt() throws Exception {
        Activity detail = detail(signIn("driver1", "driver123"), "TO-2026-1001");
        // 1001 starts with no photos, so the added photo is child 1.
        ViewGroup strip = addPhoto(detail);

        strip.getChildAt(1).performClick();
        AppDriver.runUntil(() -> slider(detail) != null && shows(slider(detail).findViewById(R.id.zoomageView)));
        assertTrue(AppDriver.texts(detail).contains("1 / 1"));
        ImageView photo = slider(detail).findViewById(R.id.zoomageView);
        // The camera picture is 640x480, wider than tall, so after rotation the check expects the
        // height to exceed the width.
        assertTrue(bitmap(photo).getWidth() > bitmap(photo).getHeight());
        slider(detail).findViewById(R.id.btnSliderPhotoRotate).performClick();
        AppDriver.runUntil(() -> shows(photo) && bitmap(photo).getHeight() > bitmap(photo).getWidth());
        slider(detail).findViewById(R.id.btnSliderPhotoDownload).performClick();
        assertEquals(detail.getString(R.string.info_picture_saved), ShadowToast.getTextOfLatestToast());
        // The newest file by lastModified in the DCIM folder is taken as the saved picture;
        // decoding it shows the rotation was saved, not just displayed.
        File saved = Collections.max(Arrays.asList(new File(AppConstant.DIR_DCIM_THGPS).listFiles()),
                Comparator.comparingLong(File::lastModified));
        Bitmap savedPicture = BitmapFactory.decodeFile(saved.getPath());
        assertTrue(savedPicture.getHeight() > savedPicture.getWidth());

        slider(detail).findViewById(R.id.btnSliderPhotoDelete).performClick();
        pressOk();
        // Deleting the last photo must both shrink the strip to its leading child and close the
        // slider.
        AppDriver.runUntil(() -> strip.getChildCount() == 1 && slider(detail) == null);
        assertEquals(0, backendJob(1001).getAsJsonArray("pac_job_attachment").size());
    }

    /** 1004's first photo is gone from the server; once it is deleted, the next one saves. */
    @Test
    public void sliderSavesThePhotoThatFollowsADeletedPhotoThatFailedToLoad() throws Exception {
        Activity detail = detail(signIn("driver1", "driver123"), "TO-2026-1004");
        ViewGroup strip = detail.findViewById(R.id.photoContainer);
        // Waits for two photos, with the second loaded; the first is missing on the server, so it
        // cannot be waited on with shows.
        AppDriver.runUntil(() -> strip.getChildCount() == 3 && shows(strip.getChildAt(2)));

        strip.getChildAt(1).performClick();
        // Any drawable counts here, because the failed first photo may show an error drawable
        // instead of a bitmap.
        AppDriver.runUntil(() -> slider(detail) != null
                && ((ImageView) slider(detail).findViewById(R.id.zoomageView)).getDrawable() != null);
        slider(detail).findViewById(R.id.btnSliderPhotoDelete).performClick();
        pressOk();
        TextView count = slider(detail).findViewById(R.id.lbl_count);
        // After the delete the counter must read 1 of 1, meaning the slider moved to the remaining
        // photo before saving.
        AppDriver.runUntil(() -> count.getText().toString().equals("1 / 1"));
        slider(detail).findViewById(R.id.btnSliderPhotoDownload).performClick();
        assertEquals(detail.getString(R.string.info_picture_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressDeletesAPhoto() throws Exception {
        Activity detail = detail(signIn("driver1", "driver123"), "TO-2026-1002");
        ViewGroup strip = detail.findViewById(R.id.photoContainer);

        strip.getChildAt(1).performLongClick();
        choose(detail.getString(R.string.delete));
        pressOk();

        AppDriver.runUntil(() -> strip.getChildCount() == 1);
        assertEquals(0, backendJob(1002).getAsJsonArray("pac_job_attachment").size());
    }

    /** Both slots of a receive and a shipping zone, the photo type each sends, and a delete. */
    @Test
    public void weightPhotosOfReceiveAndShippingZonesAreTakenSeenAndDeleted() throws Exception {
        Activity detail = detail(signIn("driver1", "driver123"), "TO-2026-1001");
        // The same steps run for the receive zone menu and then the shipping zone menu; each opens
        // the weight-photo dialog from its menu.
        for (int menu : new int[]{R.id.btnMenuPacJobLocationReceive, R.id.btnMenuPacJobLocationShipping}) {
            detail.findViewById(menu).performClick();
            choose(detail.getString(R.string.title_vehicle_weight_picture));
            AppDriver.runUntil(() -> weightDialog(detail) != null);
            View dialog = weightDialog(detail);
            for (int[] slot : new int[][]{{R.id.photoWeightBefore, R.id.txtPhotoWeightDateBefore},
                    {R.id.photoWeightAfter, R.id.txtPhotoWeightDateAfter}}) {
                takePhoto(detail, dialog.findViewById(slot[0]));
                TextView date = dialog.findViewById(slot[1]);
                // A slot is done once its date label contains today and its image is loaded.
                AppDriver.runUntil(() -> date.getText().toString().contains(today()) && shows(dialog.findViewById(slot[0])));
            }
            // Only the shipping zone's after-photo is deleted, and its date label must then be
            // empty.
            if (menu == R.id.btnMenuPacJobLocationShipping) {
                dialog.findViewById(R.id.photoWeightAfter).performLongClick();
                choose(detail.getString(R.string.delete));
                pressOk();
                TextView date = dialog.findViewById(R.id.txtPhotoWeightDateAfter);
                AppDriver.runUntil(() -> date.getText().length() == 0);
            }
            dialog.findViewById(R.id.btnOk).performClick();
            AppDriver.runUntil(() -> weightDialog(detail) == null);
        }

        JsonArray zones = backendJob(1001).getAsJsonArray("pac_job_zone");
        // The first backend zone must hold types 1 and 2, one per slot; the second holds only 3,
        // because its other photo was deleted.
        assertEquals(Arrays.asList(1, 2), types(zones.get(0).getAsJsonObject().getAsJsonArray("zone_attachment")));
        assertEquals(Arrays.asList(3), types(zones.get(1).getAsJsonObject().getAsJsonArray("zone_attachment")));
    }

    @Test
    public void signatureImagesOfDriverSenderReceiverAndZoneAreShown() {
        Activity list = signIn("driver1", "driver123");
        Activity detail = detail(list, "TO-2026-1003");
        // Each of the finished job's three signature date labels opens an image dialog when
        // tapped, and the image must load.
        for (int date : new int[]{R.id.pacjobSigNatureDriverDate, R.id.pacjobSigNatureSenderDate, R.id.pacjobSigNatureReceiverDate})
            assertImageShownAfterTapping(detail.findViewById(date));
        detail.onBackPressed();

        detail = detail(list, "TO-2026-1002");
        RecyclerView zones = detail.findViewById(R.id.pacJobLocationList);
        // Tapping the first zone row of 1002 opens its menu; choosing the signature row shows the
        // zone signature and its signing time, formatted from a seed time by AppDriver.seedDate.
        zones.getChildAt(0).performClick();
        choose(detail.getString(R.string.signature_dialog_title));
        assertImageShown();
        assertTrue(AppDriver.texts(detail).contains(detail.getString(R.string.title_signature_time) + ": " + AppDriver.seedDate("12/12/2026 08:20", "dd/MM/yyyy HH:mm")));
    }

    /**
     * Signing ticket 801 as driver and station staff, then each ticket's own signature image:
     * the date link asks by the ticket's id.
     */
    @Test
    public void oilTicketIsSignedByDriverAndStationStaffAndItsSignatureShown() throws Exception {
        Activity detail = detail(signIn("driver1", "driver123"), "TO-2026-1002");
        detail.findViewById(R.id.btnPacJobOilTicket).performClick();
        // Both tickets' station and fuel rows must be shown before the first is picked from the
        // choice list.
        AppDriver.runUntil(() -> AppDriver.texts(detail).containsAll(
                Arrays.asList("[PTT Bang Na] : Diesel B7", "[Bangchak Lat Krabang] : Diesel B7")));
        ListView tickets = ShadowDialog.getLatestDialog().findViewById(R.id.choiceList);
        tickets.performItemClick(tickets.getChildAt(0), 0, 0);
        Dialog ticket = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(detail).contains("OT-2026-0801"));

        ticket.findViewById(R.id.btnSignatureDriver).performClick();
        sign();
        TextView driverDate = ticket.findViewById(R.id.ticketSignatureDriverDate);
        // The date label is filled after the signature is saved, so waiting for today's date shows
        // the driver signing finished before staff signs.
        AppDriver.runUntil(() -> driverDate.getText().toString().startsWith(today()));
        ticket.findViewById(R.id.btnSignatureGasStationStaff).performClick();
        sign();
        TextView staffDate = ticket.findViewById(R.id.ticketSignatureGasStationStaffDate);
        AppDriver.runUntil(() -> staffDate.getText().toString().startsWith(today()));
        assertImageShownAfterTapping(staffDate);

        // The backend's first ticket must have a driver signature date and ticket_status 1 after
        // both signatures.
        JsonObject signed = backendJob(1002).getAsJsonArray("pac_job_oil_ticket").get(0).getAsJsonObject();
        assertFalse(signed.get("ticket_signature_driver_date").isJsonNull());
        assertEquals(1, signed.get("ticket_status").getAsInt());

        ticket.findViewById(R.id.btnClose).performClick();
        detail.findViewById(R.id.btnPacJobOilTicket).performClick();
        ListView again = ShadowDialog.getLatestDialog().findViewById(R.id.choiceList);
        // The reopened choice list is awaited until both rows are laid out, since getChildAt(1)
        // needs the second row's view.
        AppDriver.runUntil(() -> again.getChildCount() == 2);
        again.performItemClick(again.getChildAt(1), 1, 1);
        assertImageShownAfterTapping(ShadowDialog.getLatestDialog().findViewById(R.id.ticketSignatureDriverDate));
    }

    @Test
    public void finishedJobOffersNoPhotoChanges() {
        assertPhotosReadOnly(detail(signIn("driver1", "driver123"), "TO-2026-1003"));
    }

    @Test
    public void shippingUserMayNotAddOrDeletePhotos() {
        assertPhotosReadOnly(detail(signIn("shipping1", "shipping123"), "TO-2026-1002"));
    }

    /** No add button, save only on long press, no delete in the slider, no weight-photo entry. */
    private static void assertPhotosReadOnly(Activity detail) {
        // assertPhotosReadOnly checks both finished jobs and other user roles: the add button is
        // gone and long press offers only saving.
        assertEquals(View.GONE, detail.findViewById(R.id.btnAddPhoto).getVisibility());
        ViewGroup strip = detail.findViewById(R.id.photoContainer);
        strip.getChildAt(1).performLongClick();
        assertEquals(Arrays.asList(detail.getString(R.string.title_save_picture)), offered());
        ShadowDialog.getLatestDialog().dismiss();

        strip.getChildAt(1).performClick();
        AppDriver.runUntil(() -> slider(detail) != null);
        assertFalse(slider(detail).findViewById(R.id.btnSliderPhotoDelete).isShown());
        slider(detail).findViewById(R.id.btnSliderBack).performClick();
        AppDriver.runUntil(() -> slider(detail) == null);

        View zoneMenu = detail.findViewById(R.id.btnMenuPacJobLocationReceive);
        // When the zone menu button is not shown, the first zone row in the location list is
        // tapped to open the same menu instead.
        if (zoneMenu.isShown())
            zoneMenu.performClick();
        else
            ((RecyclerView) detail.findViewById(R.id.pacJobLocationList)).getChildAt(0).performClick();
        assertFalse(offered().contains(detail.getString(R.string.title_vehicle_weight_picture)));
    }

    /** Adds a photo with the detail screen's "+" and waits until the strip shows it loaded. */
    private static ViewGroup addPhoto(Activity detail) throws Exception {
        ViewGroup strip = detail.findViewById(R.id.photoContainer);
        int before = strip.getChildCount();
        takePhoto(detail, detail.findViewById(R.id.btnAddPhoto));
        // The new photo sits at index before, because photos follow the strip's existing children;
        // the wait also requires its image to be loaded.
        AppDriver.runUntil(() -> strip.getChildCount() == before + 1 && shows(strip.getChildAt(before)));
        return strip;
    }

    /**
     * Taps the view that starts the camera and answers as a camera app: a 640x480 picture
     * written where the capture intent asks, then RESULT_OK.
     */
    private static void takePhoto(Activity activity, View button) throws Exception {
        button.performClick();
        // Takes the intent the click started for a result; the output URI in EXTRA_OUTPUT says
        // where the picture must be written.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app's FileProvider names external storage "external".
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The returned Intent carries no data; the picture exists only in the file written above.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
    }

    /** Draws a stroke on the shown signature pad and confirms once the app allows it. */
    private static void sign() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        SignaturePad pad = dialog.findViewById(R.id.signature_pad);
        // The pad needs a laid-out size before it has a bitmap to draw into and before touch
        // coordinates make sense.
        AppDriver.runUntil(() -> pad.getWidth() > 0);
        // Robolectric's legacy graphics (the only kind on Linux Arm) draw no strokes into bitmaps,
        // so the stroke's ink is put into the pad's bitmap by hand.
        Bitmap ink = pad.getTransparentSignatureBitmap();
        // Ink follows the line from (20,20) to (220,100) with integer steps; x=120 gives
        // y=20+100*80/200=60.
        for (int x = 20; x <= 220; x++)
            ink.setPixel(x, 20 + (x - 20) * 80 / 200, Color.BLACK);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // The touch events trace the same line: move i=5 is at (120,60), ending at (220,100), so
        // the pad registers a signature and can enable its confirm button.
        for (int i = 1; i <= 10; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 20, 20 + i * 8, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 220, 100, 0));
        View confirm = dialog.findViewById(android.R.id.button1);
        // Waits for the positive button to become enabled, since clicking it earlier would not
        // confirm the signature.
        AppDriver.runUntil(confirm::isEnabled);
        confirm.performClick();
    }

    private static void assertImageShownAfterTapping(View link) {
        link.performClick();
        assertImageShown();
        // Closes the image dialog through its own close button, so the next dialog the test looks
        // for is not this one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
    }

    /** The image dialog comes up and its image loads from the backend. */
    private static void assertImageShown() {
        AppDriver.runUntil(() -> {
            // The latest dialog is read again on each poll, because the image dialog may open only
            // after the tap's work has finished.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog.isShowing() && dialog.findViewById(R.id.imageView) != null && shows(dialog.findViewById(R.id.imageView));
        });
    }

    /** True when the image view holds a loaded picture, not a placeholder or error drawable. */
    private static boolean shows(View image) {
        // A placeholder or an error image from the loader would be some other drawable type, so
        // only a loaded bitmap passes.
        return ((ImageView) image).getDrawable() instanceof BitmapDrawable;
    }

    private static Bitmap bitmap(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static View slider(Activity activity) {
        android.support.v4.app.Fragment slider = ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("PACJOB_ATTACH_SLIDER");
        // Null when the fragment is gone, which is how the tests see that the slider has closed.
        return slider == null ? null : slider.getView();
    }

    private static View weightDialog(Activity activity) {
        // Returns the view of the first VehicleWeightPictureDialog among the support fragments, or
        // null once it is dismissed.
        for (android.support.v4.app.Fragment shown : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments())
            if (shown instanceof VehicleWeightPictureDialog)
                return shown.getView();
        return null;
    }

    /** The rows of the shown list dialog. */
    private static List<String> offered() {
        ListView rows = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> texts = new ArrayList<>();
        // Reads the adapter rather than child views, so rows not yet laid out are counted too.
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            texts.add(String.valueOf(rows.getAdapter().getItem(i)));
        return texts;
    }

    /** Taps the row of the shown list dialog that reads the text. */
    private static void choose(String text) {
        int row = offered().indexOf(text);
        // Fails with the offered rows in the message when the text is missing; the click below
        // needs the row's view to be laid out.
        assertTrue(text + " not in " + offered(), row >= 0);
        ListView rows = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        rows.performItemClick(rows.getChildAt(row), row, row);
    }

    /** Presses the positive button of the shown confirmation. */
    private static void pressOk() {
        // button1 is the positive button of the shown dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    private static String today() {
        // Uses the same dd/MM/yyyy pattern as the date labels, in the default time zone, so a
        // prefix or contains check can match them.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    private static List<Integer> types(JsonArray attachments) {
        List<Integer> types = new ArrayList<>();
        for (JsonElement attach : attachments)
            types.add(attach.getAsJsonObject().get("type").getAsInt());
        return types;
    }

    /** The job as the backend now holds it, asked with the signed-in user's token. */
    private static JsonObject backendJob(int pacId) throws Exception {
        // Posts pac_id as a form body, since setDoOutput makes the request a POST; the token is
        // read from preferences, so this only works after a sign-in has stored it.
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:18080/serv/mobile/pacjob/getPacJobDetailById").openConnection();
        connection.setRequestProperty("Authorization", "Basic "
                + SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.AUTHEN_TOKEN"));
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("pac_id=" + pacId).getBytes(StandardCharsets.UTF_8));
        }
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // The job sits under the response's data object; attachments, zones and tickets are
            // read from its arrays.
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
