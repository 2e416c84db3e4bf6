// Stand-in for TableView's TableColumnWeightModel (de.codecrafters.tableview.model): a weight per
// column, 1 unless set.
package de.codecrafters.tableview.model;

import java.util.Arrays;

public class TableColumnWeightModel {

    private final int[] columnWeights;

    public TableColumnWeightModel(int columnCount) {
        columnWeights = new int[columnCount];
        Arrays.fill(columnWeights, 1);
    }

    public void setColumnWeight(int columnIndex, int columnWeight) {
        columnWeights[columnIndex] = columnWeight;
    }

    public int getColumnWeight(int columnIndex) {
        return columnWeights[columnIndex];
    }

    public int getColumnCount() {
        return columnWeights.length;
    }
}
