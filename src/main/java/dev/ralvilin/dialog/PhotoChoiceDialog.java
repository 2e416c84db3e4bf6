/*
 * Offers two actions, taking a photo or picking one from the gallery, in a list dialog and
 * forwards the pick to the matching listener method. The constructor adds each label and records
 * its row position against a fixed key, then creates the dialog once with a shared click listener.
 * That listener closes the dialog and looks the tapped position up in the map, switching on the
 * key rather than the raw position. The rows and keys stay aligned only because each key is
 * recorded right after its label is added.
 */
package dev.ralvilin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import dev.ralvilin.R;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoChoiceDialog {

    private Activity activity;
    private Listeners listeners;
    private AlertDialog choiceDialog;

    private List<String> items = new ArrayList<>();
    /**
     * Maps row position to action key: 0 to TAKE_PHOTO and 1 to PICK_FROM_GALLERY, in the order
     * the constructor adds them.
     */
    private Map<Integer, String> itemMapping = new HashMap<>();
    private static final String TAKE_PHOTO = "TAKE_PHOTO";
    private static final String PICK_FROM_GALLERY = "PICK_FROM_GALLERY";
    /**
     * As a field initializer this runs before the constructor body, so it is already set when
     * setAdapter receives it.
     */
    private DialogInterface.OnClickListener onChoiceSelectListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int position) {
            // The dialog is closed before either listener method runs, and a null listeners object
            // only closes it.
            dialogInterface.dismiss();
            String itemValue = itemMapping.get(position);
            switch (itemValue) {
                case TAKE_PHOTO:
                    if (listeners != null) {
                        listeners.onSelectTakePhoto();
                    }
                    break;
                case PICK_FROM_GALLERY:
                    if (listeners != null) {
                        listeners.onSelectPickGallery();
                    }
                    break;

            }
        }
    };

    public interface Listeners {
        void onSelectTakePhoto();

        void onSelectPickGallery();
    }

    public PhotoChoiceDialog(@NonNull Activity activity, Listeners listeners) {
        this.activity = activity;
        this.listeners = listeners;

        items.add(activity.getString(R.string.title_take_photo));
        // items.size() - 1 is the index of the label just added, giving 0 here and 1 for the
        // gallery entry.
        itemMapping.put(items.size() - 1, TAKE_PHOTO);
        items.add(activity.getString(R.string.title_pick_photo_from_gallery));
        itemMapping.put(items.size() - 1, PICK_FROM_GALLERY);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppAlertDialog);
        builder.setAdapter(
                new ArrayAdapter<>(
                        activity,
                        android.R.layout.simple_list_item_1,
                        items), onChoiceSelectListener);
        choiceDialog = builder.create();
    }

    /**
     * No null check is needed because the constructor always creates choiceDialog.
     */
    public void show() {
        choiceDialog.show();
    }

    public void dismiss() {
        if (choiceDialog != null) {
            choiceDialog.dismiss();
        }
    }

    public void cancel() {
        if (choiceDialog != null) {
            choiceDialog.cancel();
        }
    }

}
