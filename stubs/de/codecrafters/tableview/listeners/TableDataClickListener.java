// Stand-in for TableView's TableDataClickListener (de.codecrafters.tableview.listeners).
package de.codecrafters.tableview.listeners;

public interface TableDataClickListener<T> {

    void onDataClicked(int rowIndex, T clickedData);
}
