/*
 * Edits a vehicle filter made of free text, one asset and a set of statuses in a modal
 * AlertDialog, stores it in shared preferences and reports it through FilterVehicleCallback. The
 * constructor builds the views and loads the status items. Each show() runs displayData, which
 * puts the saved text, asset and statuses back into the views. Statuses are stored in the text of
 * the given status list: under the English locale, mappingStatus maps English display text back to
 * that text, saveFilterVehicle stores selections through that mapping, and displayData converts
 * stored text to English before selecting. Clear removes the three keys and redisplays; close
 * saves, notifies and dismisses.
 */
package dev.ralvilin.dialog;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dev.ralvilin.R;
import dev.ralvilin.adapter.AssetSpinnerAdapter;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.model.Asset;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.view.MultiSelectionSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterVehicleDialog {

    private AppCompatActivity activity;
    private AlertDialog alertDialog;
    private FilterVehicleCallback filterVehicleCallback;
    private Button btnClose;
    private Button btnClear;

    private EditText filterText;
    private MultiSelectionSpinner statusListSpinner;
    private AppCompatSpinner assetListSpinner;

    /**
     * Status texts as given; under the English locale statusListForShow holds their converted
     * display texts at the same indexes.
     */
    private List<String> statusList = new ArrayList<>();
    private List<String> statusListForShow = new ArrayList<>();
    private List<Asset> assetList = new ArrayList<>();
    private AssetSpinnerAdapter assetSpinnerAdapter;
    private Map<Integer, String> assetMapper = new HashMap<>();
    /**
     * When true, the 'all' entry is added to a non-empty asset list too; an empty list gets it
     * either way.
     */
    private boolean assetCanShowAll = false;

    private Map<String, String> statusTextMapping = new HashMap<>();

    /**
     * Created at most once and then reused, so the contains check in displayData finds it and
     * repeated shows do not add a second copy.
     */
    private Asset assetSelectAll = null;

    public FilterVehicleDialog(AppCompatActivity activity, List<String> statusList, List<Asset> assetList, FilterVehicleCallback filterVehicleCallback) {
        this.activity = activity;

        this.statusList = statusList;
        // an empty list is replaced so the "all" entry can be added later
        this.assetList = (BeanUtils.isEmpty(assetList) ? new ArrayList<Asset>() : assetList);

        this.filterVehicleCallback = filterVehicleCallback;

        // the status spinner must exist before the status items are mapped into it
        initialDialog();
        mappingStatus();
    }

    public FilterVehicleDialog(AppCompatActivity activity, FilterVehicleCallback filterVehicleCallback) {
        this(activity, Collections.<String>emptyList(), Collections.<Asset>emptyList(), filterVehicleCallback);
    }

    private void initialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_filter_vehicle, null);

        initInstance(dialogView);

        builder.setView(dialogView);
        this.alertDialog = builder.create();
        this.alertDialog.setCanceledOnTouchOutside(false);
    }

    private void initInstance(View dialogView) {
        filterText = (EditText) dialogView.findViewById(R.id.filterText);
        assetListSpinner = (AppCompatSpinner) dialogView.findViewById(R.id.assetListSpinner);
        statusListSpinner = (MultiSelectionSpinner) dialogView.findViewById(R.id.statusListSpinner);
        btnClose = (Button) dialogView.findViewById(R.id.btnClose);
        btnClear = (Button) dialogView.findViewById(R.id.btnClear);

        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                saveFilterVehicle();
                dismiss();
            }
        });

        btnClear.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Clearing does not call the callback; displayData then redraws the views from the
                // removed keys, and nothing new is stored until close is pressed.
                SharedPreferenceUtils.getInstance().removePreferencesByKey(AppConstant.PREF_KEY_FILTER_VEHICLE_TEXT);
                SharedPreferenceUtils.getInstance().removePreferencesByKey(AppConstant.PREF_KEY_FILTER_VEHICLE_ASSET);
                SharedPreferenceUtils.getInstance().removePreferencesByKey(AppConstant.PREF_KEY_FILTER_VEHICLE_STATUS);

                displayData();
            }
        });
    }

    private void displayData() {
        if (filterText != null) {
            String savedFilterText = SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_FILTER_VEHICLE_TEXT);
            filterText.setText(savedFilterText);
        }

        // The "all" entry with asset id -1 is created once and added at the front of each list
        // that lacks it. An empty asset list always gets it, so the spinner is never empty.
        if (isAssetCanShowAll() || assetList.size() == 0) {
            if (assetSelectAll == null) {
                assetSelectAll = new Asset();
                assetSelectAll.setAssetId(AppConstant.ADAPTER_SELECT_ALL_INT);
                assetSelectAll.setAssetName(activity.getString(R.string.title_all));
            }

            if (!assetList.contains(assetSelectAll)) {
                if (assetList.size() > 0) {
                    assetList.add(0, assetSelectAll);
                } else {
                    assetList.add(assetSelectAll);
                }
            }
        }

        assetSpinnerAdapter = new AssetSpinnerAdapter(activity, assetList);
        if (assetListSpinner != null) {
            assetListSpinner.setAdapter(assetSpinnerAdapter);
        }

        // A saved id other than the 'all' id is looked up in the new adapter; the 'all' id selects
        // index 0, where the 'all' entry sits whenever it was added.
        int assetId = SharedPreferenceUtils.getInstance().getIntPreferences(AppConstant.PREF_KEY_FILTER_VEHICLE_ASSET);
        if (assetId != AppConstant.ADAPTER_SELECT_ALL_INT) {
            int selectedIndex = assetSpinnerAdapter.getPositionById(assetId);
            assetListSpinner.setSelection(selectedIndex);
        } else {
            assetListSpinner.setSelection(0);
        }


        // Statuses are kept as one comma-joined string; an empty or missing string means no status
        // filter and is shown with every status selected.
        String statusSelectionStr = SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_FILTER_VEHICLE_STATUS);
        if (!TextUtils.isEmpty(statusSelectionStr)) {
            String[] statusSelectionStrList = statusSelectionStr.split(",");

            // Under the English locale the stored text is converted before splitting, so it
            // matches the English items given to the spinner.
            if (AppUtils.getLocaleCode(Contextor.getInstance().getContext()).equals(AppConstant.LOCALE_EN)) { // to map multi selection between Thai and English
                statusSelectionStrList = DataUtils.convertVehicleStatusThaiToEnglish(statusSelectionStr).split(",");

                statusListSpinner.setSelection(statusSelectionStrList);
            } else {
                statusListSpinner.setSelection(statusSelectionStrList);
            }
        } else {
            statusListSpinner.setSelection(statusListForShow);
        }
    }

    private void saveFilterVehicle() {
        String vehicleNameOrNo = null;
        if (filterText != null) {
            vehicleNameOrNo = filterText.getText().toString();
        }

        // Stays the 'all' id when the spinner or adapter is missing.
        int assetId = AppConstant.ADAPTER_SELECT_ALL_INT;
        if (assetListSpinner != null && assetSpinnerAdapter != null) {
            assetId = assetSpinnerAdapter.getAssetIdByPosition(assetListSpinner.getSelectedItemPosition());
        }

        List<String> selectedStatusList = Collections.emptyList();
        if (statusListSpinner != null) {
            selectedStatusList = statusListSpinner.getSelectedStrings();
        }
        String status = null;
        // Selecting nothing and selecting every status both store null: with statuses A, B and C,
        // selecting A and C stores "A,C", while selecting all three stores null.
        if (selectedStatusList.size() > 0 && selectedStatusList.size() != statusListForShow.size()) {
            List<String> statusListThai = new ArrayList<>();
            for (String selectedStatus : selectedStatusList) {
                // Each display text is mapped back to its entry in the given status list, so the
                // stored form is the same whatever the locale.
                statusListThai.add(statusTextMapping.get(selectedStatus));
            }

            status = TextUtils.join(",", statusListThai);
        }

        // The same three values are stored and passed to the callback, so a later show restores
        // what the callback received.
        SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_FILTER_VEHICLE_TEXT, vehicleNameOrNo);
        SharedPreferenceUtils.getInstance().setIntPreferences(AppConstant.PREF_KEY_FILTER_VEHICLE_ASSET, assetId);
        SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_FILTER_VEHICLE_STATUS, status);

        if (filterVehicleCallback != null) {
            filterVehicleCallback.onConfirm(vehicleNameOrNo, assetId, status);
        }
    }

    /**
     * This fills statusListForShow and statusTextMapping, which maps displayed text to Thai text.
     * A non-empty list replaces the entries from an earlier call, as setStatusList makes.
     */
    private void mappingStatus() {
        if (statusList != null && statusList.size() > 0) {
            statusListForShow.clear();
            statusTextMapping.clear();
            if (AppUtils.getLocaleCode(Contextor.getInstance().getContext()).equals(AppConstant.LOCALE_EN)) { // to map multi selection between Thai and English
                // Statuses are joined, converted in one call and split again; items pair by index,
                // so the converted string must hold one entry per status in the same order.
                String[] statusArray = statusList.toArray(new String[statusList.size()]);
                String joinStatusString = TextUtils.join(",", statusArray);
                String convertedJoinStatusString = DataUtils.convertVehicleStatusThaiToEnglish(joinStatusString);
                String[] convertedStatusArray = convertedJoinStatusString.split(",");

                for (int i=0; i < statusArray.length; i++) {
                    statusListForShow.add(convertedStatusArray[i]);
                    statusTextMapping.put(convertedStatusArray[i], statusArray[i]);
                }
            } else {
                statusListForShow.addAll(statusList);
                for (String status : statusList) {
                    statusTextMapping.put(status, status);
                }
            }

            // The spinner gets the display texts; a null or empty list leaves the spinner and both
            // collections as they were.
            this.statusListSpinner.setItems(statusListForShow);
        }
    }

    public void show() {
        // The asset adapter and all selections are rebuilt from preferences and the current asset
        // list before each show.
        displayData();

        alertDialog.show();
    }

    public void dismiss() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (this.alertDialog != null) {
            this.alertDialog.cancel();
        }
    }

    public interface FilterVehicleCallback {
        void onConfirm(String filterText, int assetId, String status);
    }

    public List<String> getStatusList() {
        return statusList;
    }

    /**
     * Replaces the list and refreshes the display texts, the mapping and the spinner items at
     * once, not on the next show.
     */
    public void setStatusList(List<String> statusList) {
        this.statusList = statusList;
        mappingStatus();
    }

    public List<Asset> getAssetList() {
        return assetList;
    }

    public void setAssetList(List<Asset> assetList) {
        // This only replaces the list; the next show adds the "all" entry to it when needed.
        this.assetList = (BeanUtils.isEmpty(assetList) ? new ArrayList<Asset>() : assetList);
    }

    public boolean isAssetCanShowAll() {
        return assetCanShowAll;
    }

    /**
     * Takes effect on the next show, when displayData decides whether to add the 'all' entry.
     */
    public void setAssetCanShowAll(boolean assetCanShowAll) {
        this.assetCanShowAll = assetCanShowAll;
    }
}
