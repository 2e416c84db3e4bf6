/*
 * Shows notifications in a RecyclerView; each bind sets an unread or read background, the title,
 * the detail and an icon chosen by notification type. Every row gets a click listener that reports
 * its position to the OnItemClickListener given to the constructor. The data list can be read or
 * swapped through the getter and setter, and count and binding always read the current list. The
 * setter does not notify the RecyclerView, so the caller has to trigger a refresh after swapping
 * lists.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.common.listeners.OnItemClickListener;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.data.NotificationData;
import dev.ralvilin.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationListViewHolder> {

    private Activity activity;
    private List<NotificationData> notificationDataList = new ArrayList<NotificationData>();
    private LayoutInflater inflater;
    private UserManager userManager;
    /**
     * Receives the clicked row's position; a null listener makes the first click throw.
     */
    private OnItemClickListener onClickListener;

    public NotificationListAdapter(Activity activity, List<NotificationData> notificationDataList, OnItemClickListener onClickListener) {
        this.activity = activity;
        this.notificationDataList = notificationDataList;
        this.onClickListener = onClickListener;

        this.userManager = UserManager.getInstance();


        if (this.inflater == null) {
            this.inflater = (LayoutInflater) this.activity.
                    getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

    }


    @Override
    public NotificationListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.adapter_notification, parent, false);

        return new NotificationListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotificationListViewHolder holder, final int position) {

        NotificationData data = getItem(position);
        // The listener keeps the position from bind time, so the reported index is the one the row
        // had when it was last bound.
        holder.card.setOnClickListener(new OnCardSelectedListener(position));

        // Only unread items (opened == 0) get the highlighted background; read items get the
        // row's plain white one.
        if(data.getIsOpened() == NotificationData.NOT_OPEN)
            holder.container.setBackground(activity.getResources().getDrawable(R.drawable.background_theme_light_line_bottom_theme));
        else
            holder.container.setBackgroundResource(android.R.color.white);

        holder.notificationTitle.setText(data.getTitle());
        holder.notificationBody.setText(data.getDetail());

        //set icon by type
        switch (data.getType()){
            case NotificationData.NOTIFICATION_TYPE_VEHICLE:
                holder.notificationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_car_dark_gray));
                break;

            case NotificationData.NOTIFICATION_TYPE_PACJOB:
                holder.notificationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_document_dark_gray));
                break;

            case NotificationData.NOTIFICATION_TYPE_REPORT:
                holder.notificationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_stick_graph_dark_gray));
                break;

            default:
                holder.notificationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_info_outline_dark_gray));
                break;
        }

    }

    public List<NotificationData> getNotificationDataList() {
        return notificationDataList;
    }

    /**
     * Replaces the reference only and calls no notify method.
     */
    public void setNotificationDataList(List<NotificationData> notificationDataList) {
        this.notificationDataList = notificationDataList;
    }

    public NotificationData getItem(int position) {
        return this.notificationDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return notificationDataList.size();
    }

    /*==============================================================================================
    | inner class
    ==============================================================================================*/

    class OnCardSelectedListener extends OnOneClickListener {

        /**
         * Position captured when the row was bound.
         */
        int pos ;

        public OnCardSelectedListener(int pos)
        {
            this.pos = pos ;
        }

        @Override
        public void onOneClick(View v) {
            // Passes just the position; the receiver looks up the item itself.
            onClickListener.onClick(pos);
        }
    }


    class NotificationListViewHolder extends RecyclerView.ViewHolder {
        View card;
        ImageView notificationIcon;
        TextView notificationTitle;
        TextView notificationBody;
        LinearLayout container;

        /**
         * card is the whole row and the click target, while container is the inner layout whose
         * background marks unread items.
         */
        public NotificationListViewHolder(View card) {
            super(card);
            this.card = card;
            notificationIcon = card.findViewById(R.id.notificationIcon);
            notificationTitle = card.findViewById(R.id.notificationTitle);
            notificationBody = card.findViewById(R.id.notificationBody);
            container = card.findViewById(R.id.container);
        }
    }

}
