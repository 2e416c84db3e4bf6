/*
 * Keeps two parallel arrays, the item texts and their ticked flags; setItems replaces both
 * together, so they stay the same length. Every change, whether a tick in the dialog, setItems or
 * setSelection, ends in updateDisplay, which rewrites the adapter's single entry. The spinner text
 * therefore updates while the dialog is still open.
 */
package dev.ralvilin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spinner that lets the user tick several items in a dialog. Its single displayed item is the
 * selected texts joined by ", ".
 */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    private ArrayAdapter<String> adapter;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the row's index in items, so it indexes selection directly.
        selection[which] = isChecked;
        updateDisplay();
    }

    @Override
    public boolean performClick() {
        // Passes the same selection array, so the dialog opens with the current ticks. The OK
        // button only dismisses. The platform dropdown never opens because super is not called.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selection, this)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    /**
     * Replaces the items; nothing is selected until setSelection is called.
     */
    public void setItems(List<String> items) {
        this.items = items.toArray(new String[items.size()]);
        // A fresh all-false array, so earlier ticks never carry over, not even for texts that
        // stay.
        this.selection = new boolean[this.items.length];
        updateDisplay();
    }

    /**
     * Selects exactly the items whose text is in the given list.
     */
    public void setSelection(List<String> selectedItems) {
        for (int i = 0; i < items.length; i++) {
            // Matches by text: items missing from the list are unticked, and duplicate texts are
            // ticked together. For example, items A, B, C with [C, X] tick only C, and the spinner
            // shows "C".
            selection[i] = selectedItems.contains(items[i]);
        }
        updateDisplay();
    }

    public void setSelection(String[] selectedItems) {
        setSelection(Arrays.asList(selectedItems));
    }

    public List<String> getSelectedStrings() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) {
                selected.add(items[i]);
            }
        }
        return selected;
    }

    private void updateDisplay() {
        // Clearing first keeps the adapter at one entry. When nothing is ticked, that entry is the
        // empty string.
        adapter.clear();
        adapter.add(TextUtils.join(", ", getSelectedStrings()));
    }
}
