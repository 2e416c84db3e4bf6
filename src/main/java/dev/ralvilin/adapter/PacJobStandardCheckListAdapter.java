/*
 * Lists the standards of one option within one zone as checkboxes and records each tick as an
 * option value of "1" or "0" in a value list shared with the caller. A standard's id, together
 * with the option's id and pac id and the zone's id, forms the key used both to read a row's
 * initial check state and to find the value to update. Both lists are held by reference, so new
 * and changed values reach the caller through its own list or through getPacJobStandardValueList.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.model.PacJobOption;
import dev.ralvilin.api.model.PacJobOptionValue;
import dev.ralvilin.api.model.PacJobStandard;
import dev.ralvilin.api.model.PacJobZone;

import java.util.ArrayList;
import java.util.List;

public class PacJobStandardCheckListAdapter extends RecyclerView.Adapter<PacJobStandardCheckListAdapter.StandardCheckListViewHolder> {

    private Activity activity;
    private PacJobZone pacJobZone;
    private PacJobOption pacJobOption;
    /**
     * One row per entry; the list passed to the constructor replaces this initial empty list.
     */
    private List<PacJobStandard> pacJobStandardList = new ArrayList<>();
    /**
     * May also hold values for other standards, options or zones; the four-part key match skips
     * those.
     */
    private List<PacJobOptionValue> pacJobStandardValueList = new ArrayList<>();

    public PacJobStandardCheckListAdapter(Activity activity,
                                          @NonNull PacJobZone pacJobZone,
                                          @NonNull PacJobOption pacJobOption,
                                          @NonNull List<PacJobStandard> pacJobStandardList,
                                          @NonNull List<PacJobOptionValue> pacJobStandardValueList) {
        this.activity = activity;
        this.pacJobZone = pacJobZone;
        this.pacJobOption = pacJobOption;
        this.pacJobStandardValueList = pacJobStandardValueList;
        this.pacJobStandardList = pacJobStandardList;
    }

    @Override
    public PacJobStandardCheckListAdapter.StandardCheckListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_standard_checkbox_list, parent, false);
        return new PacJobStandardCheckListAdapter.StandardCheckListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PacJobStandardCheckListAdapter.StandardCheckListViewHolder holder, int position) {
        PacJobStandard pacJobStandard = getItem(position);

        if (pacJobStandard != null) {
            // Reset to VISIBLE because a recycled row may have been hidden for a null entry.
            holder.parentView.setVisibility(View.VISIBLE);

            holder.chkBoxStandard.setTag(pacJobStandard);
            holder.chkBoxStandard.setText(pacJobStandard.getStandardName());

            // The listener is removed before setChecked so that restoring the saved state does not
            // fire onCheckedChanged and write or create a value for this standard.
            holder.chkBoxStandard.setOnCheckedChangeListener(null);
            PacJobOptionValue standardValue = getStandardValueFromStandardId(pacJobStandard.getStandardId());

            // A recycled view may still carry the previous item's check state
            holder.chkBoxStandard.setChecked(standardValue != null && "1".equals(standardValue.getOptionValue()));
            holder.chkBoxStandard.setOnCheckedChangeListener(new PacJobStandardCheckListAdapter.OnCheckStandardChangeListeners(pacJobStandard));

            // A recycled row must have its detail hidden again when the new standard has none.
            if (!TextUtils.isEmpty(pacJobStandard.getStandardDetail())) {
                holder.txtStandardDetail.setVisibility(View.VISIBLE);
                holder.txtStandardDetail.setText(pacJobStandard.getStandardDetail());
            } else {
                holder.txtStandardDetail.setVisibility(View.GONE);
            }

        } else {
            // A null entry still counts in getItemCount but its row collapses to nothing.
            holder.parentView.setVisibility(View.GONE);
        }
    }

    class StandardCheckListViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        CheckBox chkBoxStandard;
        TextView txtStandardDetail;

        public StandardCheckListViewHolder(View itemView) {
            super(itemView);
            parentView = itemView;
            chkBoxStandard = parentView.findViewById(R.id.chkBoxStandard);
            txtStandardDetail = parentView.findViewById(R.id.txtStandardDetail);
        }
    }

    @Override
    public int getItemCount() {
        return pacJobStandardList.size();
    }

    /**
     * Each listener holds the standard of the row it was bound to; rebinding the row replaces it
     * with a new listener for the new standard.
     */
    class OnCheckStandardChangeListeners implements CompoundButton.OnCheckedChangeListener {

        PacJobStandard pacJobStandard;

        public OnCheckStandardChangeListeners(PacJobStandard pacJobStandard) {
            this.pacJobStandard = pacJobStandard;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (pacJobStandardValueList != null) {
                String optionValue = (checked) ? "1" : "0";

                boolean hasStandard = false;

                // The search uses the same key as getStandardValueFromStandardId, so the value
                // that set the initial check state is the one updated here.
                if (pacJobStandardValueList.size() > 0) {
                    for (int i = 0; i < pacJobStandardValueList.size(); i++) {
                        if (pacJobStandardValueList.get(i) != null && pacJobStandardValueList.get(i).getRef() == pacJobStandard.getStandardId()
                                && pacJobStandardValueList.get(i).getOptionId() == pacJobOption.getId()
                                && pacJobStandardValueList.get(i).getPacId() == pacJobOption.getPacId()
                                && pacJobStandardValueList.get(i).getZoneId() == pacJobZone.getZoneId()) {

                            hasStandard = true;
                            // Update Standard Option Value
                            pacJobStandardValueList.get(i).setOptionValue(optionValue);
                            break;
                        }
                    }
                }

                // If this not exist old value, Add new standard value
                if (!hasStandard) {
                    // With no match a new value is appended; ticking standard 5 in zone 2 with
                    // nothing stored adds an entry with ref 5, zone 2, the option's id and pac id,
                    // and value "1".
                    addNewStandardValue(pacJobStandard, optionValue);
                }
            }
        }
    }

    /**
     * Builds the value from the current option and zone so later binds and toggles find it by the
     * same key.
     */
    private void addNewStandardValue(PacJobStandard pacJobStandard, String optionValue) {
        PacJobOptionValue pacJobStandardValue = new PacJobOptionValue();
        pacJobStandardValue.setRef(pacJobStandard.getStandardId());
        pacJobStandardValue.setOptionId(pacJobOption.getId());
        pacJobStandardValue.setPacId(pacJobOption.getPacId());
        pacJobStandardValue.setZoneId(pacJobZone.getZoneId());
        pacJobStandardValue.setOptionValue(optionValue);
        pacJobStandardValueList.add(pacJobStandardValue);
    }

    public PacJobStandard getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return (pacJobStandardList != null) ? pacJobStandardList.get(position) : null;
    }

    private PacJobOptionValue getStandardValueFromStandardId(int pacJobStandardId) {
        if (pacJobStandardValueList != null) {
            for (int i = 0; i < pacJobStandardValueList.size(); i++) {
                // Only the first matching entry is used, and a null result leaves the checkbox
                // unchecked.
                if (pacJobStandardValueList.get(i) != null && pacJobStandardValueList.get(i).getRef() == pacJobStandardId
                        && pacJobStandardValueList.get(i).getOptionId() == pacJobOption.getId()
                        && pacJobStandardValueList.get(i).getPacId() == pacJobOption.getPacId()
                        && pacJobStandardValueList.get(i).getZoneId() == pacJobZone.getZoneId()) {
                    return pacJobStandardValueList.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Returns the live list rather than a copy, including values added by addNewStandardValue.
     */
    public List<PacJobOptionValue> getPacJobStandardValueList() {
        return pacJobStandardValueList;
    }
}
