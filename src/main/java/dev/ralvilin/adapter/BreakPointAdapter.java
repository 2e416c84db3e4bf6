/*
 * Shows a job's direction points in a RecyclerView, one numbered row each with an address, falling
 * back to lat/lng, and a check-in icon. onCreateViewHolder inflates the row layout and
 * onBindViewHolder fills it and attaches a new click listener tied to that row's item. A click
 * reads the current position from the location tracker kept by BaseActivity and, after a yes/no
 * confirmation dialog, passes origin and destination to GoogleMapManager to launch directions. The
 * constructor keeps the caller's list reference, so item count and binding read whatever that list
 * holds at the time.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.model.PacJobDirectionList;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.util.ArrayList;
import java.util.List;

public class BreakPointAdapter extends RecyclerView.Adapter<BreakPointAdapter.BreakpointViewHolder> {

    private Activity activity;
    /**
     * Replaced by the constructor's reference; a null argument makes getItemCount throw.
     */
    private List<PacJobDirectionList> pacJobDirectionLists = new ArrayList<PacJobDirectionList>();

    public BreakPointAdapter(Activity activity, List<PacJobDirectionList> pacJobDirectionLists) {
        this.activity = activity;
        this.pacJobDirectionLists = pacJobDirectionLists;
    }

    /*==============================================================================================
    | inner class
    ==============================================================================================*/

    /*----------------------------------------------------------------------------------------------
    | inner class : OnBreakpointClickListeners
    | Asks for confirmation, then opens Google Maps with a direction from the
    | current tracked location to the breakpoint.
    \*--------------------------------------------------------------------------------------------*/
    class OnBreakPointClickListeners extends OnOneClickListener {

        /**
         * The listener keeps its own activity and item so each row's click acts on the item it was
         * bound with.
         */
        private Activity activity;
        private PacJobDirectionList directionList;

        public OnBreakPointClickListeners(Activity activity, PacJobDirectionList directionList) {
            this.activity = activity;
            this.directionList = directionList;
        }

        @Override
        public void onOneClick(View v) {

            // If the tracker or the item is null the click does nothing, and no dialog appears.
            LocationTracker locationTracker = BaseActivity.getLocationTracker();
            if (BeanUtils.isNotNull(locationTracker) && BeanUtils.isNotNull(directionList)) {

                // Both ends are read when the row is clicked, before the dialog, so confirming
                // uses the position from click time; they are final so the dialog callback can
                // read them.
                final String lastLocation = locationTracker.getLocation();
                final String dest = directionList.getDirectionLatLng();

                DialogUtils.showConfirmDialog(
                        this.activity,
                        this.activity.getString(R.string.confirm_get_breakpoint_direction),
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {

                                // Here activity resolves to the listener's own field, the same one
                                // used to build the dialog.
                                GoogleMapManager.launchGoogleMapAppWithDirection(activity, lastLocation, dest);

                            }
                        },
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {

                                // Choosing no only closes the dialog; nothing is launched.
                                dialog.dismiss();

                            }
                        },
                        this.activity.getString(R.string.yes),
                        this.activity.getString(R.string.no)
                );
            }
        }


    }


    class BreakpointViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        TextView tvBreakpoint;
        ImageView iconCheckIn;

        public BreakpointViewHolder(View parentView) {
            super(parentView);
            // Makes the whole row accept clicks for the listener set in onBindViewHolder.
            parentView.setClickable(true);
            this.parentView = parentView;
            this.tvBreakpoint = parentView.findViewById(R.id.breakpoint);
            this.iconCheckIn = parentView.findViewById(R.id.iconCheckIn);
        }
    }

    @Override
    public BreakpointViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.adapter_breakpoint, viewGroup, false);

        return new BreakpointViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return pacJobDirectionLists.size();
    }

    public PacJobDirectionList getItem(int position) {
        return pacJobDirectionLists.get(position);
    }

    @Override
    public void onBindViewHolder(BreakpointViewHolder holder, final int position) {
        PacJobDirectionList item = getItem(position);

        StringBuilder breakpoint = new StringBuilder();
        // Numbering is one-based: position 0 with an empty address and lat/lng "13.7,100.5" shows
        // "1. 13.7,100.5".
        breakpoint.append(position + 1).
                append(". ").
                append(!TextUtils.isEmpty(item.getDirectionAddress()) ? item.getDirectionAddress() : item.getDirectionLatLng());


        holder.tvBreakpoint.setText(breakpoint.toString());

        // Only a check-in value of 1 sets the green check; any other value shows the gray clock.
        if (item.getDirectionCheckIn() == 1) {
            holder.iconCheckIn.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_action_circle_check_green));
        } else {
            holder.iconCheckIn.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_action_clock_gray));
        }

        //adding on click listener
        holder.parentView.setOnClickListener(new OnBreakPointClickListeners(this.activity, item));

    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever items are inserted or removed.
        return position;
    }

}
