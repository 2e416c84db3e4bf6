package dev.ralvilin.adapter.table.header;

import android.app.Activity;

import java.util.List;

/**
 * Header adapter for the vehicle history detail table; shows the given column titles.
 */
public class VehicleHistoryDetailHeaderTableAdapter extends CommonHeaderTableAdapter {

    /**
     * Adds no behaviour of its own. The activity and titles go straight to
     * CommonHeaderTableAdapter.
     */
    public VehicleHistoryDetailHeaderTableAdapter(Activity activity, List<String> tableHeaderList) {
        super(activity, tableHeaderList);
    }
}
