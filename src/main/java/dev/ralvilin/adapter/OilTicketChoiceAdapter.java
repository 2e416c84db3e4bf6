/*
 * Shows a numbered list of oil tickets for a choice dialog, one row per ticket, each reading as an
 * index, a bracketed name and a detail. The constructor keeps the caller's list when
 * BeanUtils.isNotEmpty accepts it, otherwise an empty list, and obtains a LayoutInflater. getView
 * then inflates a new row or reuses one, keeping its two text views in a ViewHolder stored as the
 * row's tag.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.model.PacJobOilTicket;
import dev.ralvilin.common.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

public class OilTicketChoiceAdapter extends BaseAdapter {

    private Activity activity;
    private List<PacJobOilTicket> pacJobOilTicketList;
    private LayoutInflater inflater = null;
    /**
     * Holder of the row most recently handled by getView; it is reassigned on every call, so its
     * value only means something within one getView.
     */
    private OilTicketChoiceAdapter.ViewHolder holder;

    public OilTicketChoiceAdapter(Activity activity, List<PacJobOilTicket> oilTicketList) {
        pacJobOilTicketList = new ArrayList<>();
        this.activity = activity;

        if (BeanUtils.isNotEmpty(oilTicketList)) {
            // The caller's list is kept by reference, so changes the caller makes to it show up
            // here after notifyDataSetChanged.
            pacJobOilTicketList = oilTicketList;
        }

        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return pacJobOilTicketList.size();
    }

    @Override
    public PacJobOilTicket getItem(int position) {
        if (BeanUtils.isNotEmpty(pacJobOilTicketList)) {
            return pacJobOilTicketList.get(position);
        } else  {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns the ticket's id as the row id, or -1 when the list or the entry at this position
        // fails BeanUtils.isNotEmpty.
        if (BeanUtils.isNotEmpty(pacJobOilTicketList) && BeanUtils.isNotEmpty(pacJobOilTicketList.get(position))) {
            return pacJobOilTicketList.get(position).getTicketId();
        } else {
            return -1;
        }
    }

    private class ViewHolder {
        TextView itemTextOrder;
        TextView itemText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_oil_ticket_choice_dialog, parent, false);

            holder = new OilTicketChoiceAdapter.ViewHolder();
            holder.itemText = convertView.findViewById(R.id.itemText);
            holder.itemTextOrder = convertView.findViewById(R.id.itemTextOrder);
            convertView.setTag(holder);
        } else {
            holder = (OilTicketChoiceAdapter.ViewHolder) convertView.getTag();
        }

        PacJobOilTicket pacJobOilTicket = pacJobOilTicketList.get(position);

        // Positions start at zero, so the first row reads "1.".
        holder.itemTextOrder.setText(position + 1 + ".");

        StringBuilder ticketName = new StringBuilder();
        ticketName.append("[");
        // The label falls back from ticket name to zone name to "-"; a ticket with no name, zone
        // "A" and detail "Diesel" shows "[A] : Diesel", and one with no detail ends in " : -".
        ticketName.append(!TextUtils.isEmpty(pacJobOilTicket.getTicketName()) ? pacJobOilTicket.getTicketName() : (!TextUtils.isEmpty(pacJobOilTicket.getTicketZoneName()) ? pacJobOilTicket.getTicketZoneName() : "-"));
        ticketName.append("]");
        ticketName.append(" : ");
        ticketName.append(!TextUtils.isEmpty(pacJobOilTicket.getTicketDetail()) ? pacJobOilTicket.getTicketDetail() : "-");

        holder.itemText.setText(ticketName.toString());

        return convertView;
    }

}
