/*
 * Backs a spinner or list with assets, reading count, items and ids straight from the list passed
 * to the constructor. getView builds a new TextView per row showing the asset name with a
 * bottom-line background and padding. getPositionById and getAssetIdByPosition turn asset ids into
 * list indexes and back, so a caller can preselect an asset or read the chosen one.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.model.Asset;

import java.util.ArrayList;
import java.util.List;

public class AssetSpinnerAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The constructor replaces this empty list with the caller's reference, so a null argument
     * makes getCount throw.
     */
    private List<Asset> assetList = new ArrayList<Asset>();
    private LayoutInflater inflater;
    public List<TextView> textViewList = new ArrayList<>();
    public ViewGroup.LayoutParams layoutParams;

    public AssetSpinnerAdapter(Activity activity, List<Asset> assetList) {
        this.activity = activity;
        this.assetList = assetList;
    }

    @Override
    public int getCount() {
        return assetList.size();
    }

    @Override
    public Asset getItem(int position) {
        return assetList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the asset id, so two assets with the same id report the same item id.
        return assetList.get(position).getAssetId();
    }


    /**
     * Return selected position, return -1 if asset not found in list
     *
     * @param assetId : object id
     * @return : selectedPosition if object found, -1 otherwise
     */
    public int getPositionById(int assetId) {
        // Stays -1 when the list is null, empty or has no match; null entries are skipped and the
        // first match wins, so ids [5, 9, 9] searched for 9 give 1.
        int selectedPosition = -1;

        if (assetList != null && assetList.size() > 0) {
            for (int i = 0; i < assetList.size(); i++) {
                if (assetList.get(i) != null) {
                    if (assetList.get(i).getAssetId() == assetId) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
        }

        return selectedPosition;
    }

    public int getAssetIdByPosition(int position) {
        return assetList.get(position).getAssetId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Asset asset = getItem(position);
        // convertView is ignored, so every call builds a fresh TextView and no row is recycled.
        TextView tv = new TextView(activity);
        tv.setText(asset.getAssetName());
        tv.setBackground(activity.getResources().getDrawable(R.drawable.background_line_bottom_theme));
        tv.setPadding(20, 10, 20, 10);
        return tv;
    }

}
