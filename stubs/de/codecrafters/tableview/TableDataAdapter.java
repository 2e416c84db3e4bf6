// Stand-in for TableView's TableDataAdapter (de.codecrafters.tableview): builds each row from the
// subclass's cell views.
package de.codecrafters.tableview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import de.codecrafters.tableview.model.TableColumnWeightModel;

import java.util.List;

public abstract class TableDataAdapter<T> extends ArrayAdapter<T> {

    private TableColumnWeightModel columnModel;

    public TableDataAdapter(Context context, List<T> data) {
        super(context, -1, data);
    }

    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
    }

    @Override
    public View getView(int rowIndex, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            row.addView(getCellView(rowIndex, column, row), TableView.cellParams(columnModel, column));
        }
        return row;
    }
}
