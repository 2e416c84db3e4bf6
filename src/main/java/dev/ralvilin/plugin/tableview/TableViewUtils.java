package dev.ralvilin.plugin.tableview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.codecrafters.tableview.TableView;

/**
 * Helpers for TableView.
 */
public class TableViewUtils {

    /**
     * Fixes the table height to its header plus all its rows, so a table inside a scrolling
     * screen shows every row instead of scrolling itself. Call it after layout (the table width
     * must be known).
     */
    public static void setTableViewHeight(TableView tableView) {
        // getWidth() is 0 before layout, which would measure every row at zero width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(tableView.getWidth(), View.MeasureSpec.EXACTLY);
        // UNSPECIFIED lets each child report its full natural height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = tableView.getPaddingTop() + tableView.getPaddingBottom();

        for (int i = 0; i < tableView.getChildCount(); i++) {
            View child = tableView.getChildAt(i);
            // Gone children take no space, so they add nothing to the height.
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            ListView listView = findListView(child);
            if (listView != null) {
                height += getListViewHeight(listView, widthSpec, heightSpec);
            } else {
                child.measure(widthSpec, heightSpec);
                height += child.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = tableView.getLayoutParams();
        // This is a fixed pixel height, so it must be set again after the rows change.
        params.height = height;
        tableView.setLayoutParams(params);
    }

    /**
     * A ListView measured without a height limit reports one row only, so its rows are measured
     * one by one.
     */
    private static int getListViewHeight(ListView listView, int widthSpec, int heightSpec) {
        ListAdapter adapter = listView.getAdapter();
        int height = listView.getPaddingTop() + listView.getPaddingBottom();
        if (adapter == null) {
            return height;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built fresh without a convertView, so each adapter view is created once
            // more just for measuring.
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, heightSpec);
            height += row.getMeasuredHeight();
        }
        // Dividers sit only between rows: 3 rows with a 2px divider add 4px, and 0 or 1 row adds
        // none.
        return height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
    }

    /**
     * Depth-first search; the first ListView found is the one measured.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView listView = findListView(group.getChildAt(i));
                if (listView != null) {
                    return listView;
                }
            }
        }
        return null;
    }
}
