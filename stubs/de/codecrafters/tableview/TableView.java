// Stand-in for TableView (de.codecrafters.tableview): a header row over a ListView of rows, each
// column sized by its weight in the column model; a row click hands the row's item to the listeners.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Child 0 is the header row (a horizontal LinearLayout of header views), child 1 the ListView whose
 * rows are horizontal LinearLayouts of cell views.
 */
public class TableView<T> extends LinearLayout {

    private final LinearLayout header;
    private final ListView body;
    private final List<TableDataClickListener<T>> dataClickListeners = new ArrayList<>();
    private TableColumnWeightModel columnModel = new TableColumnWeightModel(0);

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new LinearLayout(context);
        addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        body = new ListView(context);
        body.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (TableDataClickListener<T> listener : dataClickListeners) {
                    listener.onDataClicked(position, (T) parent.getItemAtPosition(position));
                }
            }
        });
        addView(body, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setColumnCount(int columnCount) {
        columnModel = new TableColumnWeightModel(columnCount);
    }

    /**
     * Only stores the model, so adapters already set keep the old one; TableView instead hands a
     * new model to its header and data adapters.
     */
    public void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
    }

    /**
     * Header views are built once, from the column model in place at this call, so set the column
     * count or model first.
     */
    public void setHeaderAdapter(TableHeaderAdapter headerAdapter) {
        header.removeAllViews();
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            header.addView(headerAdapter.getHeaderView(column, header), cellParams(columnModel, column));
        }
    }

    public void setHeaderBackgroundColor(int color) {
        header.setBackgroundColor(color);
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        dataAdapter.setColumnModel(columnModel);
        body.setAdapter(dataAdapter);
    }

    public void addDataClickListener(TableDataClickListener<T> listener) {
        dataClickListeners.add(listener);
    }

    static LinearLayout.LayoutParams cellParams(TableColumnWeightModel columnModel, int column) {
        return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, columnModel.getColumnWeight(column));
    }
}
