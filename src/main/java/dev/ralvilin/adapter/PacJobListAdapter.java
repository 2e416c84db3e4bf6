/*
 * Binds a list of PacJob records into RecyclerView rows and keeps those rows in step with changes
 * made from inside each row. onBindItemViewHolder fills every text field, using a dash when a
 * value is empty. It picks either a single receive/shipping pair or a nested location list for
 * multi-destination jobs, and shows or hides the earnings, vehicle, distance and breakpoint
 * sections by user role and job status. Per-row click listeners and a PacJobButtonManager are
 * created on each bind. Callbacks from the button manager, the zone menus and the nested location
 * adapter all lead back to updatePacJob, which copies changed fields into the matching list entry
 * by pacId and calls notifyDataSetChanged so the rows are drawn again.
 */
package dev.ralvilin.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.adapter.base.FooterLoaderAdapter;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobCustomer;
import dev.ralvilin.api.model.PacJobDirectionList;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.listeners.OnPacJobDataChangedListener;
import dev.ralvilin.manager.PacJobButtonManager;
import dev.ralvilin.manager.PacJobZoneMenuManager;
import dev.ralvilin.manager.UserManager;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for pacJob listing in PacJob Activities
 */
public class PacJobListAdapter extends FooterLoaderAdapter<PacJob> {
    /**
     * Starts as an empty list, so a null list passed to the constructor still leaves getItem and
     * updatePacJob with a list to walk.
     */
    private List<PacJob> pacJobList = new ArrayList<>();
    private AppCompatActivity activity;
    private UserManager userManager;
    private LayoutInflater inflater;

    private int flag;

    /**
     * Keeps the caller's list object when it is non-null. Changes made to that list elsewhere are
     * therefore seen here, and updatePacJob's in-place edits are visible to the caller.
     */
    public PacJobListAdapter(AppCompatActivity activity, List<PacJob> pacJobList) {
        super(activity);
        if (pacJobList != null) {
            this.pacJobList = pacJobList;
        }
        this.activity = activity;
        userManager = UserManager.getInstance();

        // Fetches the inflater field from the activity's layout inflater service. Row views are
        // inflated in createItemViewHolder with an inflater taken from the parent's context
        // instead.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Hands the same list instance to the base adapter, so the base class and getItem read
        // identical entries.
        setItems(this.pacJobList);
    }

    /**
     * Receives the button manager's signature-upload callback with the returned job and merges it
     * into the list, which triggers a full rebind.
     */
    class OnUploadSignatureSuccessAdapter implements PacJobButtonManager.OnUploadSignatureSuccess {
        @Override
        public void uploadSuccess(PacJob pacJob, PacJobZone pacJobZone) {
            updatePacJob(pacJob);
        }
    }

    /**
     * Shared by the nested LocationAdapter and the zone menu listeners. A job that BeanUtils
     * reports as empty is dropped here, so updatePacJob only receives a non-empty job through this
     * path.
     */
    class OnPacJobDataChanged implements OnPacJobDataChangedListener {

        @Override
        public void onPacJobChanged(PacJob pacJob) {
            if (BeanUtils.isNotEmpty(pacJob)){
                updatePacJob(pacJob);
            }
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView adds each row view to its parent
     * itself.
     */
    @Override
    public PacJobListViewHolder createItemViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_pac_job, parent, false);
        return new PacJobListViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only PacJob rows are bound here. Any other holder type the base adapter creates is left
        // untouched.
        if (holder instanceof PacJobListViewHolder) {

            PacJobListViewHolder viewHolder = (PacJobListViewHolder)holder;
            // Uses the position directly as an index into pacJobList, so row order is list order.
            PacJob pacJob = getItem(position);
            // Computed once per bind and read twice below: by the distance section and by the
            // breakpoint section.
            PacJobStatusCode pacJobStatus = DataUtils.getPacJobStatusCode(pacJob);

            String dashSign = "-";

            // Transport Order No
            String transportOrderNo = BeanUtils.isNotEmpty(pacJob.getTransportOrderNo())? pacJob.getTransportOrderNo() : dashSign;
            viewHolder.pacjobTransportOrderNo.setText(transportOrderNo);

            // Shipment No
            String shipmentNo = BeanUtils.isNotEmpty(pacJob.getShipmentNo())? pacJob.getShipmentNo() : dashSign;
            viewHolder.pacjobShipmentNo.setText(shipmentNo);

            // Name
            String workName = BeanUtils.isNotEmpty(pacJob.getWorkName())? pacJob.getWorkName() : dashSign;
            viewHolder.pacjobWorkName.setText(workName);

            // Type
            String workTypeName = BeanUtils.isNotEmpty(pacJob.getWorkTypeName())? pacJob.getWorkTypeName() : dashSign;
            viewHolder.pacjobWorkTypeName.setText(workTypeName);

            // status
            DataUtils.setPacJobStatusTextViewStyle(activity, viewHolder.pacjobStatus, pacJob);


            // Filled from zones in either branch below and read only by the distance section.
            // Receive zones feed the dest pair and shipping zones feed the source pair. They stay
            // null when no zone of that type is found.
            String destLocation = null;
            String destLocationPoint = null;
            String sourceLocation = null;
            String sourceLocationPoint = null;

            // PacJobZone (zone type 0 = receive, 1 = shipping)
            if (pacJob.isMultiDest()){
                viewHolder.pacjobIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_markers_2_dark_gray));
                viewHolder.locationContainerForOneDest.setVisibility(View.GONE);
                viewHolder.locationContainerForMultiDest.setVisibility(View.VISIBLE);
                LocationAdapter locationAdapter = new LocationAdapter(activity, pacJob);
                locationAdapter.setOnPacJobDataChangedListener(new OnPacJobDataChanged());
                viewHolder.pacJobLocationList.setAdapter(locationAdapter);

                // For the distance text, the point and name come from the zone that
                // DataUtils.findNextUnSignaturedZone returns for each type. When it returns
                // nothing, the values stay null.
                PacJobZone fromZone = DataUtils.findNextUnSignaturedZone(pacJob.getPacjobZone(), PacJobZone.ZONE_TYPE_RECEIVE);
                if (BeanUtils.isNotEmpty(fromZone)){
                    destLocationPoint = fromZone.getZonePoint();
                    destLocation = fromZone.getZoneName();
                }
                PacJobZone toZone = DataUtils.findNextUnSignaturedZone(pacJob.getPacjobZone(), PacJobZone.ZONE_TYPE_SHIPPING);
                if (BeanUtils.isNotEmpty(toZone)){
                   sourceLocationPoint = toZone.getZonePoint();
                    sourceLocation = toZone.getZoneName();
                }
            }else {
                // A single-destination job shows the fixed receive and shipping rows and hides the
                // nested list. The nested list's adapter is not cleared in this branch.
                viewHolder.pacjobIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_marker_dark_gray));
                viewHolder.locationContainerForOneDest.setVisibility(View.VISIBLE);
                viewHolder.locationContainerForMultiDest.setVisibility(View.GONE);

                // A job may lack a receive or a shipping zone, so both rows start as a dash with no
                // menu or remark; the zones below fill their own row.
                viewHolder.pacjobLocationReceive.setText(dashSign);
                viewHolder.pacjobTimeReceive.setText(dashSign);
                viewHolder.btnMenuPacJobLocationReceive.setOnClickListener(null);
                viewHolder.locationReceiveDriverRemarkContainer.setVisibility(View.GONE);
                viewHolder.pacjobLocationShipping.setText(dashSign);
                viewHolder.pacjobTimeShipping.setText(dashSign);
                viewHolder.btnMenuPacJobLocationShipping.setOnClickListener(null);
                viewHolder.locationShippingDriverRemarkContainer.setVisibility(View.GONE);

                // Each zone overwrites the row of its own type, so with two receive zones the
                // second one's name, time, point and menu are what remain. A zone of any other
                // type changes no row.
                if (BeanUtils.isNotEmpty(pacJob.getPacjobZone())){
                    for (PacJobZone pacJobZone : pacJob.getPacjobZone()) {
                        if (BeanUtils.isNotEmpty(pacJobZone)){
                            if (pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_RECEIVE){
                                // receive location
                                String locationName = BeanUtils.isNotEmpty(pacJobZone.getZoneName())? pacJobZone.getZoneName() : dashSign;
                                viewHolder.pacjobLocationReceive.setText(locationName);
                                // Uses the pattern day/month/year with a 24-hour clock and
                                // minutes. An empty zone date shows the dash.
                                String receiveTime = BeanUtils.isNotEmpty(pacJobZone.getZoneDate())? DateUtils.formatDate(pacJobZone.getZoneDate(), "dd/MM/yyyy HH:mm") : dashSign;
                                viewHolder.pacjobTimeReceive.setText(receiveTime);
                                // Kept for the WAIT_RECEIVE distance calculation below.
                                destLocationPoint = pacJobZone.getZonePoint();

                                // menu
                                OnClickPacJobZoneMenu onClickPacJobZoneMenuReceive = new OnClickPacJobZoneMenu(pacJob, pacJobZone, new OnPacJobDataChanged());
                                viewHolder.btnMenuPacJobLocationReceive.setOnClickListener(onClickPacJobZoneMenuReceive);

                                // remark from driver
                                if (!TextUtils.isEmpty(pacJobZone.getZoneDriverRemark())){
                                    viewHolder.pacjobLocationReceiveDriverRemark.setText(pacJobZone.getZoneDriverRemark());
                                    viewHolder.locationReceiveDriverRemarkContainer.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.pacjobLocationReceiveDriverRemark.setText(null);
                                    viewHolder.locationReceiveDriverRemarkContainer.setVisibility(View.GONE);
                                }

                            } else if (pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING){
                                // shipping location
                                String locationName = BeanUtils.isNotEmpty(pacJobZone.getZoneName())? pacJobZone.getZoneName() : dashSign;
                                viewHolder.pacjobLocationShipping.setText(locationName);
                                String shippingTime = BeanUtils.isNotEmpty(pacJobZone.getZoneDate())? DateUtils.formatDate(pacJobZone.getZoneDate(), "dd/MM/yyyy HH:mm") : dashSign;
                                viewHolder.pacjobTimeShipping.setText(shippingTime);
                                // Kept for the WAIT_SHIPPING distance calculation below.
                                sourceLocationPoint = pacJobZone.getZonePoint();

                                // menu
                                OnClickPacJobZoneMenu onClickPacJobZoneMenuShipping = new OnClickPacJobZoneMenu(pacJob, pacJobZone, new OnPacJobDataChanged());
                                viewHolder.btnMenuPacJobLocationShipping.setOnClickListener(onClickPacJobZoneMenuShipping);

                                // remark from driver
                                if (!TextUtils.isEmpty(pacJobZone.getZoneDriverRemark())){
                                    viewHolder.pacjobLocationShippingDriverRemark.setText(pacJobZone.getZoneDriverRemark());
                                    viewHolder.locationShippingDriverRemarkContainer.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.pacjobLocationShippingDriverRemark.setText(null);
                                    viewHolder.locationShippingDriverRemarkContainer.setVisibility(View.GONE);
                                }
                            }
                        }

                        // These two reads run on every pass of the zone loop, after that zone has
                        // been bound. So destLocation and sourceLocation end up as whatever the
                        // receive and shipping views show once the last zone is handled. If the
                        // job has no zone of a given type, that view shows the dash.
                        destLocation = viewHolder.pacjobLocationReceive.getText().toString();
                        sourceLocation = viewHolder.pacjobLocationShipping.getText().toString();

                    }
                }
            }

            // driver earning
            if (!userManager.isShipping()) {
                viewHolder.driverDataContainer.setVisibility(View.VISIBLE);

                // A job with no estimate shows "0.0". A value of 150.0 shows as "150.0" followed by
                // the baht title.
                String driverEarningEstimated = Double.toString(pacJob.getDriverEarningsEstimate())
                        + " "
                        + activity.getString(R.string.title_baht);
                viewHolder.pacjobDriverEarningEstimated.setText(driverEarningEstimated);
            } else {
                viewHolder.driverDataContainer.setVisibility(View.GONE);
            }


            // The vehicle, driver and distance block is hidden only for a non-shipping user who is
            // also a pac job user. Shipping users, and non-shipping users who are not pac job
            // users, both see it.
            if (!userManager.isShipping() && userManager.isPacJobUser()) {
                // hide this container if login by driver dispatch
                viewHolder.shippingInfoContainer.setVisibility(View.GONE);
            } else {
                // vehicle
                String vehicle = BeanUtils.isNotEmpty(pacJob.getObjectName())? pacJob.getObjectName() : dashSign;
                viewHolder.pacjobVehicle.setText(vehicle);
                // driver
                String driver = BeanUtils.isNotEmpty(pacJob.getObjectDriverName())? pacJob.getObjectDriverName() : dashSign;
                viewHolder.pacjobDriver.setText(driver);

                // distance remain to destination
                // Only [WAIT_SHIPPING, WAIT_RECEIVE] : check by current status
                viewHolder.shippingInfoContainer.setVisibility(View.VISIBLE);
                // The distance line appears only in the two waiting statuses. WAIT_RECEIVE
                // measures from the vehicle's last position to the receive zone point.
                // WAIT_SHIPPING measures to the shipping zone point. Every other status hides the
                // container.
                if (pacJobStatus == PacJobStatusCode.WAIT_RECEIVE || pacJobStatus == PacJobStatusCode.WAIT_SHIPPING) {
                    // calculate distance remain to receive location or shipping location
                    viewHolder.driverDistanceRemainContainer.setVisibility(View.VISIBLE);
                    String distanceRemain;
                    String distanceRemainTo;
                    if (pacJobStatus == PacJobStatusCode.WAIT_RECEIVE) {
                        // DataUtils.calculateDistanceBetweenPoint gets the vehicle position and
                        // target point as strings. The target point may be null when no receive
                        // zone was found above.
                        distanceRemain = DataUtils.calculateDistanceBetweenPoint(activity, pacJob.getObjectLastPosition(), destLocationPoint);
                        distanceRemainTo = activity.getString(R.string.location_receive) + " " + destLocation;
                    } else {
                        distanceRemain = DataUtils.calculateDistanceBetweenPoint(activity, pacJob.getObjectLastPosition(), sourceLocationPoint);
                        distanceRemainTo = activity.getString(R.string.location_shipping) + " " + sourceLocation;
                    }

                    // Failure is detected by comparing the returned text with the localized
                    // cannot-find-address string. In that case only that message is shown, and the
                    // map button is hidden with its listener removed, so a tap cannot open the map
                    // without a usable position.
                    if (distanceRemain.equals(activity.getString(R.string.error_cannot_find_address))) {
                        viewHolder.pacjobDriverDistanceRemain.setText(distanceRemain);
                        viewHolder.btnPacJobGoToVehicleLocation.setOnClickListener(null);
                        viewHolder.btnPacJobGoToVehicleLocation.setVisibility(View.GONE);
                    } else {
                        // add last update of car
                        String strLastUpdate = "";
                        try {
                            if (BeanUtils.isNotNull(pacJob.getObjectLastTime())){
                                // The suffix starts on a new line and includes seconds, unlike the
                                // zone times. It reads as a newline, then an opening bracket, the
                                // last-update title, the formatted time and a closing bracket.
                                strLastUpdate = "\n(" + activity.getString(R.string.title_last_update) + " " + DateUtils.formatDate(pacJob.getObjectLastTime(), "dd/MM/yyyy HH:mm:ss") + ") ";
                            }

                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // The final text is the distance, the "to" title, the location title with
                        // its zone name, and the optional suffix, each joined by a single space. A
                        // null zone name is written as the word null by string concatenation.
                        viewHolder.pacjobDriverDistanceRemain.setText(distanceRemain + " " + activity.getString(R.string.title_to) + " " + distanceRemainTo + strLastUpdate);
                        // Captures the vehicle position at bind time. The map opens at that
                        // position even if the job's position changes before the tap, until the
                        // row is rebound.
                        OnClickGotoVehicleLocation onClickGotoVehicleLocation = new OnClickGotoVehicleLocation(pacJob.getObjectLastPosition());
                        viewHolder.btnPacJobGoToVehicleLocation.setOnClickListener(onClickGotoVehicleLocation);
                        viewHolder.btnPacJobGoToVehicleLocation.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.driverDistanceRemainContainer.setVisibility(View.GONE);
                }
            }

            // customer
            if (BeanUtils.isNotEmpty(pacJob.getPacjobCustomer())){
                PacJobCustomer customer = pacJob.getPacjobCustomer();
                StringBuilder stringBuilder = new StringBuilder();
                if (BeanUtils.isNotEmpty(customer.getCustomerFirstName())){
                    stringBuilder.append(customer.getCustomerFirstName());
                }
                if (BeanUtils.isNotEmpty(customer.getCustomerLastName())){
                    if (stringBuilder.length() > 0){
                        stringBuilder.append(" ");
                    }
                    stringBuilder.append(customer.getCustomerLastName());
                }
                viewHolder.pacjobCustomer.setText(stringBuilder.length() > 0 ? stringBuilder.toString() : dashSign);
            } else {
                viewHolder.pacjobCustomer.setText(dashSign);
            }

            // customer address
            String customerAddress = BeanUtils.isNotEmpty(pacJob.getCustomerSendDocs())? pacJob.getCustomerSendDocs() : dashSign;
            viewHolder.pacjobCustomerAddress.setText(customerAddress);

            // contact name
            String contactName = BeanUtils.isNotEmpty(pacJob.getContactName())? pacJob.getContactName() : dashSign;
            viewHolder.pacjobContract.setText(contactName);

            // tel : pacJob.getContactTel()
            if (!TextUtils.isEmpty(pacJob.getContactTel())) {
                String strTel = !TextUtils.isEmpty(pacJob.getContactTel()) ? pacJob.getContactTel() : "-";
                SpannableString tel = new SpannableString(strTel);
                tel.setSpan(new UnderlineSpan(), 0, tel.length(), 0);
                viewHolder.pacjobTel.setText(tel);

                OnClickTel onClickTel = new OnClickTel(pacJob);
                viewHolder.pacjobTel.setOnClickListener(onClickTel);
            } else {
                viewHolder.pacjobTel.setText(dashSign);
                viewHolder.pacjobTel.setOnClickListener(null);
            }

            // create activity button manager
            PacJobButtonManager pacJobButtonManager = new PacJobButtonManager(activity, pacJob);
            pacJobButtonManager.setBtnAction(viewHolder.btnPacjobActivity);
            pacJobButtonManager.setBtnCheckIn(viewHolder.btnPacJobCheckIn);
            pacJobButtonManager.setBtnDetail(viewHolder.btnPacJobDetail);
            pacJobButtonManager.setOnUploadSignatureSuccess(new OnUploadSignatureSuccessAdapter());
            pacJobButtonManager.setOnCheckedInSuccess(new OnCheckedInSuccess());

            // grouping for status == multi shipping
            if (null != viewHolder.breakPointContainer){
                if (pacJobStatus == PacJobStatusCode.WAIT_SHIPPING){
                    // Only the first entry of the job's direction list is searched for the nearest
                    // breakpoint not yet checked in. Other entries are ignored.
                    if (BeanUtils.isNotEmpty(pacJob.getPacjobDirection()) && BeanUtils.isNotEmpty(pacJob.getPacjobDirection().get(0))){
                        PacJobDirectionList nearestBreakPoint = DataUtils.findNearestUnCheckInBreakPoint(pacJob.getPacjobDirection().get(0).getDirectionList());
                        if (BeanUtils.isNotNull(nearestBreakPoint)){
                            // Passes the breakpoint to the button manager before manipulate()
                            // runs, so check-in can target it. In other statuses no breakpoint is
                            // set on the fresh manager.
                            pacJobButtonManager.setBreakpointToCheckIn(nearestBreakPoint);

                            // display Breakpoint section
                            String strBreakPoint = !TextUtils.isEmpty(nearestBreakPoint.getDirectionAddress()) ? nearestBreakPoint.getDirectionAddress() : nearestBreakPoint.getDirectionLatLng();
                            SpannableString nextBreakPoint = new SpannableString(strBreakPoint);
                            nextBreakPoint.setSpan(new UnderlineSpan(), 0, nextBreakPoint.length(), 0);
                            viewHolder.pacjobNextBreakPoint.setText(nextBreakPoint);

                            OnClickNextBreakPointListener onClickNextBreakPointListener = new OnClickNextBreakPointListener(nearestBreakPoint);
                            viewHolder.pacjobNextBreakPoint.setOnClickListener(onClickNextBreakPointListener);

                            viewHolder.breakPointContainer.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.breakPointContainer.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.breakPointContainer.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.breakPointContainer.setVisibility(View.GONE);
                }
            }

            // Runs last, after every setter and the optional breakpoint, so the manager works with
            // the full set of buttons, callbacks and breakpoint for this row.
            pacJobButtonManager.manipulate();
        }
    }

    /**
     * Reads from the same list passed to setItems. An index outside 0..size-1 throws
     * IndexOutOfBoundsException from List.get.
     */
    public PacJob getItem(int position) {
        return pacJobList.get(position);
    }

    /**
     * Finds the first entry whose pacId equals the updated job's and copies a fixed set of fields
     * into that existing object instead of replacing it. Fields not copied, such as names,
     * customer and contact data, keep their old values. With an empty list, or no matching id,
     * nothing changes and no refresh happens. A null argument throws NullPointerException once the
     * list has an entry.
     */
    public void updatePacJob(PacJob updatedPacJob) {
        // for adapter -> update PacJob model if pacJob is updated
        if (BeanUtils.isNotEmpty(pacJobList) && pacJobList.size() > 0){
            for (int i=0; i < pacJobList.size(); i++) {
                if (pacJobList.get(i).getPacId() == updatedPacJob.getPacId()) {
                    // update signature dates to adapter
                    pacJobList.get(i).setSignatureDriverDate(updatedPacJob.getSignatureDriverDate());
                    pacJobList.get(i).setSignatureSenderDate(updatedPacJob.getSignatureSenderDate());
                    pacJobList.get(i).setSignatureReceiverDate(updatedPacJob.getSignatureReceiverDate());
                    // Direction, attachment and zone lists are assigned as the same list objects
                    // the updated job holds.
                    pacJobList.get(i).setPacjobDirection(updatedPacJob.getPacjobDirection());
                    pacJobList.get(i).setPacjobAttach(updatedPacJob.getPacjobAttach());
                    pacJobList.get(i).setPacjobZone(updatedPacJob.getPacjobZone());

                    // internal status : CHECKIN, CHECKOUT, etc ...
                    pacJobList.get(i).setStatus(updatedPacJob.getStatus());
                    pacJobList.get(i).setCheckoutLog(updatedPacJob.getCheckoutLog());
                    pacJobList.get(i).setMileageCheckOut(updatedPacJob.getMileageCheckOut());

                    // Shipping Info
                    pacJobList.get(i).setPacjobOptionValueList(updatedPacJob.getPacjobOptionValueList());

                    // Oil Ticket
                    pacJobList.get(i).setPacjobOilTicketList(updatedPacJob.getPacjobOilTicketList());

                    // Rebinds every row instead of just the changed one. The return stops the
                    // search after the first match, so a duplicate pacId further down is never
                    // updated.
                    notifyDataSetChanged();
                    return;
            }
            }
        }
    }


    /**
     * Uses the position itself as the id, so ids follow list order: after an insert or removal, an
     * item's id changes.
     */
    @Override
    public long getItemById(int pos) {
        return pos;
    }

    /**
     * Looks up every child view once when the holder is created. The constructor also tints the
     * icons and gives the nested list its layout manager, so each bind only swaps text, listeners
     * and adapters.
     */
    class PacJobListViewHolder extends RecyclerView.ViewHolder {
        View parentView;

        // PacJob name
        TextView pacjobTransportOrderNo;
        TextView pacjobShipmentNo;
        TextView pacjobWorkName;
        TextView pacjobWorkTypeName;
        TextView pacjobStatus;

        // receive/shipping location and time
        TextView pacjobLocationReceive;
        TextView pacjobLocationShipping;
        TextView pacjobLocationReceiveDriverRemark;
        TextView pacjobLocationShippingDriverRemark;
        TextView pacjobTimeReceive;
        TextView pacjobTimeShipping;

        // customer
        TextView pacjobCustomer;
        TextView pacjobCustomerAddress;
        TextView pacjobContract;
        TextView pacjobTel;

        // driver-earning
        TextView pacjobDriverEarningEstimated;

        // next break point
        TextView pacjobNextBreakPoint;

        // vehicle
        TextView pacjobVehicle;
        TextView pacjobDriver;
        TextView pacjobDriverDistanceRemain;

        // button
        Button btnPacjobActivity;
        Button btnPacJobDetail;
        Button btnPacJobCheckIn;
        ImageButton btnPacJobGoToVehicleLocation;

        // container
        LinearLayout driverDataContainer;
        LinearLayout breakPointContainer;
        LinearLayout shippingInfoContainer; // vehicle, driver, distance remain container
        LinearLayout driverDistanceRemainContainer; // vehicle, driver, distance remain container

        LinearLayout locationContainerForOneDest;
        LinearLayout locationContainerForMultiDest;
        LinearLayout locationReceiveDriverRemarkContainer;
        LinearLayout locationShippingDriverRemarkContainer;
        RecyclerView pacJobLocationList;

        // pacjobIcon + thumbnail menu
        ImageView pacjobIcon;
        ImageButton btnMenuPacJobLocationReceive;
        ImageButton btnMenuPacJobLocationShipping;

        public PacJobListViewHolder(View view) {
            super(view);
            parentView = view;

            // PacJob name
            pacjobTransportOrderNo = view.findViewById(R.id.pacjobTransportOrderNo);
            pacjobShipmentNo = view.findViewById(R.id.pacjobShipmentNo);
            pacjobWorkName = view.findViewById(R.id.pacjobWorkName);
            pacjobWorkTypeName = view.findViewById(R.id.pacjobWorkTypeName);
            pacjobStatus = view.findViewById(R.id.titlePacJobStatus);

            pacjobLocationReceive = view.findViewById(R.id.pacjobLocationReceive);
            pacjobLocationShipping = view.findViewById(R.id.pacjobLocationShipping);
            pacjobLocationReceiveDriverRemark = view.findViewById(R.id.pacjobLocationReceiveDriverRemark);
            pacjobLocationShippingDriverRemark = view.findViewById(R.id.pacjobLocationShippingDriverRemark);
            pacjobTimeReceive = view.findViewById(R.id.pacjobTimeReceive);
            pacjobTimeShipping = view.findViewById(R.id.pacjobTimeShipping);

            pacjobCustomer = view.findViewById(R.id.pacjobCustomer);
            pacjobCustomerAddress = view.findViewById(R.id.pacjobCustomerAddress);
            pacjobContract = view.findViewById(R.id.pacjobContract);
            pacjobTel = view.findViewById(R.id.pacjobTel);

            pacjobDriverEarningEstimated = view.findViewById(R.id.pacjobDriverEarningEstimated);

            // next break point
            pacjobNextBreakPoint = view.findViewById(R.id.pacjobNextBreakPoint);

            pacjobVehicle = view.findViewById(R.id.pacjobVehicle);
            pacjobDriver = view.findViewById(R.id.pacjobDriver);
            pacjobDriverDistanceRemain = view.findViewById(R.id.pacjobDriverDistanceRemain);

            btnPacjobActivity = view.findViewById(R.id.btnPacjobActivity);
            btnPacJobDetail = view.findViewById(R.id.btnPacJobDetail);
            btnPacJobCheckIn = view.findViewById(R.id.btnPacJobCheckIn);
            btnPacJobGoToVehicleLocation = view.findViewById(R.id.btnPacJobGoToVehicleLocation);

            driverDataContainer = view.findViewById(R.id.driverDataContainer);
            breakPointContainer = view.findViewById(R.id.breakpointContainer);

            shippingInfoContainer = view.findViewById(R.id.shippingInfoContainer);
            driverDistanceRemainContainer = view.findViewById(R.id.driverDistanceRemainContainer);

            locationContainerForOneDest = view.findViewById(R.id.locationContainerForOneDest);
            locationContainerForMultiDest = view.findViewById(R.id.locationContainerForMultiDest);
            locationReceiveDriverRemarkContainer = view.findViewById(R.id.locationReceiveDriverRemarkContainer);
            locationShippingDriverRemarkContainer = view.findViewById(R.id.locationShippingDriverRemarkContainer);
            pacJobLocationList = view.findViewById(R.id.pacJobLocationList);
            pacjobIcon = view.findViewById(R.id.pacjobIcon);
            btnMenuPacJobLocationReceive = view.findViewById(R.id.btnMenuPacJobLocationReceive);
            btnMenuPacJobLocationShipping = view.findViewById(R.id.btnMenuPacJobLocationShipping);

            // SRC_IN keeps the icon's shape from its alpha and paints it with the primary colour.
            // The three button drawables are tinted through
            // DataUtils.applyDrawableToThemeColorPrimary.
            pacjobIcon.setColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            DataUtils.applyDrawableToThemeColorPrimary(activity, btnMenuPacJobLocationReceive.getDrawable());
            DataUtils.applyDrawableToThemeColorPrimary(activity, btnMenuPacJobLocationShipping.getDrawable());
            DataUtils.applyDrawableToThemeColorPrimary(activity, btnPacJobGoToVehicleLocation.getDrawable());

            // The nested location list is laid out vertically. The layout manager is set once
            // here, while the adapter is replaced on each multi-destination bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            pacJobLocationList.setLayoutManager(layoutManager);
        }
    }

    /**
     * Holds the job, not the number. The number is read again when the dialog is built and again
     * when the user confirms.
     */
    class OnClickTel extends OnOneClickListener {
        PacJob pacJob;

        public OnClickTel(PacJob pacJob) {
            this.pacJob = pacJob;
        }

        @Override
        public void onOneClick(View v) {
            if (BeanUtils.isNotEmpty(pacJob)) {
                if (BeanUtils.isNotEmpty(pacJob.getContactTel())) {
                    // The number is inserted as the only argument of the localized confirm-call
                    // format string.
                    String confirmMsg = String.format(activity.getString(R.string.confirm_phone_call), pacJob.getContactTel());
                    DialogUtils.showConfirmDialog(activity, confirmMsg,
                            new DialogUtils.OnOneClickListener() {
                                @Override
                                public void onOneClick(DialogInterface dialog, int which) {
                                    // Builds a tel: URI and starts an ACTION_VIEW intent with it
                                    // only after the user chooses confirm. Cancel just dismisses
                                    // the dialog.
                                    String uri = "tel:" + pacJob.getContactTel();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(uri));
                                    activity.startActivity(intent);
                                }
                            },
                            new DialogUtils.OnOneClickListener() {
                                @Override
                                public void onOneClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            activity.getString(R.string.confirm),
                            activity.getString(R.string.cancel)
                    );
                }
            }
        }
    }

    /**
     * The location is the vehicle's last position string captured when the row was bound.
     */
    class OnClickGotoVehicleLocation extends OnOneClickListener {
        String location;

        public OnClickGotoVehicleLocation(String location) {
            this.location = location;
        }

        @Override
        public void onOneClick(View v) {
            // open google map application
            GoogleMapManager.launchGoogleMapAppWithLocation(activity, location);
        }
    }

    /**
     * Stores the job, the zone and the change listener at bind time. A new PacJobZoneMenuManager
     * is built on each tap, so no menu state carries over between taps.
     */
    class OnClickPacJobZoneMenu extends OnOneClickListener {
        private PacJob pacJob;
        private PacJobZone pacJobZone;
        private OnPacJobDataChangedListener onPacJobDataChangedListener;

        public OnClickPacJobZoneMenu(PacJob pacJob, PacJobZone pacJobZone, OnPacJobDataChangedListener onPacJobDataChangedListener) {
            this.pacJob = pacJob;
            this.pacJobZone = pacJobZone;
            this.onPacJobDataChangedListener = onPacJobDataChangedListener;
        }

        @Override
        public void onOneClick(View v) {
            PacJobZoneMenuManager pacJobZoneMenuManager = new PacJobZoneMenuManager(activity, pacJob, pacJobZone);
            // The listener is set before the menu is shown, so any change the menu reports reaches
            // updatePacJob through OnPacJobDataChanged.
            pacJobZoneMenuManager.setOnPacJobDataChangedListener(onPacJobDataChangedListener);
            pacJobZoneMenuManager.showMenuList();
        }
    }

    /**
     * Asks before opening directions to the breakpoint stored at bind time.
     */
    class OnClickNextBreakPointListener extends OnOneClickListener {
        private PacJobDirectionList nextBreakPoint;

        public OnClickNextBreakPointListener(PacJobDirectionList nextBreakPoint) {
            this.nextBreakPoint = nextBreakPoint;
        }

        @Override
        public void onOneClick(View v) {
            // When BaseActivity.getLocationTracker() returns null, or no breakpoint is stored, the
            // tap does nothing and no dialog appears.
            LocationTracker locationTracker = BaseActivity.getLocationTracker();

            if (BeanUtils.isNotNull(locationTracker) && BeanUtils.isNotNull(nextBreakPoint)){
                // The current position is read when the user taps, before the dialog opens.
                // Directions start from that position even if the device moves before the user
                // confirms.
                final String lastLocation = locationTracker.getLocation();
                // The destination is always the breakpoint's lat/lng string, even when the row
                // shows its address.
                final String dest = nextBreakPoint.getDirectionLatLng();

                // dialog message
                //Do you want to open any navigator and direct you to the breakpoint destination till you click checkin?
                // Yes -> open google map and direction to nextBreakPoint
                // NO  -> close this dialog
                DialogUtils.showConfirmDialog(activity,
                        activity.getString(R.string.confirm_get_breakpoint_direction),
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                // open google map with direction
                                GoogleMapManager.launchGoogleMapAppWithDirection(activity, lastLocation, dest);
                            }
                        },
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        activity.getString(R.string.yes),
                        activity.getString(R.string.no)
                );
            }
        }
    }

    /**
     * Receives the button manager's check-in callback and merges the returned job, so the row is
     * drawn again with its new status.
     */
    class OnCheckedInSuccess implements PacJobButtonManager.OnCheckedInSuccess {
        @Override
        public void checkedIn(PacJob pacJob) {
            updatePacJob(pacJob);
        }
    }
}
