/*
 * Lists the zones of a job in a RecyclerView, taking the zone list straight from the job given to
 * the constructor. Each bind fills the zone's order, a receive/send/other type badge, name,
 * formatted date, an optional driver remark and a status icon chosen by whether the zone has a
 * signature date, then attaches a click listener. A click builds a PacJobZoneMenuManager for the
 * job and that zone, hands it the listener stored by setOnPacJobDataChangedListener and shows its
 * menu. Because the listener is read at click time, it can be set after the adapter is created and
 * still reach later clicks.
 */
package dev.ralvilin.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.listeners.OnPacJobDataChangedListener;
import dev.ralvilin.manager.PacJobZoneMenuManager;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    /**
     * Read only when a row is clicked, then forwarded to that click's menu manager.
     */
    private OnPacJobDataChangedListener onPacJobDataChangedListener;
    private AppCompatActivity activity;
    private List<PacJobZone> pacJobZoneList = new ArrayList<PacJobZone>();
    private PacJob pacJob;
    private PacJobStatusCode pacJobStatusCode;

    public LocationAdapter(AppCompatActivity activity, PacJob pacJob) {
        this.activity = activity;
        this.pacJob = pacJob;
        // Holds the job's own zone list by reference, so a null list makes getItemCount throw.
        this.pacJobZoneList = pacJob.getPacjobZone();

        this.pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
    }

    @Override
    public int getItemCount() {
        return pacJobZoneList.size();
    }

    public PacJobZone getItem(int position) {
        return pacJobZoneList.get(position);
    }

    @Override
    public LocationAdapter.LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.adapter_location_list, parent, false);

        return new LocationAdapter.LocationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, final int position) {

        PacJobZone pacJobZone = pacJobZoneList.get(position);

        // Shows the zone's stored list order, not the row position.
        holder.locationOrder.setText(Integer.toString(pacJobZone.getZoneListOrder()));


        // Every branch sets text, background and text colour, because holders are reused and a
        // branch that skipped one would leave the previous zone's styling on the row.
        switch (pacJobZone.getZoneType()) {
            case PacJobZone.ZONE_TYPE_RECEIVE:
                holder.locationType.setText(this.activity.getString(R.string.title_receive));
                holder.locationType.setBackgroundColor(this.activity.getResources().getColor(R.color.pacjob_status_wait_receive));
                holder.locationType.setTextColor(this.activity.getResources().getColor(android.R.color.white));
                break;

            case PacJobZone.ZONE_TYPE_SHIPPING:
                holder.locationType.setText(this.activity.getString(R.string.title_send));
                holder.locationType.setBackgroundColor(this.activity.getResources().getColor(R.color.pacjob_status_wait_shipping));
                holder.locationType.setTextColor(this.activity.getResources().getColor(android.R.color.black));
                break;

            default:
                holder.locationType.setText("-");
                holder.locationType.setBackgroundColor(this.activity.getResources().getColor(android.R.color.white));
                holder.locationType.setTextColor(this.activity.getResources().getColor(android.R.color.black));
                break;
        }


        // An empty name shows "-" so a recycled row never keeps an old name.
        if (BeanUtils.isNotEmpty(pacJobZone.getZoneName())) {
            holder.locationName.setText(pacJobZone.getZoneName());
        }
        else {
            holder.locationName.setText("-");
        }



        if (BeanUtils.isNotEmpty(pacJobZone.getZoneDate())) {
            // Formats with day/month/year and 24-hour time; a missing date shows "-".
            holder.locationDate.setText(DateUtils.formatDate(pacJobZone.getZoneDate(), "dd/MM/yyyy HH:mm"));
        }
        else {
            holder.locationDate.setText("-");
        }


        //driver remark
        if (!TextUtils.isEmpty(pacJobZone.getZoneDriverRemark())) {
            holder.locationDriverRemark.setText(pacJobZone.getZoneDriverRemark());
            holder.locationDriverRemarkContainer.setVisibility(View.VISIBLE);
        }
        else {
            // Cleared as well as hidden so a recycled row carries no earlier remark.
            holder.locationDriverRemark.setText(null);

            //hide driver remark container if value is empty.
            holder.locationDriverRemarkContainer.setVisibility(View.GONE);

        }


        // A zone counts as done once it has a signature date: green check, otherwise the gray
        // clock.
        if (BeanUtils.isNotEmpty(pacJobZone.getZoneSignatureDate())) {
            holder.locationIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_action_circle_check_green));
        }
        else {
            holder.locationIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_action_clock_gray));
        }

        //add on click listener
        holder.parentView.setOnClickListener(new OnClickLocationRow(this.activity, pacJobZone));

    }

    public void setOnPacJobDataChangedListener(OnPacJobDataChangedListener onPacJobDataChangedListener) {
        this.onPacJobDataChangedListener = onPacJobDataChangedListener;
    }


    /*==============================================================================================
    | inner class
    ==============================================================================================*/

    /*----------------------------------------------------------------------------------------------
    | inner class : OnClickLocationRow
    \*--------------------------------------------------------------------------------------------*/
    class OnClickLocationRow extends OnOneClickListener {

        private AppCompatActivity activity;
        private PacJobZone pacJobZone;

        //constructor.
        public OnClickLocationRow(AppCompatActivity activity, PacJobZone pacJobZone) {
            this.pacJobZone = pacJobZone;
            this.activity = activity;
        }

        @Override
        public void onOneClick(View v) {

            // pacJob is the adapter's job; a new manager is built on every click with the zone
            // this row was bound with.
            PacJobZoneMenuManager pacJobZoneMenuManager = new PacJobZoneMenuManager(this.activity, pacJob, this.pacJobZone);

            // Takes the adapter's listener as it is at click time, possibly null if it was never
            // set.
            pacJobZoneMenuManager.setOnPacJobDataChangedListener(onPacJobDataChangedListener);

            pacJobZoneMenuManager.showMenuList();
        }
    }


    class LocationViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        TextView locationOrder, locationType, locationName, locationDriverRemark, locationDate;
        ImageView locationIcon;
        LinearLayout locationDriverRemarkContainer;

        public LocationViewHolder(View parentView) {
            super(parentView);
            // Makes the row accept clicks for OnClickLocationRow.
            parentView.setClickable(true);
            this.parentView = parentView;
            this.locationOrder = parentView.findViewById(R.id.locationOrder);
            this.locationType = parentView.findViewById(R.id.locationType);
            this.locationName = parentView.findViewById(R.id.locationName);
            this.locationDriverRemark = parentView.findViewById(R.id.locationDriverRemark);
            this.locationDate = parentView.findViewById(R.id.locationDate);
            this.locationIcon = parentView.findViewById(R.id.locationIcon);
            this.locationDriverRemarkContainer = parentView.findViewById(R.id.locationDriverRemarkContainer);
        }
    }

}
