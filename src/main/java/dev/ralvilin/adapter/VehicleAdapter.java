/*
 * Binds a keyed set of vehicles to RecyclerView cards, each showing plate, name, icon, last
 * update, speed, fuel, status, address, nearby place, last engine-on and engine-off times and
 * expiry alerts. Vehicles are held in a map by object id while a LinkedHashSet of ids fixes the
 * row order, so each position lookup walks the ids in insertion order; adding, removing and
 * clearing change both collections together. onBindViewHolder takes one of two paths: a full
 * display when the vehicle has real-time data, or a loading display that resets colours, texts and
 * the detail button when it has none. Last-park times come from a Runnable that either reuses the
 * list stored on the vehicle or requests it through ApiRequester, and it writes to the row only
 * while the row's tag still holds that vehicle. Inner click listeners open the map tab, Street
 * View, a detail dialog, or a confirm dialog that launches directions.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;

import dev.ralvilin.R;
import dev.ralvilin.VehicleActivity;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.CurrentAddress;
import dev.ralvilin.api.model.LastPark;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.dialog.VehicleDetailDialog;
import dev.ralvilin.fragment.VehicleMapFragment;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleListViewHolder> {

    /**
     * Source of strings, drawables and colours for binding, and the activity handed to every
     * listener and last-park task created here.
     */
    private AppCompatActivity activity;

    /**
     * Built once and shared by every icon load: the same car drawable serves as placeholder and as
     * error image, and the image is scaled with centerInside.
     */
    private RequestOptions glideRequestOptions;

    /**
     * Base path read once from HttpManager at construction; each relative icon path is appended to
     * it to form the Glide URL.
     */
    private String imageSrcPath;

    private LayoutInflater inflater;

    /**
     * Order of this set defines adapter positions. Insertion order is kept and duplicates are
     * ignored, so adding an id that is already present keeps its old position.
     */
    private LinkedHashSet<Integer> keyList = new LinkedHashSet<>();

    /**
     * Vehicles by object id. Its size is the item count, so it must hold exactly the ids in
     * keyList or positions and count stop matching.
     */
    private Map<Integer, Vehicle> vehicleList = new HashMap<>();

    public VehicleAdapter(AppCompatActivity activity, Map<Integer, Vehicle> vehicles) {
        this.activity = activity;
        this.imageSrcPath = HttpManager.getInstance().getImageSrcPath();
        this.glideRequestOptions =
            new RequestOptions().placeholder(R.drawable.ic_action_car_dark_gray).error(R.drawable.ic_action_car_dark_gray).centerInside();
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
        // The initial map goes through the same path as later additions, so an empty or null map
        // adds nothing and sends no change notice.
        addItemList(vehicles);
    }

    @Override
    public VehicleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params of the card are resolved.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vehicle, parent, false);
        return new VehicleListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final VehicleListViewHolder holder, int position) {
        Vehicle vehicle = getItemByPosition(position);
        // A position with no vehicle leaves the recycled row exactly as it was last bound.
        if (BeanUtils.isNull(vehicle)) {
            return;
        }

        RealTimeData realTimeData = vehicle.getRealTimeData();
        boolean isRealTimeDataExists = BeanUtils.isNotNull(realTimeData);

        // Icon choice: the real-time default icon when real-time data exists and that icon is not
        // empty, otherwise the category icon, which may itself be empty.
        String iconPath;
        if (isRealTimeDataExists && BeanUtils.isNotEmpty(realTimeData.getObjectIconDefault())) {
            iconPath = realTimeData.getObjectIconDefault();
        } else {
            iconPath = vehicle.getCategoriesIcon();
        }

        if (!TextUtils.isEmpty(iconPath)) {
            Glide.with(activity.getApplicationContext()).load(imageSrcPath + iconPath).apply(glideRequestOptions).into(holder.objectIcon);
            // Padding is set on both branches because holders are recycled; a loaded icon gets a 5
            // px inset, and the fallback car drawable must lose it again.
            holder.objectIcon.setPadding(5, 5, 5, 5);
        } else {
            holder.objectIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_car_dark_gray));
            holder.objectIcon.setPadding(0, 0, 0, 0);
        }

        // Missing parts become "-", so number "1234" with no province shows as an underlined "1234
        // -".
        String objectNumber = BeanUtils.isNotEmpty(vehicle.getObjectNumber()) ? vehicle.getObjectNumber() : "-";
        String objectNumberProvince = BeanUtils.isNotEmpty(vehicle.getObjectNumberProvince()) ? vehicle.getObjectNumberProvince() : "-";
        String objectNumberText = objectNumber + " " + objectNumberProvince;
        objectNumberText = "<u>" + objectNumberText + "</u>";
        holder.objectNumber.setText(Html.fromHtml(objectNumberText)); // fromHtml to show html string.
        // A new listener is set on every bind, so a recycled row always opens directions to the
        // vehicle it now shows.
        holder.objectNumber.setOnClickListener(new OnClickVehicleNameListener(vehicle));
        String objectName = BeanUtils.isNotEmpty(vehicle.getObjectName()) ? vehicle.getObjectName() : "-";
        holder.objectName.setText(objectName);

        // The real-time timestamp wins whenever real-time data exists, even if that timestamp is
        // empty; only with no real-time data is the vehicle's own last time used.
        Date lastUpdateDateTime = null;
        if (isRealTimeDataExists) {
            lastUpdateDateTime = realTimeData.getLastUpdate();
        } else {
            lastUpdateDateTime = vehicle.getObjectLastTime();
        }

        if (BeanUtils.isNotEmpty(lastUpdateDateTime)) {
            // Shown as the clock time with the date in parentheses, followed by a second
            // parenthesised relative age when DataUtils returns one; with no date at all the view
            // shows "-".
            String lastUpdateTimeStr = DateUtils.formatDate(lastUpdateDateTime, "HH:mm:ss (dd/MM/yyyy)");
            String lastUpdate = DataUtils.getTimeAgo(lastUpdateDateTime);

            if (!TextUtils.isEmpty(lastUpdate)) {
                holder.objectLastUpdate.setText(lastUpdateTimeStr + " (" + lastUpdate + ")");
            } else {
                holder.objectLastUpdate.setText(lastUpdateTimeStr);
            }
        } else {
            holder.objectLastUpdate.setText("-");
        }

        // The speed passes through DataUtils with 1 as its second argument; without real-time data
        // the view shows "-" and the loading branch below writes "-" again.
        String speedString = isRealTimeDataExists ? DataUtils.convertToDecimalNumber(realTimeData.getSpeed(), 1).toString() : "-";
        holder.objectSpeed.setText(speedString);

        // Fuel is the whole-number oil value with a percent sign, for example oil 42 gives "42%".
        String fuelString = isRealTimeDataExists ? Integer.toString(realTimeData.getOil()) + "%" : "-";
        holder.objectFuel.setText(fuelString);

        if (isRealTimeDataExists) {
            // The loading mask is hidden only here; the other branch shows it, so a recycled row
            // never keeps the wrong mask state.
            holder.loadingMask.setVisibility(View.GONE);
            String vehicleStatus = BeanUtils.isNotEmpty(realTimeData.getStatus()) ? realTimeData.getStatus() : "-";
            // DataUtils both writes the status text and styles the view from it, so "-" is passed
            // when the status is empty.
            DataUtils.setVehicleStatusTextViewStyle(holder.objectStatus, vehicleStatus);
            String currentAddress = BeanUtils.isNotEmpty(realTimeData.getAddress()) ?
                realTimeData.getAddress() : this.activity.getString(R.string.error_address_not_found);
            holder.objectAddress.setText(currentAddress);

            // The nearby line needs both a nearby place and a non-empty name; otherwise the
            // not-found text is shown.
            if (BeanUtils.isNotEmpty(realTimeData.getNear()) && BeanUtils.isNotEmpty(realTimeData.getNear().getName())) {
                CurrentAddress.Poi poi = realTimeData.getNear();
                StringBuilder nearbyText = new StringBuilder();

                // within 200 m counts as "at" the place, otherwise show the distance in km
                if (poi.getDistance() <= AppConstant.DISTANCE_NEARBY_AT) {
                    nearbyText.append(this.activity.getString(R.string.title_nearby_at));
                    nearbyText.append(" ");
                    nearbyText.append("<u>");
                    nearbyText.append(poi.getName());
                    nearbyText.append("</u>");
                } else {
                    // Beyond the "at" distance the text names the place and the distance in
                    // kilometres, for example 1500 m becomes 1.5 before DataUtils formats it with
                    // 2 as its second argument.
                    nearbyText.append(this.activity.getString(R.string.title_near_from));
                    nearbyText.append(" ");
                    nearbyText.append("<u>");
                    nearbyText.append(poi.getName());
                    nearbyText.append("</u>");
                    nearbyText.append(" ");
                    nearbyText.append(DataUtils.convertToDecimalNumber((poi.getDistance() / 1000.0), 2));
                    nearbyText.append(this.activity.getString(R.string.km));
                }

                if (nearbyText.length() > 0) {
                    holder.objectNearby.setOnClickListener(new OnClickNearByListener(poi));
                }

                // Html.fromHtml is needed here to render the underline tags around the place name.
                holder.objectNearby.setText(nearbyText.length() > 0 ?
                    Html.fromHtml(nearbyText.toString()) :
                    this.activity.getString(R.string.error_nearby_not_found));
            } else {
                holder.objectNearby.setText(this.activity.getString(R.string.error_nearby_not_found));
            }

            // Red applies only when a limit is set: with limit 80, speed 80 turns red and 79.9
            // stays gray; a limit of 0 or below never turns red.
            if (realTimeData.getOverSpeed() > 0 && realTimeData.getSpeed() >= realTimeData.getOverSpeed()) {
                holder.objectSpeed.setBackground(this.activity.getResources().getDrawable(R.drawable.background_round_black_border_red));
                holder.objectSpeed.setTextColor(this.activity.getResources().getColor(android.R.color.white));
            } else {
                holder.objectSpeed.setBackground(this.activity.getResources().getDrawable(R.drawable.background_round_black_border_gray));
                holder.objectSpeed.setTextColor(this.activity.getResources().getColor(android.R.color.black));
            }

            // Fuel colours by range: below 10 is red, 10 to 24 is yellow with black text, 25 and
            // above is green, so oil 10 is yellow and oil 25 is green.
            if (realTimeData.getOil() < 10) {
                holder.objectFuel.setBackground(this.activity.getResources().getDrawable(R.drawable.background_round_black_border_red));
                holder.objectFuel.setTextColor(this.activity.getResources().getColor(android.R.color.white));
            } else if (realTimeData.getOil() < 25) {
                holder.objectFuel.setBackground(this.activity.getResources().getDrawable(R.drawable.background_round_black_border_yellow));
                holder.objectFuel.setTextColor(this.activity.getResources().getColor(android.R.color.black));
            } else {
                holder.objectFuel.setBackground(this.activity.getResources().getDrawable(R.drawable.background_round_black_border_green));
                holder.objectFuel.setTextColor(this.activity.getResources().getColor(android.R.color.white));
            }

            holder.btnObjectDetail.setText(this.activity.getString(R.string.detail));
            // The detail button works only when real-time data exists; the loading branch removes
            // its listener and disables it.
            holder.btnObjectDetail.setOnClickListener(new OnClickBtnDetail(this.activity, vehicle));
            holder.btnObjectDetail.setEnabled(true);
        } else {
            // Every view styled by the real-time branch is reset here, because the holder may come
            // from a row that showed real-time colours and texts.
            holder.loadingMask.setVisibility(View.VISIBLE);
            holder.objectStatus.setText(this.activity.getString(R.string.loading));
            holder.objectStatus.setTextColor(this.activity.getResources().getColor(android.R.color.black));
            holder.objectAddress.setText(this.activity.getString(R.string.loading));
            holder.objectNearby.setText(this.activity.getString(R.string.loading));
            holder.btnObjectDetail.setText(this.activity.getString(R.string.loading));
            holder.btnObjectDetail.setOnClickListener(null);
            holder.btnObjectDetail.setEnabled(false);

            holder.objectFuel.setBackground(this.activity.getResources().getDrawable(R.drawable.background_round_black_border_gray));
            holder.objectFuel.setTextColor(this.activity.getResources().getColor(android.R.color.black));
            holder.objectFuel.setText("-");

            holder.objectSpeed.setBackground(this.activity.getResources().getDrawable(R.drawable.background_round_black_border_gray));
            holder.objectSpeed.setTextColor(this.activity.getResources().getColor(android.R.color.black));
            holder.objectSpeed.setText("-");
        }

        // Map and Street View work in both states; Street View falls back to the vehicle's last
        // position when real-time data is missing.
        holder.btnObjectMap.setOnClickListener(new OnClickBtnMap(this.activity, vehicle));
        holder.btnObjectStreetView.setOnClickListener(new OnClickBtnStreetView(this.activity, vehicle));

        // Last-park data is fetched only once per vehicle. When the list is already stored on the
        // vehicle, the task shows it at once without a request. The tag tells a pending request
        // which vehicle the row shows now.
        holder.objectLastParking.setTag(vehicle);
        if (BeanUtils.isEmpty(vehicle.getLastParkList())) {
            holder.objectLastParking.setText(this.activity.getString(R.string.title_processing));
            holder.objectLastEngineOff.setText(this.activity.getString(R.string.title_processing));
            // post places the task on the view's message queue, so it runs on the UI thread after
            // this bind returns and looks the vehicle up again by position at that time.
            holder.objectLastParking.post(new LoadLastParkAsync(this.activity, position, holder.objectLastParking, holder.objectLastEngineOff));
        } else {
            // With a stored list the task runs at once, so the cached times are in place before
            // this bind returns.
            new LoadLastParkAsync(this.activity, position, holder.objectLastParking, holder.objectLastEngineOff).run();
        }

        // Old alert views must be removed first because recycled holders keep the ones added for
        // the previous vehicle; without this, alerts pile up.
        holder.alertListLayout.removeAllViews();
        checkAlertExpired(holder, vehicle);
    }

    private void checkAlertExpired(VehicleListViewHolder holder, Vehicle vehicle) {
        // DataUtils turns the vehicle's expiry data into one layout per alert, ready to add to the
        // row.
        ArrayList<LinearLayout> alertContainerLayout =
            DataUtils.generateExpiredLayoutListFromVehicleExpire(this.activity, vehicle.getVehicleExpire());

        // The alert container shows only when at least one alert layout was produced; an empty or
        // null result hides it.
        if (BeanUtils.isNotEmpty(alertContainerLayout)) {
            for (LinearLayout alertLayoutItem : alertContainerLayout) {
                holder.alertListLayout.addView(alertLayoutItem);
            }
            holder.alertContainer.setVisibility(View.VISIBLE);
        } else {
            holder.alertContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the map, which matches keyList as long as every change goes through the add,
        // remove and clear methods.
        return vehicleList.size();
    }

    public Vehicle getItemByPosition(int position) {
        // The key set is copied to a list on each call to reach the id at this index; position
        // must be between 0 and size minus 1, and an empty set gives null.
        List<Integer> list = new ArrayList<>(keyList);
        if (list.size() > 0 && BeanUtils.isNotEmpty(list.get(position))) {
            return vehicleList.get(list.get(position));
        }
        return null;
    }

    public Vehicle getItemByKey(int key) {
        // Looks up by object id, not by row position.
        return vehicleList.get(key);
    }

    public void updateItem(int key, Vehicle item) {
        // Only an existing id is replaced; its row position stays, no change notice is sent, and
        // an unknown id is ignored.
        if (vehicleList.containsKey(key)) {
            vehicleList.put(key, item);
        }
    }

    public void addItemList(Map<Integer, Vehicle> vehicles) {
        if (BeanUtils.isNotEmpty(vehicles)) {
            // An id already present has its vehicle replaced and keeps its position, while new ids
            // go to the end: with ids 3 and 7 stored, adding 7 and 9 gives the order 3, 7, 9.
            vehicleList.putAll(vehicles);
            keyList.addAll(vehicles.keySet());
            notifyDataSetChanged();
        }
    }

    public void addItem(Vehicle item) {
        if (BeanUtils.isNotEmpty(item)) {
            // The vehicle's object id is the key in both collections, so a vehicle with an
            // existing id replaces it in place.
            vehicleList.put(item.getObjectId(), item);
            keyList.add(item.getObjectId());
            notifyDataSetChanged();
        }
    }

    public void removeItem(int key) {
        if (this.vehicleList.containsKey(key)) {
            List<Integer> list = new ArrayList<>(keyList);
            // The position is read before removal, because after removal the id no longer appears
            // in the order.
            int pos = list.indexOf(key);
            if (pos != -1) {
                vehicleList.remove(key);
                keyList.remove(key);
                // The removed row is announced, and the rows from that position to the new end are
                // marked changed so their bound positions are refreshed.
                notifyItemRemoved(pos);
                notifyItemRangeChanged(pos, this.keyList.size());
            }
            notifyDataSetChanged();
        }
    }

    public void clearList() {
        // Both collections are emptied together so the count and the position lookup stay in step.
        this.vehicleList.clear();
        this.keyList.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds the card's views, looked up once when the row is created and reused on every later
     * bind.
     */
    public class VehicleListViewHolder extends RecyclerView.ViewHolder {

        TextView objectNumber;

        TextView objectName;

        TextView objectStatus;

        TextView objectSpeed;

        TextView objectFuel;

        TextView objectLastUpdate;

        TextView objectLastParking;

        TextView objectLastEngineOff;

        TextView objectAddress;

        TextView objectNearby;

        Button btnObjectDetail;

        Button btnObjectMap;

        Button btnObjectStreetView;

        ImageView objectIcon;

        FrameLayout loadingMask;

        ProgressBar progressLoadingMask;

        LinearLayout alertContainer;

        LinearLayout alertListLayout;

        LinearLayout buttonContainer;

        CardView vehicleCard;

        public CardView getVehicleCard() {
            return this.vehicleCard;
        }

        public VehicleListViewHolder(View v) {
            super(v);

            this.vehicleCard = v.findViewById(R.id.vehicleCard);
            this.objectNumber = v.findViewById(R.id.objectNumber);
            this.objectName = v.findViewById(R.id.objectName);
            this.objectStatus = v.findViewById(R.id.objectStatus);
            this.objectSpeed = v.findViewById(R.id.objectSpeed);
            this.objectFuel = v.findViewById(R.id.objectFuel);
            this.objectLastUpdate = v.findViewById(R.id.objectLastUpdate);
            this.objectLastParking = v.findViewById(R.id.objectLastParking);
            this.objectLastEngineOff = v.findViewById(R.id.objectLastEngineOff);
            this.objectAddress = v.findViewById(R.id.objectAddress);
            this.objectNearby = v.findViewById(R.id.objectNearby);
            this.objectIcon = v.findViewById(R.id.objectIcon);
            this.alertContainer = v.findViewById(R.id.alertContainer);
            this.alertListLayout = v.findViewById(R.id.alertListLayout);
            this.buttonContainer = v.findViewById(R.id.buttonContainer);
            this.btnObjectDetail = v.findViewById(R.id.btnObjectDetail);
            this.btnObjectMap = v.findViewById(R.id.btnObjectMap);
            this.btnObjectStreetView = v.findViewById(R.id.btnObjectStreetView);
            this.loadingMask = v.findViewById(R.id.loadingMask);
            this.progressLoadingMask = v.findViewById(R.id.loadingProgressMask);
            // The progress bar gets a white progress drawable from the outer adapter's activity
            // resources.
            this.progressLoadingMask.setProgressDrawable(VehicleAdapter.this.activity.getResources().getDrawable(R.drawable.progressbar_white));
        }
    }

    class OnClickBtnMap extends OnOneClickListener {

        private Activity activity;

        private Vehicle vehicle;

        public OnClickBtnMap(Activity activity, Vehicle vehicle) {
            this.activity = activity;
            this.vehicle = vehicle;
        }

        @Override
        public void onOneClick(View v) {
            // Only a VehicleActivity has the tab to show; from any other activity the click does
            // nothing.
            if (this.activity instanceof VehicleActivity) {
                try {
                    VehicleActivity vehicleActivity = (VehicleActivity) this.activity;
                    // Tab index 1 is cast to VehicleMapFragment; a failed cast or a missing
                    // fragment is caught below. The vehicle is toggled on the map before the tab
                    // is switched.
                    VehicleMapFragment vehicleMapFragment = (VehicleMapFragment) (vehicleActivity.getFragmentByTabIndex(1));
                    vehicleMapFragment.toggleVehicle(this.vehicle);
                    vehicleActivity.setSelectedTab(1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    class OnClickBtnStreetView extends OnOneClickListener {

        private Activity activity;

        private Vehicle vehicle;

        public OnClickBtnStreetView(Activity activity, Vehicle vehicle) {
            this.activity = activity;
            this.vehicle = vehicle;
        }

        @Override
        public void onOneClick(View v) {
            try {
                if (this.vehicle != null) {
                    RealTimeData realTimeData = this.vehicle.getRealTimeData();

                    // Real-time position and heading are used when present; otherwise the last
                    // stored position is used with heading 0.
                    String position = realTimeData != null ? realTimeData.getLatlng() : this.vehicle.getObjectLastPosition();
                    int direction = realTimeData != null ? realTimeData.getCarDirection() : 0;

                    GoogleMapManager.launchGoogleStreetView(this.activity, position, direction);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fetches the engine-on and engine-off history for one row, or takes the list already stored
     * on the vehicle, and writes the results directly into that row's two text views. Every
     * outcome, including errors, replaces the processing text with a value or "-", unless the row
     * shows another vehicle by then.
     */
    class LoadLastParkAsync implements Runnable {

        /**
         * Set once an entry of that type has been written, so a type missing from the list falls
         * back to "-" after the loop.
         */
        private boolean lastParkingFound = false;

        private boolean lastEngineOffFound = false;

        private Activity activity;

        /**
         * Adapter position at bind time; findLastParking resolves the vehicle from it when the
         * task runs.
         */
        private int position;

        private TextView objectLastParking;

        private TextView objectLastEngineOff;

        public LoadLastParkAsync(Activity activity, int position, TextView objectLastParking, TextView objectLastEngineOff) {
            this.activity = activity;
            this.position = position;
            this.objectLastParking = objectLastParking;
            this.objectLastEngineOff = objectLastEngineOff;
        }

        @Override
        public void run() {
            findLastPark();
        }

        public void findLastPark() {
            // Every exception from the lookup is printed and reported to Crashlytics, so a failure
            // stays inside run().
            try {
                findLastParking();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        private void findLastParking() throws Exception {
            // The null check on the text view and the empty check on the vehicle skip the task
            // entirely, leaving the processing text in place.
            final Vehicle vehicle = getItemByPosition(this.position);
            if (this.objectLastParking != null && BeanUtils.isNotEmpty(vehicle)) {
                // All three callbacks write only when the row's tag is this vehicle; a non-empty
                // result is stored on the vehicle before that check, so it is kept even when the
                // row has moved on.
                ResponseAsyncListener<List<LastPark>> onLastParkList = new ResponseAsyncListener<List<LastPark>>() {
                    @Override
                    public void OnSuccess(List<LastPark> data) {
                        if (data != null && data.size() > 0) {
                            try {
                                // The fetched list is stored on the vehicle it was asked for,
                                // which makes later binds skip the request.
                                vehicle.setLastParkList(data);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Crashlytics.logException(ex);
                            }
                            // A row bound to another vehicle meanwhile keeps that vehicle's text.
                            if (objectLastParking.getTag() != vehicle) {
                                return;
                            }

                            for (LastPark item : data) {
                                if (item != null) {
                                    StringBuilder lastParkText = new StringBuilder();
                                    // A positive time difference gives the formatted form:
                                    // lastTime is parsed as "yyyy-MM-dd HH:mm:ss", rewritten as
                                    // "dd/MM/yyyy HH:mm:ss" and followed by the relative age in
                                    // parentheses when one is returned.
                                    if (item.getTimeDiff() > 0) {
                                        if (BeanUtils.isNotEmpty(item.getLastTime())) {
                                            Date lastDate = DateUtils.parseDate(item.getLastTime(), "yyyy-MM-dd HH:mm:ss");
                                            lastParkText.append(DateUtils.formatDate(lastDate, "dd/MM/yyyy HH:mm:ss"));
                                            String timeAgoStr = DataUtils.getTimeAgo(lastDate);
                                            if (!TextUtils.isEmpty(timeAgoStr)) {
                                                lastParkText.append(" (");
                                                lastParkText.append(timeAgoStr);
                                                lastParkText.append(")");
                                            }
                                        } else {
                                            // With a positive time difference but no lastTime, the
                                            // raw time value is shown instead.
                                            lastParkText.append(item.getTime());
                                        }
                                    } else {
                                        // With a time difference of 0 or less, lastTime is shown
                                        // unparsed.
                                        lastParkText.append(item.getLastTime());
                                    }

                                    // ENGINE_ON entries fill the last-parking view and ENGINE_OFF
                                    // entries the engine-off view; other types are skipped, and a
                                    // later entry of the same type overwrites an earlier one.
                                    switch (item.getParkType()) {
                                        case "ENGINE_ON":
                                            lastParkingFound = true;
                                            objectLastParking.setText(lastParkText.toString());
                                            break;
                                        case "ENGINE_OFF":
                                            lastEngineOffFound = true;
                                            objectLastEngineOff.setText(lastParkText.toString());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }

                            if (!lastParkingFound && objectLastParking != null) {
                                objectLastParking.setText("-");
                            }
                            if (!lastEngineOffFound && objectLastEngineOff != null) {
                                objectLastEngineOff.setText("-");
                            }
                        } else if (objectLastParking.getTag() == vehicle) {
                            if (objectLastParking != null) {
                                objectLastParking.setText("-");
                            }
                            if (objectLastEngineOff != null) {
                                objectLastEngineOff.setText("-");
                            }
                        }
                    }

                    @Override
                    public void OnError(String message) {
                        // Errors and failures clear both views to "-" only when the row still
                        // shows this vehicle.
                        if (objectLastParking.getTag() != vehicle) {
                            return;
                        }
                        if (objectLastParking != null) {
                            objectLastParking.setText("-");
                        }
                        if (objectLastEngineOff != null) {
                            objectLastEngineOff.setText("-");
                        }
                    }

                    @Override
                    public void OnFailure(String message, Throwable t) {
                        if (objectLastParking.getTag() != vehicle) {
                            return;
                        }
                        if (objectLastParking != null) {
                            objectLastParking.setText("-");
                        }
                        if (objectLastEngineOff != null) {
                            objectLastEngineOff.setText("-");
                        }
                    }
                };
                // A stored list goes straight to OnSuccess on the calling thread, which stores it
                // again and fills the views without a request.
                if (BeanUtils.isNotEmpty(vehicle.getLastParkList())) {
                    onLastParkList.OnSuccess(vehicle.getLastParkList());
                } else {
                    // One request by the vehicle's IMEI with type "ENGINE_ON_AND_OFF", so both
                    // times arrive in a single list parsed as LastPark items.
                    ApiRequester.RequestList(ApiRequester.getService()
                        .getLastParkList(vehicle.getObjectIMEI(), "ENGINE_ON_AND_OFF"), LastPark.class, onLastParkList);
                }
            }
        }
    }

    class OnClickNearByListener extends OnOneClickListener {

        private CurrentAddress.Poi nearby;

        public OnClickNearByListener(CurrentAddress.Poi nearby) {
            this.nearby = nearby;
        }

        @Override
        public void onOneClick(View v) {
            // Needs the user's tracked location and the place; if either is missing, the click
            // shows nothing.
            LocationTracker userLastLocation = BaseActivity.getLocationTracker();
            if (BeanUtils.isNotNull(userLastLocation) && BeanUtils.isNotNull(nearby)) {
                final String userLastLocationLatLng = userLastLocation.getLocation();
                final String nearbyLocationLatLng = nearby.getLatlng();
                // The place name is used in the message, and its coordinates when the name is
                // empty.
                String nearbyName = !TextUtils.isEmpty(nearby.getName()) ? nearby.getName() : nearby.getLatlng();
                // This listener has no activity field of its own, so the outer adapter's activity
                // supplies the string, the dialog and the launch.
                String message = String.format(activity.getString(R.string.confirm_get_nearby_direction), nearbyName);

                DialogUtils.showConfirmDialog(activity, message,
                    new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            // Yes opens directions from the user's location to the place's
                            // coordinates; no only dismisses the dialog.
                            GoogleMapManager.launchGoogleMapAppWithDirection(activity, userLastLocationLatLng, nearbyLocationLatLng);
                        }
                    },
                    new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    activity.getString(R.string.yes),
                    activity.getString(R.string.no));
            }
        }
    }

    class OnClickBtnDetail extends OnOneClickListener {

        private Activity activity;

        private Vehicle vehicle;

        VehicleDetailDialog vehicleDetailDialog;

        public OnClickBtnDetail(Activity activity, Vehicle vehicle) {
            this.activity = activity;
            this.vehicle = vehicle;
            // The dialog is built when the listener is created, once for each bind with real-time
            // data, and each click shows that same instance.
            this.vehicleDetailDialog = new VehicleDetailDialog(activity, vehicle);
        }

        @Override
        public void onOneClick(View v) {
            vehicleDetailDialog.show();
        }
    }

    class OnClickVehicleNameListener extends OnOneClickListener {

        private Vehicle vehicle;

        public OnClickVehicleNameListener(Vehicle vehicle) {
            this.vehicle = vehicle;
        }

        @Override
        public void onOneClick(View v) {
            final LocationTracker userLastLocation = BaseActivity.getLocationTracker();
            // A non-empty last stored position is required even though the destination below
            // prefers the real-time coordinates.
            if (BeanUtils.isNotNull(userLastLocation) && BeanUtils.isNotNull(vehicle) && BeanUtils.isNotEmpty(vehicle.getObjectLastPosition())) {
                final String userLastLocationLatLng = userLastLocation.getLocation();
                // The destination is the real-time position when real-time data exists, otherwise
                // the last stored position.
                final String vehicleLastLocationLatLng = BeanUtils.isNotEmpty(vehicle.getRealTimeData()) ?
                    vehicle.getRealTimeData().getLatlng() : vehicle.getObjectLastPosition();
                // The dialog names the vehicle by its number, or by its name when the number is
                // empty, and uses the same confirm text as the nearby-place dialog.
                String vehicleName = !TextUtils.isEmpty(vehicle.getObjectNumber()) ?
                    vehicle.getObjectNumber() : vehicle.getObjectName();
                String message = String.format(activity.getString(R.string.confirm_get_nearby_direction), vehicleName);

                DialogUtils.showConfirmDialog(activity, message,
                    new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            GoogleMapManager.launchGoogleMapAppWithDirection(activity, userLastLocationLatLng, vehicleLastLocationLatLng);
                        }
                    },
                    new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    activity.getString(R.string.yes),
                    activity.getString(R.string.no));
            }
        }
    }
}
