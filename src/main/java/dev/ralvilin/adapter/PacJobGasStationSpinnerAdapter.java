/*
 * Backs a gas station spinner whose first entry is a placeholder with id -1 and the localized
 * "please select" title, followed by the caller's stations. Because of that placeholder, each
 * station sits one position after its index in the caller's list. getIdByPosition and
 * getPositionById translate between spinner positions and station ids, with -1 standing for the
 * placeholder or for no match. getView builds a fresh TextView for every row and does not reuse
 * convertView.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.model.PacJobGasStation;

import java.util.ArrayList;
import java.util.List;

public class PacJobGasStationSpinnerAdapter extends BaseAdapter {

    private Activity activity;
    private List<PacJobGasStation> pacJobGasStationList = new ArrayList<>();

    public PacJobGasStationSpinnerAdapter(Activity activity, List<PacJobGasStation> pacJobGasStationList) {
        this.activity = activity;
        // The placeholder must be added before the caller's stations so it sits at position 0, and
        // it reads its title from the activity, so the field has to be set first.
        initPleaseSelectOption();

        if (pacJobGasStationList != null && pacJobGasStationList.size() > 0) {
            // Entries are copied into this adapter's own list, so later additions or removals in
            // the caller's list are not seen here.
            this.pacJobGasStationList.addAll(pacJobGasStationList);
        }
    }

    private void initPleaseSelectOption() {
        PacJobGasStation pacJobGasStation = new PacJobGasStation();
        pacJobGasStation.setId(-1);
        pacJobGasStation.setName(activity.getString(R.string.title_please_select));
        pacJobGasStationList.add(pacJobGasStation);
    }

    @Override
    public int getCount() {
        return pacJobGasStationList.size();
    }

    @Override
    public PacJobGasStation getItem(int position) {
        return pacJobGasStationList.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The argument is compared with station ids, not positions, and the index of the first
        // match is returned; with stations of ids 7 and 9 after the placeholder, 9 gives 2, -1
        // gives 0 and an unknown id gives -1.
        if (pacJobGasStationList != null && pacJobGasStationList.size() > 0) {
            for (int i = 0; i < pacJobGasStationList.size(); i++) {
                if (pacJobGasStationList.get(i) != null && pacJobGasStationList.get(i).getId() == id) {
                    return i;
                }
            }
        }

        return -1;
    }

    public int getIdByPosition(int position) {
        return (pacJobGasStationList.get(position) != null) ? pacJobGasStationList.get(position).getId() : -1;
    }

    /**
     * A result of -1 means the id was not found, so callers must check it before using it as a
     * spinner position.
     */
    public int getPositionById(int gasStationId) {
        for (int i = 0; i < pacJobGasStationList.size(); i++) {
            if (pacJobGasStationList.get(i) != null && pacJobGasStationList.get(i).getId() == gasStationId) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PacJobGasStation pacJobGasStation = getItem(position);
        if (pacJobGasStation != null) {
            StringBuilder gasStationName = new StringBuilder();
            gasStationName.append(pacJobGasStation.getName());

            // The code is appended only when present, so a station "North" with code "N1" reads
            // "North (N1)" and one without a code reads "North".
            if (!TextUtils.isEmpty(pacJobGasStation.getCode())) {
                gasStationName.append(" (");
                gasStationName.append(pacJobGasStation.getCode());
                gasStationName.append(")");
            }

            TextView textView = new TextView(activity);
            textView.setText(gasStationName.toString());
            textView.setBackground(activity.getResources().getDrawable(R.drawable.background_line_bottom_theme));
            textView.setPadding(20, 10, 20, 10);

            return textView;
        }

        return null;
    }

}
