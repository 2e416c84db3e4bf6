/*
 * Presents vehicles in a spinner by keeping an id-to-vehicle map beside an insertion-ordered set
 * of ids. A row's position is the index of its id in that set, so getItemByPosition, getView and
 * getVehicleTextByPosition all resolve positions through it. Every add and remove changes both
 * collections together. When includeTotal is set, a synthetic "all" entry with id 0 is added first
 * and is re-added by clearList. Each row is drawn as a centred TextView showing the number and the
 * bracketed name.
 */
package dev.ralvilin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.BeanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Adapter for Object
 */

public class VehicleSpinnerAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    private Context context;
    public ViewGroup.LayoutParams layoutParams;
    public boolean includeTotal;
    /**
     * Iteration order here defines row positions. Because a set holds each id only once, re-adding
     * an existing id keeps its original position.
     */
    private LinkedHashSet<Integer> keyList = new LinkedHashSet<Integer>();
    /**
     * getCount reads this map's size, so it must hold exactly the ids in keyList.
     */
    private Map<Integer, Vehicle> vehicleList = new HashMap<Integer, Vehicle>();

    public VehicleSpinnerAdapter(Context context, Map<Integer, Vehicle> vehicleList, boolean includeTotal) {
        super(context, android.R.layout.simple_list_item_1);
        this.context = context;
        this.includeTotal = includeTotal;

        // The total entry goes in before the caller's map, which gives it position 0.
        if(this.includeTotal) {
            addTotalItem();
        }
        addItemList(vehicleList);

        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (null == inflater) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return vehicleList.size();
    }

    @Override
    public Vehicle getItem(int position) {
        return getItemByPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns -1 when the id is not present.
     */
    public int getItemPositionByKey(int key) {
        List<Integer> keys = new ArrayList<Integer>(keyList);
        return keys.indexOf(key);
    }

    /**
     * Copies the ordered ids to a list and indexes into it. For example, with ids [0, 12, 7],
     * position 2 resolves to id 7, while position 3 falls through and returns null.
     */
    public Vehicle getItemByPosition(int position) {
        List<Integer> keys = new ArrayList<Integer>(keyList);

        if(keys.size() > 0) {
            if (position <= keys.size() - 1) {
                Integer key = keys.get(position);
                if (BeanUtils.isNotEmpty(key)) {
                    return vehicleList.get(key);
                }
            }
        }
        return null;
    }

    public Vehicle getItemByKey(int key) {
        return vehicleList.get(key);
    }

    /**
     * Builds the "all" placeholder with object id 0. A caller's vehicle with id 0 would replace it
     * in the map but would keep position 0.
     */
    private void addTotalItem() {
        Vehicle vehicle = new Vehicle();
        vehicle.setObjectId(0);
        vehicle.setObjectIMEI(AppConstant.ADAPTER_SELECT_ALL);
        vehicle.setObjectNumber(context.getString(R.string.title_all));
        addItem(vehicle);
        addItemList(this.vehicleList);
    }

    /**
     * Only replaces an id that already exists, so the count and positions stay the same. It does
     * not call notifyDataSetChanged.
     */
    public void updateItem(int key, Vehicle vehicle) {
        if(vehicleList.containsKey(key)) {
            this.vehicleList.put(key, vehicle);
        }
    }

    /**
     * Ids are appended in the given map's iteration order, which for a HashMap is not the order
     * the entries were put in.
     */
    public void addItemList(Map<Integer, Vehicle> vehicleList) {
        if(BeanUtils.isNotEmpty(vehicleList)) {
            this.vehicleList.putAll(vehicleList);
            this.keyList.addAll(vehicleList.keySet());
            notifyDataSetChanged();
        }
    }

    /**
     * A vehicle whose id already exists overwrites the stored entry and keeps its position.
     */
    public void addItem(Vehicle vehicle) {
        if(BeanUtils.isNotEmpty(vehicle)) {
            this.vehicleList.put(vehicle.getObjectId(), vehicle);
            this.keyList.add(vehicle.getObjectId());
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing for an absent id, and skips the notification as well.
     */
    public void removeItem(int key) {
        if(this.vehicleList.containsKey(key)) {
            List<Integer> keys = new ArrayList<Integer>(this.keyList);

            if(keys.indexOf(key) != -1) {
                this.vehicleList.remove(key);
                this.keyList.remove(key);
            }
            notifyDataSetChanged();
        }
    }

    public void clearList() {
        this.vehicleList.clear();
        this.keyList.clear();
        // Re-adding the total entry after clearing keeps the "all" row at position 0.
        if(includeTotal) {
            addTotalItem();
        }
        notifyDataSetChanged();
    }

    /**
     * Produces "number [name]". For example, "AB-123" and "Truck" give "AB-123 [Truck]", a name
     * alone gives "[Truck]", and no vehicle gives "".
     */
    public String getVehicleTextByPosition(int position) {
        StringBuilder result = new StringBuilder();
        Vehicle vehicle = getItemByPosition(position);

        if(BeanUtils.isNotEmpty(vehicle)) {

            if(!TextUtils.isEmpty(vehicle.getObjectNumber())) {
                result.append(vehicle.getObjectNumber());
            }

            if(!TextUtils.isEmpty(vehicle.getObjectName())) {

                if(result.length() > 0) {
                    result.append(" ");
                }

                result.append("[");
                result.append(vehicle.getObjectName());
                result.append("]");
            }
        }

        return result.toString();
    }

    /**
     * Creates a new TextView on every call instead of reusing the recycled view. A position with
     * no vehicle is hidden with GONE.
     */
    @Override
    public View getView(int position, View view, ViewGroup container) {
        Vehicle vehicle = getItemByPosition(position);
        TextView txtVehicle = new TextView(context);
        txtVehicle.setLayoutParams(layoutParams);

        if(BeanUtils.isNotEmpty(vehicle)) {
            txtVehicle.setVisibility(View.VISIBLE);
            txtVehicle.setText(getVehicleTextByPosition(position));
            txtVehicle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtVehicle.setBackground(context.getResources().getDrawable(R.drawable.background_line_bottom_theme));
            // Padding values are in pixels.
            txtVehicle.setPadding(20, 10, 20, 10);
        }else {
            txtVehicle.setVisibility(View.GONE);
        }

        return txtVehicle;
    }
}
