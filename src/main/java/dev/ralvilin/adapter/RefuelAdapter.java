/*
 * Shows refuel records in a RecyclerView built on FooterLoaderAdapter, binding each record's
 * document number, litres, money, mileage, dates and gas station into a card. The detail button on
 * each card starts RefuelDetailActivity for a result, passing the record wrapped with Parceler.
 * When an edited record comes back, updateRefuel swaps it into the list by id and refreshes the
 * view. The caller's list is kept by reference, and the same list is passed to the base class
 * through setItems.
 */
package dev.ralvilin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.RefuelDetailActivity;
import dev.ralvilin.adapter.base.FooterLoaderAdapter;
import dev.ralvilin.api.model.PacJobRefuel;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.manager.UserManager;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class RefuelAdapter extends FooterLoaderAdapter<PacJobRefuel> {

    private AppCompatActivity activity;
    private List<PacJobRefuel> refuelList = new ArrayList<>();
    private LayoutInflater inflater = null;
    private UserManager userManager;
    private int flag;

    public RefuelAdapter(AppCompatActivity activity, List<PacJobRefuel> refuelList) {
        super(activity);
        this.activity = activity;

        // A null list is replaced by the empty list created at the field, so getItem and
        // updateRefuel always work on a non-null list.
        if (refuelList != null) {
            this.refuelList = refuelList;
        }

        userManager = UserManager.getInstance();

        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Called only after refuelList is settled, so the base class receives the same list that
        // getItem reads.
        setItems(this.refuelList);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_refuel, parent, false);
        return new RefuelListViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder not created by createItemViewHolder is left untouched.
        if (holder instanceof RefuelAdapter.RefuelListViewHolder) {
            RefuelAdapter.RefuelListViewHolder viewHolder = (RefuelAdapter.RefuelListViewHolder) holder;

            PacJobRefuel pacJobRefuel = getItem(position);

            if (pacJobRefuel != null) {
                viewHolder.refuelDocNo.setText(BeanUtils.isNotEmpty(pacJobRefuel.getNo()) ? pacJobRefuel.getNo() : "-");
                // Numbers are printed with Double.toString, so 12.5 litres shows "12.5" and 40
                // shows "40.0"; values that fail BeanUtils.isNotEmpty show "-".
                viewHolder.refuelAmountLitre.setText(BeanUtils.isNotEmpty(pacJobRefuel.getAmountLitre()) ? Double.toString(pacJobRefuel.getAmountLitre()) : "-");
                viewHolder.refuelAmountMoney.setText(BeanUtils.isNotEmpty(pacJobRefuel.getAmountMoney()) ? Double.toString(pacJobRefuel.getAmountMoney()) : "-");
                viewHolder.refuelObjectMileage.setText(BeanUtils.isNotEmpty(pacJobRefuel.getObjectMileage()) ? Double.toString(pacJobRefuel.getObjectMileage()) : "-");
                // The created date is shown to the second, while the refuel date below shows only
                // day, month and year and is tested against null rather than with
                // BeanUtils.isNotEmpty.
                viewHolder.refuelDocDate.setText(BeanUtils.isNotEmpty(pacJobRefuel.getCreatedDate()) ? DateUtils.formatDate(pacJobRefuel.getCreatedDate(), "dd/MM/yyyy HH:mm:ss") : "-");
                viewHolder.refuelDate.setText(pacJobRefuel.getRefuelDate() != null ? DateUtils.formatDate(pacJobRefuel.getRefuelDate(), "dd/MM/yyyy") : "-");
                viewHolder.refuelGasStation.setText(!TextUtils.isEmpty(pacJobRefuel.getGasStationName()) ? pacJobRefuel.getGasStationName() : "-");

                // A new listener on each bind ties the button to the record now in this row, since
                // holders are recycled across positions.
                viewHolder.btnRefuelDetail.setOnClickListener(new RefuelAdapter.OnDetailClick(pacJobRefuel));
            }
        }
    }

    class RefuelListViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        TextView refuelDocNo;
        TextView refuelDocDate;
        TextView refuelDate;
        TextView refuelGasStation;
        TextView refuelAmountLitre;
        TextView refuelAmountMoney;
        TextView refuelObjectMileage;
        Button btnRefuelDetail;

        public RefuelListViewHolder(View itemView) {
            super(itemView);
            parentView = itemView;
            refuelDocNo = parentView.findViewById(R.id.refuelDocNo);
            refuelDocDate = parentView.findViewById(R.id.refuelDocDate);
            refuelDate = parentView.findViewById(R.id.refuelDate);
            refuelGasStation = parentView.findViewById(R.id.refuelGasStation);
            refuelAmountLitre = parentView.findViewById(R.id.refuelAmountLitre);
            refuelAmountMoney = parentView.findViewById(R.id.refuelAmountMoney);
            refuelObjectMileage = parentView.findViewById(R.id.refuelObjectMileage);
            btnRefuelDetail = parentView.findViewById(R.id.btnRefuelDetail);
        }
    }

    /**
     * As an OnOneClickListener it handles clicks through onOneClick rather than onClick.
     */
    class OnDetailClick extends OnOneClickListener {

        PacJobRefuel pacJobRefuel;

        public OnDetailClick(@NonNull PacJobRefuel pacJobRefuel) {
            this.pacJobRefuel = pacJobRefuel;
        }

        @Override
        public void onOneClick(View v) {
            Bundle bundle = new Bundle();
            // The record travels as a Parceler wrapper under BUNDLE_KEY_REFUEL, so the detail
            // screen reads it back with that key.
            bundle.putParcelable(AppConstant.BUNDLE_KEY_REFUEL, Parcels.wrap(pacJobRefuel));
            // The request code identifies this result when the detail screen returns.
            AppUtils.startNewActivityWithResult(activity, RefuelDetailActivity.class, bundle, AppConstant.REQUEST_CODE_DETAIL);
        }
    }

    @Override
    public long getItemById(int position) {
        // Ids are plain positions, so an item's id changes if the list order changes.
        return position;
    }

    private PacJobRefuel getItem(int position) {
        // Throws IndexOutOfBoundsException for a position beyond the list.
        return refuelList.get(position);
    }

    public void updateRefuel(PacJobRefuel pacJobRefuel) {
        // Only the first record with the same id is replaced, and then the whole list is redrawn;
        // a record whose id is not in the list is ignored rather than added.
        if (BeanUtils.isNotEmpty(pacJobRefuel) && BeanUtils.isNotEmpty(refuelList) && refuelList.size() > 0) {
            for (int i = 0; i < refuelList.size(); i++) {
                if (refuelList.get(i) != null && refuelList.get(i).getId() == pacJobRefuel.getId()) {
                    refuelList.set(i, pacJobRefuel);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

}
