/*
 * Shows one vehicle's history as a six-column table with its total duration and distance, and
 * links table rows to a map page in a parent VehicleHistoryFragment. setMainFragment stores the
 * parent and caches its map sub-fragment, and row clicks need both. Views are looked up in
 * onActivityCreated, so displayDetailList must run after that. displayDetailList copies the
 * history with its rows reversed for the table, while the distance is summed over the list in the
 * order received.
 */
package dev.ralvilin.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;

import dev.ralvilin.R;
import dev.ralvilin.adapter.table.VehicleHistoryDetailBodyTableAdapter;
import dev.ralvilin.adapter.table.header.VehicleHistoryDetailHeaderTableAdapter;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.model.customresponse.VehicleHistory;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VehicleHistoryDetailSubFragment extends Fragment {

    private VehicleHistory vehicleHistory;
    private VehicleHistoryFragment mainFragment;
    private VehicleHistoryMapSubFragment vehicleHistoryMapSubFragment;

    private Button btnHistoryMap;
    private TableView historyDetailTable;
    private TextView txtTotalTimeDuration;
    private TextView txtTotalDistance;

    private VehicleHistoryDetailHeaderTableAdapter headerTableAdapter;
    private VehicleHistoryDetailBodyTableAdapter bodyTableAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_history_detail_sub, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initInstance();
    }

    public VehicleHistoryFragment getMainFragment() {
        return mainFragment;
    }

    public void setMainFragment(VehicleHistoryFragment mainFragment) {
        this.mainFragment = mainFragment;
        // The map sub-fragment is read only here; if the parent has none yet, this field stays
        // null and row clicks do nothing.
        if(this.mainFragment != null ){
            vehicleHistoryMapSubFragment = this.mainFragment.getVehicleHistoryMapSubFragment();
        }
    }

    public VehicleHistory getVehicleHistory() {
        return vehicleHistory;
    }

    public void setVehicleHistory(VehicleHistory vehicleHistory) {
        this.vehicleHistory = vehicleHistory;
    }

    private void initInstance(){
        // Views are found through the activity, which searches the whole activity layout rather
        // than only this fragment's view. Only the button is null-checked; setupTable needs the
        // table to be present.
        btnHistoryMap = (Button)getActivity().findViewById(R.id.btnHistoryMap);
        historyDetailTable = (TableView) getActivity().findViewById(R.id.historyDetailTable);
        txtTotalTimeDuration = (TextView) getActivity().findViewById(R.id.txtTotalTimeDuration);
        txtTotalDistance = (TextView) getActivity().findViewById(R.id.txtTotalDistance);

        if(btnHistoryMap != null) {
            btnHistoryMap.setOnClickListener(onClickBtnMap);
        }

        setupTable();
    }

    private void setupTable(){
        AppUtils.getScreenWidth();
        List<String> columnTitles = new ArrayList<>();
        columnTitles.add(getString(R.string.time));
        columnTitles.add(getString(R.string.status));
        columnTitles.add(getString(R.string.address));
        columnTitles.add("Spd.");
        columnTitles.add("Oil.");
        columnTitles.add("Tmp.");

        TableColumnWeightModel columnModel = new TableColumnWeightModel(columnTitles.size());
        columnModel.setColumnWeight(0, 2);
        columnModel.setColumnWeight(1, 3);
        columnModel.setColumnWeight(2, 4);
        columnModel.setColumnWeight(3, 1);
        columnModel.setColumnWeight(4, 1);
        columnModel.setColumnWeight(5, 1);

        // The column weights 2, 3, 4, 1, 1, 1 add up to 11, so the address column takes 4/11 of
        // the width and each short column takes 1/11.
        historyDetailTable.setWeightSum(11);
        historyDetailTable.setColumnCount(columnTitles.size());
        historyDetailTable.setDividerPadding(0);
        historyDetailTable.setColumnModel(columnModel);

        // Only the header is set here; the body adapter is attached later by displayDetailList.
        headerTableAdapter = new VehicleHistoryDetailHeaderTableAdapter(getActivity(), columnTitles);
        historyDetailTable.setHeaderAdapter(headerTableAdapter);
        historyDetailTable.addDataClickListener(rowClickListener);
    }

    public void displayDetailList(VehicleHistory vehicleHistory){
        if(vehicleHistory != null) {

            // A new object and list are built so that the reversal below does not reorder the
            // caller's list; the History elements themselves are shared.
            this.vehicleHistory = new VehicleHistory();
            this.vehicleHistory.setHistoryData(new ArrayList<VehicleHistory.History>());
            this.vehicleHistory.setObject(vehicleHistory.getObject());
            this.vehicleHistory.setSummary(vehicleHistory.getSummary());
            this.vehicleHistory.getHistoryData().clear();
            this.vehicleHistory.getHistoryData().addAll(vehicleHistory.getHistoryData());
            // The table shows rows in the reverse of the order received.
            Collections.reverse(this.vehicleHistory.getHistoryData());

            bodyTableAdapter = new VehicleHistoryDetailBodyTableAdapter(getActivity(), this.vehicleHistory.getHistoryData());
            historyDetailTable.setDataAdapter(bodyTableAdapter);

            // Duration text is only replaced when present; otherwise the text already shown stays.
            if(this.vehicleHistory.getSummary() != null && !TextUtils.isEmpty(this.vehicleHistory.getSummary().getTimeDurationText())){
                txtTotalTimeDuration.setText(this.vehicleHistory.getSummary().getTimeDurationText());
            }

            // Distance uses the caller's list in its original order, not the reversed copy.
            calculateDistance(vehicleHistory.getHistoryData());
        }
    }

    private OnOneClickListener onClickBtnMap = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if(mainFragment != null){
                mainFragment.setActivePage(0);
            }
        }
    };

    private TableDataClickListener rowClickListener = new TableDataClickListener() {
        @Override
        public void onDataClicked(int rowIndex, Object clickedData) {
            if(mainFragment != null && vehicleHistoryMapSubFragment != null){
                if(clickedData != null){
                    try {
                        // If clickedData is not a History, the cast fails and the exception is
                        // logged and shown as a toast instead of crashing.
                        VehicleHistory.History history = (VehicleHistory.History)clickedData;

                        // Focus marker in map
                        mainFragment.setActivePage(0);
                        vehicleHistoryMapSubFragment.focusMarker(history.getId());

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                        AppUtils.showToast(getContext(), ex.getMessage());
                    }
                }
            }
        }
    };

    /**
     * Adds the distance between each pair of consecutive entries, skips pairs with a null entry,
     * and divides by 1000. Example: legs of 1200 and 800 give 2000, shown as 2. A null list, an
     * empty list or a single entry gives 0. An exception partway through keeps the sum of the legs
     * added so far.
     */
    private void calculateDistance(List<VehicleHistory.History> historyList) {

        double total = 0;
        if(historyList != null && historyList.size() > 0){
            VehicleHistory.History history1, history2;

            try {
                for (int i = 1; i < historyList.size(); i++) {
                    history1 = historyList.get(i - 1);
                    history2 = historyList.get(i);

                    if (history1 != null && history2 != null) {
                        total += GoogleMapManager.calculateDistanceBetween(history1.getLatlng(), history2.getLatlng());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            total = total / 1000; // Convert to km.
        }

        // The label is the about string, the number in two-decimal form, and the km string, joined
        // by spaces.
        String text = getString(R.string.title_about) + " " +
                DataUtils.parseNumberTo2DecimalFormat(total) + " " + getString(R.string.km);

        txtTotalDistance.setText(text);
    }
}
