package dev.ralvilin.plugin.searchablespinner;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.toptoche.searchablespinnerlibrary.SearchableListDialog;

import dev.ralvilin.adapter.VehicleSpinnerAdapter;

import java.util.ArrayList;

/**
 * Spinner that opens ThGpsSearchableListDialog instead of the platform dropdown. The dialog lists
 * the display text of every adapter item; picking one selects that item's position in the full
 * adapter list.
 */
public class ThGpsSearchableSpinner extends Spinner {

    private static final String TAG_DIALOG = "ThGpsSearchableSpinner.DIALOG";

    private String title;
    private String positiveButtonText;
    /**
     * The texts shown in the last dialog, in adapter order. selectByText maps a picked text back
     * to its position here.
     */
    private ArrayList<String> itemTexts = new ArrayList<>();

    public ThGpsSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches never reach Spinner, so its own dropdown is never shown.
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
            // A click fires only on release, and only while the spinner is enabled.
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        Activity activity = findActivity(getContext());
        // The tag check stops a second tap from opening another dialog while one is showing.
        // Without an adapter or an Activity, nothing opens.
        if (adapter == null || activity == null
                || activity.getFragmentManager().findFragmentByTag(TAG_DIALOG) != null) {
            return false;
        }

        // Rebuilt on every open, so adapter changes since the last open are shown.
        itemTexts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            itemTexts.add(getItemText(adapter, i));
        }

        ThGpsSearchableListDialog dialog = ThGpsSearchableListDialog.newInstance(itemTexts);
        dialog.setTitle(title);
        dialog.setPositiveButton(positiveButtonText);
        dialog.setOnSearchableItemClickListener(new OnItemPicked(this));
        dialog.show(activity.getFragmentManager(), TAG_DIALOG);
        return true;
    }

    /**
     * The dialog hands back the text and its position in the filtered list, so the position in
     * the full list is found by the text.
     */
    private void selectByText(String text) {
        // If texts repeat, the first matching position wins.
        int position = itemTexts.indexOf(text);
        if (position != -1) {
            setSelection(position);
        }
    }

    private static String getItemText(SpinnerAdapter adapter, int position) {
        if (adapter instanceof VehicleSpinnerAdapter) {
            return ((VehicleSpinnerAdapter) adapter).getVehicleTextByPosition(position);
        }
        // Other adapters show their item's toString(), and a null item shows "null".
        return String.valueOf(adapter.getItem(position));
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found. Returns null if the chain ends
        // without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The dialog saves its click listener in its state bundle, so the listener must be
     * Serializable; the spinner is therefore held transiently and a restored dialog only closes.
     */
    private static class OnItemPicked implements SearchableListDialog.SearchableItem {
        /**
         * Null in a dialog restored after recreation, because transient fields are not serialized.
         */
        private transient ThGpsSearchableSpinner spinner;

        OnItemPicked(ThGpsSearchableSpinner spinner) {
            this.spinner = spinner;
        }

        @Override
        public void onSearchableItemClicked(Object item, int position) {
            if (spinner != null) {
                spinner.selectByText((String) item);
            }
        }
    }
}
