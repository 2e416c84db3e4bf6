/*
 * Shows one image in an AlertDialog, with an optional caption and a close button. The constructor
 * inflates the layout and builds the dialog at once from the given activity. Glide fetches the
 * image only when show() is called, so the dialog already exists before any load starts. dismiss
 * and cancel act on that same dialog instance.
 */
package dev.ralvilin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dev.ralvilin.R;
import dev.ralvilin.common.listeners.OnOneClickListener;

public class ViewImageDialog {

    private AlertDialog alertDialog;
    private Activity activity;
    private ImageView imageView;
    private TextView imageName;
    private Button btnClose;

    private String imageSrcPath, imageNameText;
    private RequestOptions glideRequestOptions;

    /**
     * Passes a null caption, so the caption row ends up hidden.
     */
    public ViewImageDialog(Activity activity, String imageSrcPath) {
        this(activity, imageSrcPath, null);
    }

    public ViewImageDialog(Activity activity, String imageSrcPath, String imageNameText) {
        this.activity = activity;
        this.imageSrcPath = imageSrcPath;
        this.imageNameText = imageNameText;
        // centerInside fits the whole image in the view without cropping. The placeholder drawable
        // shows while loading, and the error drawable shows if the load fails.
        glideRequestOptions = new RequestOptions()
                .centerInside()
                .placeholder(R.drawable.ic_action_three_dot_gray)
                .error(R.drawable.ic_action_explanation_red);
        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_view_image, null);

        imageView = view.findViewById(R.id.imageView);
        imageName = view.findViewById(R.id.imageName);
        btnClose = view.findViewById(R.id.btnClose);

        // TextUtils.isEmpty is true for both null and empty text, so either one hides the caption
        // with GONE, which also drops the space it would take.
        if (!TextUtils.isEmpty(imageNameText)) {
            imageName.setVisibility(View.VISIBLE);
            imageName.setText(imageNameText);
        } else {
            imageName.setVisibility(View.GONE);
        }

        // The close button goes through this class's own dismiss(), so every close path ends on
        // the same dialog.
        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ViewImageDialog.this.dismiss();
            }
        });

        builder.setView(view);
        alertDialog = builder.create();
        // A touch outside the dialog does not close it, so it closes only through the close button
        // or the back key.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void loadImage() {
        // With a null or empty path nothing is requested, and the ImageView keeps whatever the
        // layout gave it.
        if (!TextUtils.isEmpty(imageSrcPath)) {
            Glide.with(activity)
                    .load(imageSrcPath)
                    .apply(glideRequestOptions)
                    .into(imageView);
        }
    }

    /**
     * The image is requested again on every show, before the dialog appears, so a second show()
     * reloads it from imageSrcPath.
     */
    public void show() {
        loadImage();
        alertDialog.show();
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }
}
