/*
 * Builds header cells for a table from a list of column titles, each one a bold, centred 12sp
 * TextView. A null list counts as empty, so columns without a title get a blank, unstyled view.
 */
package dev.ralvilin.adapter.table.header;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommonHeaderTableAdapter extends TableHeaderAdapter {

    private List<String> headerList = new ArrayList<>();
    private Activity activity;

    public CommonHeaderTableAdapter(Activity activity, List<String> tableHeaderList) {
        super(activity);
        this.activity = activity;
        if (tableHeaderList != null) {
            headerList = tableHeaderList;
        }
    }

    @Override
    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        TextView tv = new TextView(activity);
        // With three titles, column 3 gets an empty view instead of throwing an out-of-range
        // exception.
        if (columnIndex < headerList.size()) {
            tv.setText(headerList.get(columnIndex));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            tv.setGravity(Gravity.CENTER);
        }
        return tv;
    }
}
