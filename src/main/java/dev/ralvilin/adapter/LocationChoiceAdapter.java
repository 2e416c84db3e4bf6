/*
 * Feeds a zone picker list where each row shows "order.", the zone name or, when the name is
 * empty, its detail, plus a receive/send/other type badge. Rows are recycled through convertView,
 * with a ViewHolder stored in the view's tag so lookups happen only once per inflated row. A
 * constructor list that BeanUtils.isNotEmpty rejects leaves the adapter on its own empty list, so
 * it shows no rows.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.common.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * LocationChoiceAdapter
 */
public class LocationChoiceAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Kept as the list when the constructor's argument is rejected, so getCount returns 0 in that
     * case.
     */
    private List<PacJobZone> pacJobZoneList = new ArrayList<PacJobZone>();
    private LayoutInflater inflater;
    /**
     * Overwritten on every getView, so it only refers to the row being built in the current call.
     */
    private ViewHolder holder;

    public LocationChoiceAdapter(Activity activity, List<PacJobZone> pacJobZoneList) {
        this.activity = activity;
        if (BeanUtils.isNotEmpty(pacJobZoneList)) {
            this.pacJobZoneList = pacJobZoneList;
        }
        // The inflater comes once from the activity's system service and is reused by every
        // getView.
        if (inflater == null) {
            inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return this.pacJobZoneList.size();
    }

    @Override
    public PacJobZone getItem(int position) {
        return this.pacJobZoneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the zone id, not the position.
        return this.pacJobZoneList.get(position).getZoneId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a newly inflated row looks up its views; a recycled row takes the holder stored in
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_location_choice_dialog, parent, false);

            holder = new ViewHolder();
            holder.itemText = convertView.findViewById(R.id.itemText);
            holder.itemTextType = convertView.findViewById(R.id.itemTextType);
            holder.itemTextOrder = convertView.findViewById(R.id.itemTextOrder);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        PacJobZone pacJobZone = getItem(position);
        // An order of 3 shows as "3.".
        holder.itemTextOrder.setText(Integer.toString(pacJobZone.getZoneListOrder()) + ".");
        // Falls back to the zone detail when the name is empty.
        holder.itemText.setText(!TextUtils.isEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : pacJobZone.getZoneDetail());

        //set location type.
        switch (pacJobZone.getZoneType()) {
            case PacJobZone.ZONE_TYPE_RECEIVE:
                holder.itemTextType.setText(this.activity.getString(R.string.title_receive));
                holder.itemTextType.setBackgroundColor(this.activity.getResources().getColor(R.color.pacjob_status_wait_receive));
                holder.itemTextType.setTextColor(this.activity.getResources().getColor(android.R.color.white));
                break;

            case PacJobZone.ZONE_TYPE_SHIPPING:
                holder.itemTextType.setText(this.activity.getString(R.string.title_send));
                holder.itemTextType.setBackgroundColor(this.activity.getResources().getColor(R.color.pacjob_status_wait_shipping));
                holder.itemTextType.setTextColor(this.activity.getResources().getColor(android.R.color.black));
                break;

            default:
                holder.itemTextType.setText("-");
                holder.itemTextType.setBackgroundColor(this.activity.getResources().getColor(android.R.color.white));
                holder.itemTextType.setTextColor(this.activity.getResources().getColor(android.R.color.black));
                break;
        }

        return convertView;
    }

    /*----------------------------------------------------------------------------------------------
    | inner class : ViewHolder
    \*--------------------------------------------------------------------------------------------*/
    private class ViewHolder {
        TextView itemText, itemTextType, itemTextOrder;
    }

}
