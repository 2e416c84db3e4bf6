/*
 * Backs a refuel phase spinner laid out like the gas station one: a placeholder with id -1 and the
 * localized "please select" title at position 0, then copies of the caller's phases.
 * getIdByPosition and getPositionById map between spinner positions and phase ids, and getView
 * creates a new TextView showing only the phase name for each row.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.model.PacJobRefuelPhase;

import java.util.ArrayList;
import java.util.List;

public class PacJobRefuelPhaseSpinnerAdapter extends BaseAdapter {

    private Activity activity;
    private List<PacJobRefuelPhase> pacJobRefuelPhaseList = new ArrayList<>();

    public PacJobRefuelPhaseSpinnerAdapter(Activity activity, List<PacJobRefuelPhase> pacJobRefuelPhaseList) {
        this.activity = activity;
        // Order matters: the placeholder needs the activity for its title and must take position
        // 0.
        initPleaseSelectOption();

        if (pacJobRefuelPhaseList != null && pacJobRefuelPhaseList.size() > 0) {
            this.pacJobRefuelPhaseList.addAll(pacJobRefuelPhaseList);
        }
    }

    private void initPleaseSelectOption() {
        PacJobRefuelPhase pacJobRefuelPhase = new PacJobRefuelPhase();
        pacJobRefuelPhase.setId(-1);
        pacJobRefuelPhase.setName(activity.getString(R.string.title_please_select));
        pacJobRefuelPhaseList.add(pacJobRefuelPhase);
    }

    @Override
    public int getCount() {
        return pacJobRefuelPhaseList.size();
    }

    @Override
    public PacJobRefuelPhase getItem(int position) {
        return pacJobRefuelPhaseList.get(position);
    }

    @Override
    public long getItemId(int id) {
        // Looks up a phase by id and returns its index, so the id of the third phase the caller
        // supplied returns 3 because of the placeholder, and an unknown id returns -1.
        if (pacJobRefuelPhaseList != null && pacJobRefuelPhaseList.size() > 0) {
            for (int i = 0; i < pacJobRefuelPhaseList.size(); i++) {
                if (pacJobRefuelPhaseList.get(i) != null && pacJobRefuelPhaseList.get(i).getId() == id) {
                    return i;
                }
            }
        }

        return -1;
    }

    public int getIdByPosition(int position) {
        // Position 0 yields -1, the placeholder's id, which is also what getPositionById returns
        // for an unknown id.
        return (pacJobRefuelPhaseList.get(position) != null) ? pacJobRefuelPhaseList.get(position).getId() : -1;
    }

    public int getPositionById(int refuelPhaseId) {
        for (int i = 0; i < pacJobRefuelPhaseList.size(); i++) {
            if (pacJobRefuelPhaseList.get(i) != null && pacJobRefuelPhaseList.get(i).getId() == refuelPhaseId) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PacJobRefuelPhase pacJobRefuelPhase = getItem(position);
        if (pacJobRefuelPhase != null) {

            TextView textView = new TextView(activity);
            textView.setText(pacJobRefuelPhase.getName());
            textView.setBackground(activity.getResources().getDrawable(R.drawable.background_line_bottom_theme));
            textView.setPadding(20, 10, 20, 10);

            return textView;
        }

        return null;
    }

}
