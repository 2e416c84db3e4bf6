/*
 * Shows a modal detail card for one tracked vehicle, filled from the vehicle's real-time data,
 * with two last-stop lines loaded from the server in the background. Nothing is built in the
 * constructor; show() inflates the layout, binds every view field, opens the dialog, fills it,
 * then starts the two requests. Tapping the plate line or the nearby place line asks for
 * confirmation and then opens map directions from the user's current location to that point.
 * dismiss() and cancel() do nothing until show() has created the dialog.
 */
package dev.ralvilin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.CurrentAddress;
import dev.ralvilin.api.model.LastPark;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Controller;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.util.ArrayList;

public class VehicleDetailDialog {

    private Activity activity;
    /**
     * Stays null until show() runs initialDialog(), so dismiss() and cancel() check for null
     * first.
     */
    private AlertDialog alertDialog;

    private Vehicle vehicle;
    /**
     * Uses the same car drawable for the placeholder and the error image, so a slow or failed icon
     * load still shows a vehicle.
     */
    private RequestOptions glideRequestOptions;

    // Layout Holder
    private ImageView objectIcon;
    /**
     * All view fields below are null until initInstance() binds them from a freshly inflated
     * layout on each show().
     */
    private TextView objectNumber;
    private TextView objectName;
    private TextView objectStatus;
    private TextView objectLastUpdate;
    private TextView objectAddress;
    private TextView objectAsset;
    private TextView objectSpeed;
    private TextView objectFuel;
    private TextView objectMileage;
    private TextView objectSatellite;
    private TextView objectGsm;
    private TextView objectTemp;
    private TextView objectHeading;
    private TextView objectBattery;

    private TextView objectDriver;
    private TextView objectDriverLicense;
    private TextView objectDriveTime;
    private TextView objectEngineOil;
    private TextView objectTyre;

    private TextView objectLatLng;
    private TextView objectNearby;
    private TextView objectFarFromYou;

    private TextView objectLastParking;
    private TextView objectLastEngineOff;

    // Alert Layout Holder
    private LinearLayout alertContainer;
    private LinearLayout alertListLayout;

    // Button Holder
    private Button btnClose;

    /**
     * Only stores its inputs and builds the Glide options; no view or dialog work happens until
     * show().
     */
    public VehicleDetailDialog(Activity activity, Vehicle vehicle) {

        this.activity = activity;
        this.vehicle = vehicle;

        glideRequestOptions = new RequestOptions().placeholder(R.drawable.ic_action_car_dark_gray).error(R.drawable.ic_action_car_dark_gray).centerInside();
    }

    /**
     * Must run before displayData() and the last-stop requests, because it creates the views they
     * write to. Calling show() again re-inflates the layout, so rows added to the alert list by an
     * earlier show() do not pile up.
     */
    private void initialDialog() {

        // Initial alert Dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        // Inflate the layout
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_vehicle_detail, null);

        // Interface widget holder
        initInstance(view);

        // Set the custom layout dialog
        dialogBuilder.setView(view);

        // Create the dialog
        alertDialog = dialogBuilder.create();

        // Disable outside touch
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Binds each widget by id and wires the close button to dismiss(). Every id must exist in the
     * dialog layout, or the field stays null and displayData() fails on it.
     */
    private void initInstance(View view) {

        objectIcon = view.findViewById(R.id.objectIcon);
        objectNumber = view.findViewById(R.id.objectNumber);
        objectName = view.findViewById(R.id.objectName);
        objectSpeed = view.findViewById(R.id.objectSpeed);
        objectFuel = view.findViewById(R.id.objectFuel);
        objectAsset = view.findViewById(R.id.objectAsset);
        objectStatus = view.findViewById(R.id.objectStatus);
        objectMileage = view.findViewById(R.id.objectMileage);
        objectSatellite = view.findViewById(R.id.objectSatellite);
        objectGsm = view.findViewById(R.id.objectGsm);
        objectTemp = view.findViewById(R.id.objectTemp);
        objectHeading = view.findViewById(R.id.objectHeading);
        objectBattery = view.findViewById(R.id.objectBattery);
        objectLastUpdate = view.findViewById(R.id.objectLastUpdate);

        objectDriver = view.findViewById(R.id.objectDriver);
        objectDriverLicense = view.findViewById(R.id.objectDriverLicense);
        objectDriveTime = view.findViewById(R.id.objectDriveTime);
        objectEngineOil = view.findViewById(R.id.objectEngineOil);
        objectTyre = view.findViewById(R.id.objectTyre);

        objectLatLng = view.findViewById(R.id.objectLatLng);
        objectAddress = view.findViewById(R.id.objectAddress);

        objectNearby = view.findViewById(R.id.objectNearby);
        objectFarFromYou = view.findViewById(R.id.objectFarFromYou);

        objectLastParking = view.findViewById(R.id.objectLastParking);
        objectLastEngineOff = view.findViewById(R.id.objectLastEngineOff);

        alertContainer = view.findViewById(R.id.alertContainer);
        alertListLayout = view.findViewById(R.id.alertListLayout);
        btnClose = view.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                dismiss();
            }
        });
    }

    /**
     * Copies each real-time value into its view, putting "-" (or a not-found message) where the
     * value is empty. If the vehicle has no real-time data, every view keeps its layout default.
     * Any exception stops the rest of the filling, leaves the views set so far as they are, and
     * shows the exception message in an error dialog.
     */
    private void displayData() {

        try {

            // get real time data
            RealTimeData rt = vehicle.getRealTimeData();

            if (BeanUtils.isNotEmpty(rt)) {

                String objectIconPath = HttpManager.getInstance().getImageSrcPath();
                // A remote icon gets 5 px padding; the built-in car drawable gets none.
                if (BeanUtils.isNotEmpty(rt.getObjectIconDefault())) {

                    Glide.with(activity.getApplicationContext()).load(objectIconPath + rt.getObjectIconDefault()).apply(glideRequestOptions).into(this.objectIcon);
                    this.objectIcon.setPadding(5, 5, 5, 5);

                } else {

                    this.objectIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_car_dark_gray));
                    this.objectIcon.setPadding(0, 0, 0, 0);
                }

                String objectNumber = "-";
                if (BeanUtils.isNotEmpty(rt.getNumber())) objectNumber = rt.getNumber();

                String objectProvince = "-";
                if (BeanUtils.isNotEmpty(rt.getProvince())) objectProvince = rt.getProvince();

                // Plate and province are joined with a space and underlined through HTML to mark
                // the line as tappable; if both are empty the text is "- -".
                objectNumber = objectNumber + " " + objectProvince;
                this.objectNumber.setText(Html.fromHtml("<u>" + objectNumber  + "</u>"));
                this.objectNumber.setOnClickListener(new OnClickVehicleNameListener(rt));

                String objectName = "-";
                if (BeanUtils.isNotEmpty(rt.getName())) objectName = rt.getName();
                this.objectName.setText(objectName);

                String vehicleStatus = "-";
                if (BeanUtils.isNotEmpty(rt.getStatus())) vehicleStatus = rt.getStatus();
                DataUtils.setVehicleStatusTextViewStyle(this.objectStatus, vehicleStatus);

                String lastUpdate = "-";
                if (BeanUtils.isNotEmpty(rt.getLastUpdate()))
                    lastUpdate = DateUtils.formatDate(rt.getLastUpdate(), AppConstant.VEHICLE_UPDATE_TIME_FORMAT);
                this.objectLastUpdate.setText(lastUpdate);

                String objectAddress = activity.getString(R.string.error_address_not_found);
                if (BeanUtils.isNotEmpty(rt.getAddress())) objectAddress = rt.getAddress();
                this.objectAddress.setText(objectAddress);

                // Joins the two asset parts with " - " only when both exist: "A" and "B" give "A -
                // B", only "B" gives "B", and neither gives "-".
                String assetName = "-";
                if (!TextUtils.isEmpty(rt.getAssetName())) {

                    assetName = rt.getAssetName();
                }

                if (!TextUtils.isEmpty(rt.getAssetSubName())) {

                    if (!TextUtils.isEmpty(rt.getAssetName()))
                        assetName += " - ";

                    assetName += rt.getAssetSubName();
                }

                this.objectAsset.setText(assetName);

                // Builds "MAP: " with the raw mile text and the km label, then " | GPS: " with the
                // numeric mileage formatted to 2 decimals.
                StringBuilder mileageText = new StringBuilder();
                mileageText.append("MAP: ");
                String mileage = TextUtils.isEmpty(rt.getMile()) ? "-" : rt.getMile();
                mileageText.append(mileage).append(activity.getString(R.string.km));
                mileageText.append(" | GPS: ");
                mileageText.append(DataUtils.convertNumberToCommaFormat(rt.getMileage(), 2)).append(activity.getString(R.string.km));

                this.objectMileage.setText(mileageText.toString());

                // Double.parseDouble throws on non-numeric text; the exception is caught at the
                // end of displayData(), and the error dialog appears.
                String sat = TextUtils.isEmpty(rt.getSat()) ? "-" : DataUtils.convertNumberToCommaFormat(Double.parseDouble(rt.getSat()), 0) + " " + activity.getString(R.string.title_disk);
                this.objectSatellite.setText(sat);

                String gsm = TextUtils.isEmpty(rt.getGsm()) ? "-" : Double.toString(Double.parseDouble(rt.getGsm())) + "%";
                this.objectGsm.setText(gsm);

                String temp = TextUtils.isEmpty(rt.getTemperature()) ? "-" : rt.getTemperature() + AppConstant.SIGN_CELSIUS;
                this.objectTemp.setText(temp);

                // Heading and battery are always shown as integers with their unit sign; there is
                // no "-" fallback for them.
                String direction = Integer.toString(rt.getCarDirection()) + AppConstant.SIGN_RADIUS;
                this.objectHeading.setText(direction);

                String battery = Integer.toString(rt.getBatteries()) + AppConstant.SIGN_VOLT;
                this.objectBattery.setText(battery);

                // Driver data
                String driver = TextUtils.isEmpty(rt.getDriver()) ? "-" : rt.getDriver();
                this.objectDriver.setText(driver);

                String driverLicense = TextUtils.isEmpty(rt.getLicense()) ? "-" : rt.getLicense();
                this.objectDriverLicense.setText(driverLicense);

                String driveTime = TextUtils.isEmpty(rt.getDriveTime()) ? "-" : rt.getDriveTime() + " " + activity.getString(R.string.title_hour);
                this.objectDriveTime.setText(driveTime);

                // The oil line needs both a positive grade and a non-empty label; otherwise it
                // shows "-". The tyre line below follows the same rule.
                if (rt.getOilGrade() > 0 && !TextUtils.isEmpty(rt.getOilGradeText())) {

                    this.objectEngineOil.setText(rt.getOilGradeText() + " " + DataUtils.convertNumberToCommaFormat(rt.getOilGrade(), 1) + activity.getString(R.string.km));

                } else {

                    this.objectEngineOil.setText("-");
                }

                if (rt.getTyreGrade() > 0 && !TextUtils.isEmpty(rt.getTyreGradeText()))
                    this.objectTyre.setText(rt.getTyreGradeText() + " " + DataUtils.convertNumberToCommaFormat(rt.getTyreGrade(), 1) + activity.getString(R.string.km));
                else
                    this.objectTyre.setText("-");

                String latLng = TextUtils.isEmpty(rt.getLatlng()) ? "-" : rt.getLatlng();
                this.objectLatLng.setText(latLng);

                // The nearby line needs a place with a non-empty name; otherwise it shows the
                // not-found text and gets no click listener.
                if(BeanUtils.isNotEmpty(rt.getNear()) && BeanUtils.isNotEmpty(rt.getNear().getName())) {

                    // Object map poi nearby
                    CurrentAddress.Poi poi = rt.getNear();
                    StringBuilder nearbyText = new StringBuilder();

                    // At or under DISTANCE_NEARBY_AT the line reads "nearby at <name>". Farther
                    // away, it adds the distance in km; for example, 2350 divided by 1000.0 gives
                    // 2.35 at 2 decimals.
                    if(poi.getDistance() <= AppConstant.DISTANCE_NEARBY_AT) {

                        nearbyText.append(activity.getString(R.string.title_nearby_at)).append(" ");
                        nearbyText.append("<u>").append(poi.getName()).append("</u>");

                    } else {

                        nearbyText.append(activity.getString(R.string.title_near_from)).append(" ");
                        nearbyText.append("<u>").append(poi.getName()).append("</u>");
                        nearbyText.append(" ").append(DataUtils.convertToDecimalNumber((poi.getDistance() / 1000.0), 2)).append(activity.getString(R.string.km));
                    }

                    if(nearbyText.length() > 0) {

                        this.objectNearby.setOnClickListener(new OnClickNearByListener(poi));
                    }

                    this.objectNearby.setText((nearbyText.length() > 0) ? Html.fromHtml(nearbyText.toString()) : activity.getString(R.string.error_nearby_not_found));
                }

                else
                    this.objectNearby.setText(activity.getString(R.string.error_nearby_not_found));

                // Check over speed
                this.objectSpeed.setText(DataUtils.convertToDecimalNumber(rt.getSpeed(), 1).toString());

                // The speed box turns red only when a positive limit is set and the speed reaches
                // it. With speed 95 and limit 90 it is red; with limit 0 it always stays gray.
                if (rt.getOverSpeed() > 0 && rt.getSpeed() >= rt.getOverSpeed()) {

                    this.objectSpeed.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_red));
                    this.objectSpeed.setTextColor(activity.getResources().getColor(android.R.color.white));
                }

                else {

                    this.objectSpeed.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_gray));
                    this.objectSpeed.setTextColor(activity.getResources().getColor(android.R.color.black));
                }

                String fuel = Integer.toString(rt.getOil()) + "%";
                this.objectFuel.setText(fuel);

                // Check low fuel
                if (rt.getOil() < 10) {

                    this.objectFuel.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_red));
                    this.objectFuel.setTextColor(activity.getResources().getColor(android.R.color.white));
                }

                else if (rt.getOil() < 25) {

                    this.objectFuel.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_yellow));
                    this.objectFuel.setTextColor(activity.getResources().getColor(android.R.color.black));
                }

                else {

                    this.objectFuel.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_green));
                    this.objectFuel.setTextColor(activity.getResources().getColor(android.R.color.white));
                }

                // Calculate distance
                this.objectFarFromYou.setText(calculateDistanceFromCurrent(rt.getLatlng()));
                // Runs last inside the try, so an exception in any earlier field skips the expiry
                // alerts.
                checkAlertExpired(vehicle);
            }

        } catch (Exception e) {

            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Appends one layout per expiry entry to the alert list and shows the container. An empty or
     * null list hides it.
     */
    private void checkAlertExpired(Vehicle vehicle) {

        ArrayList<LinearLayout> expireList = DataUtils.generateExpiredLayoutListFromVehicleExpire(activity, vehicle.getVehicleExpire());

        if(BeanUtils.isNotEmpty(expireList)) {

            for (LinearLayout layout : expireList) {

                alertListLayout.addView(layout);
            }

            alertContainer.setVisibility(View.VISIBLE);

        } else {

            alertContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters: the views must exist before displayData() writes to them, and the two
     * requests only start after the dialog is visible.
     */
    public void show() {


        // Initial Dialog
        initialDialog();

        // Show Dialog
        alertDialog.show();

        // Display data
        displayData();

        calculateLastParking();

        calculateLastEngineOff();
    }

    public void dismiss() {

        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Unlike dismiss(), this goes through the dialog's cancel path, so any cancel listener on the
     * dialog also fires.
     */
    public void cancel() {

        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    /**
     * Both points are "lat,lng" strings. The raw distance is divided by 1000 before formatting;
     * for example, 1500 becomes 1.5 and is shown as "about 1.5 km". If either point is empty, it
     * returns the cannot-find-address text.
     */
    private String calculateDistanceFromCurrent(String vehicleLatLng) {
        // Get current location string latitude and longitude form [latitude,longitude].
        String current = Controller.getInstance().getLocationTracker().getLocation(); // Get current

        if (!TextUtils.isEmpty(current) && !TextUtils.isEmpty(vehicleLatLng)) {

            // Calculate distance between two locations then set text-view from result
            float distance = LocationTracker.calculateDistance(current, vehicleLatLng);
            return activity.getString(R.string.title_about) + " " + DataUtils.convertNumberToCommaFormat((distance / 1000), 2) + " " + activity.getString(R.string.km);

        } else {

            return activity.getString(R.string.error_cannot_find_address);
        }
    }

    /**
     * Shows the processing text at once, then asks the server for the last stop with the
     * "ENGINE_ON" argument. The answer arrives later through the listener.
     */
    private void calculateLastParking() {

        if (objectLastParking != null) {
            objectLastParking.setText(activity.getString(R.string.title_processing));

            ApiRequester.Request(ApiRequester.getService().getLastPark(vehicle.getObjectIMEI(), "ENGINE_ON"), LastPark.class, new ResponseAsyncListener<LastPark>() {

                @Override
                public void OnSuccess(LastPark response) {

                    // The view is null-checked again because the callback runs after the request
                    // returns.
                    if (objectLastParking != null) {

                        if (BeanUtils.isNotEmpty(response)) {

                            StringBuilder parkInfo = new StringBuilder();

                            // Shows "<time> (<duration>)" only when the response has a time
                            // difference. Every other outcome, including error and failure, shows
                            // "-".
                            if (BeanUtils.isNotEmpty(response.getTimeDiff())) {
                                parkInfo.append(response.getTime()).append(" (").append(DataUtils.getDuration(response.getTimeDiff())).append(")");
                                objectLastParking.setText(parkInfo.toString());
                            } else objectLastParking.setText("-");

                        } else objectLastParking.setText("-");
                    }
                }

                @Override
                public void OnError(String error) {

                    if (objectLastParking != null)
                        objectLastParking.setText("-");
                }

                @Override
                public void OnFailure(String msg, Throwable t) {

                    if (objectLastParking != null)
                        objectLastParking.setText("-");
                }
            });
        }
    }

    /**
     * Same flow as calculateLastParking(), but sends "ENGINE_OFF" and writes to the engine-off
     * line.
     */
    private void calculateLastEngineOff() {

        if (objectLastEngineOff != null) {
            objectLastEngineOff.setText(activity.getString(R.string.title_processing));

            ApiRequester.Request(ApiRequester.getService().getLastPark(vehicle.getObjectIMEI(), "ENGINE_OFF"), LastPark.class, new ResponseAsyncListener<LastPark>() {

                @Override
                public void OnSuccess(LastPark response) {

                    if (objectLastEngineOff != null) {

                        if (BeanUtils.isNotEmpty(response)) {

                            StringBuilder parkInfo = new StringBuilder();

                            if (BeanUtils.isNotEmpty(response.getTimeDiff())) {
                                parkInfo.append(response.getTime()).append(" (").append(DataUtils.getDuration(response.getTimeDiff())).append(")");
                                objectLastEngineOff.setText(parkInfo.toString());
                            } else objectLastEngineOff.setText("-");

                        } else objectLastEngineOff.setText("-");
                    }
                }

                @Override
                public void OnError(String error) {

                    if (objectLastEngineOff != null)
                        objectLastEngineOff.setText("-");
                }

                @Override
                public void OnFailure(String msg, Throwable t) {

                    if (objectLastEngineOff != null)
                        objectLastEngineOff.setText("-");
                }
            });
        }
    }

    /**
     * Handles taps on the plate line. It uses the plate number, or the vehicle name when the
     * number is empty, in the confirm text. On "yes" it opens directions from the current location
     * to the vehicle.
     */
    class OnClickVehicleNameListener extends OnOneClickListener {

        private RealTimeData realTimeData;

        public OnClickVehicleNameListener(RealTimeData realTimeData) {

            this.realTimeData = realTimeData;
        }

        @Override
        public void onOneClick(View v) {

            // Takes the tracker from BaseActivity, not from the Controller used for the distance
            // text. Without a tracker the tap does nothing.
            final LocationTracker locationTracker = BaseActivity.getLocationTracker();
            if(BeanUtils.isNotNull(locationTracker) && BeanUtils.isNotNull(realTimeData)) {

                // Both locations are read when the confirm dialog opens, not when "yes" is
                // pressed.
                final String startLatLng = locationTracker.getLocation();
                final String vehicleLatLng = realTimeData.getLatlng();
                String vehicleName = !TextUtils.isEmpty(realTimeData.getNumber()) ? realTimeData.getNumber() : realTimeData.getName();
                String confirmText = String.format(activity.getString(R.string.confirm_get_nearby_direction), vehicleName);

                DialogUtils.showConfirmDialog(activity, confirmText, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {

                            GoogleMapManager.launchGoogleMapAppWithDirection(activity, startLatLng, vehicleLatLng);
                    }
                }, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }, activity.getString(R.string.yes), activity.getString(R.string.no));
            }
        }
    }

    /**
     * Handles taps on the nearby line. It asks for confirmation using the place name, or its
     * coordinates when the name is empty, and on "yes" opens directions from the current location
     * to the place.
     */
    class OnClickNearByListener extends OnOneClickListener {

        private CurrentAddress.Poi nearby;

        public OnClickNearByListener(CurrentAddress.Poi nearby) {

            this.nearby = nearby;
        }

        @Override
        public void onOneClick(View v) {

            final LocationTracker locationTracker = BaseActivity.getLocationTracker();
            if(BeanUtils.isNotNull(locationTracker) && BeanUtils.isNotNull(nearby)) {

                final String startLatLng = locationTracker.getLocation();
                final String nearLatLng = nearby.getLatlng();
                String nearbyName = !TextUtils.isEmpty(nearby.getName()) ? nearby.getName() : nearby.getLatlng();
                String confirmText = String.format(activity.getString(R.string.confirm_get_nearby_direction), nearbyName);

                DialogUtils.showConfirmDialog(activity, confirmText, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {

                        GoogleMapManager.launchGoogleMapAppWithDirection(activity, startLatLng, nearLatLng);
                    }
                }, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }, activity.getString(R.string.yes), activity.getString(R.string.no));
            }
        }
    }
}
