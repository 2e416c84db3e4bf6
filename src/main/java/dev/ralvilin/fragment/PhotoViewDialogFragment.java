/*
 * Shows one image full-screen from the path in the arguments, with buttons to close, rotate by 90
 * degrees, save to the DCIM folder and, when allowed, delete. The image is loaded with Glide, and
 * a failed load sets isGlideError, which turns off rotate, save and delete. Delete only hands the
 * dialog's arguments to a Listener set through setListener, so the caller performs the removal.
 * newInstance keeps the latest instance in a static field that onDestroy clears.
 */
package dev.ralvilin.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.github.chrisbanes.photoview.PhotoView;

import dev.ralvilin.R;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.ImageUtils;

import java.io.File;

public class PhotoViewDialogFragment extends DialogFragment {

    /**
     * Boolean argument; when missing or false the delete button is hidden and loses its click
     * listener.
     */
    public static final String BUNDLE_KEY_CAN_DELETE = "CAN_DELETE";

    /**
     * Holds the most recently created instance in a static field until it is destroyed, so each
     * call to newInstance replaces the previous one.
     */
    private static PhotoViewDialogFragment instance;
    /**
     * Stays null unless setListener is called, and then delete does nothing.
     */
    private Listener listener;
    private PhotoView photoView;
    private ImageButton btnBack, btnPhotoRotate, btnPhotoDelete, btnPhotoDownload;
    private RequestOptions glideRequestOptions;
    /**
     * Set by a failed load and never reset, so once the image fails to load, rotate, save and
     * delete stay off for the life of the dialog.
     */
    private boolean isGlideError = false;

    /**
     * Both methods return false so Glide still does its default handling: the error drawable on
     * failure and the image placed in the view on success.
     */
    private RequestListener<Drawable> glideRequestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            isGlideError = true;
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    public static PhotoViewDialogFragment newInstance() {
        instance = new PhotoViewDialogFragment();
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if a newer instance has not already replaced it.
        if (instance == this) instance = null;
    }

    //region Life cycle method
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen theme with no title bar, so the image fills the screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_view_dialog, container, false);
        btnBack = (ImageButton) view.findViewById(R.id.btnSliderBack);
        btnPhotoRotate = (ImageButton) view.findViewById(R.id.btnSliderPhotoRotate);
        btnPhotoDelete = (ImageButton) view.findViewById(R.id.btnSliderPhotoDelete);
        btnPhotoDownload = (ImageButton) view.findViewById(R.id.btnSliderPhotoDownload);
        photoView = (PhotoView) view.findViewById(R.id.zoomageView);

        btnBack.setOnClickListener(onClickBack);
        btnPhotoRotate.setOnClickListener(onClickRotate);
        btnPhotoDelete.setOnClickListener(onClickDelete);
        btnPhotoDownload.setOnClickListener(onClickDownload);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here because onActivityCreated, which runs later, needs it for the first load;
        // centerInside fits the whole image in the view.
        glideRequestOptions = new RequestOptions().centerInside()
                .error(R.drawable.ic_action_explanation_red);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads PHOTO_PATH from the arguments; with no arguments or an empty path nothing is
        // loaded and the view stays empty.
        if (isAdded() && getActivity() != null) {
            Bundle args = getArguments();
            if (args != null) {
                String imagePath = args.getString("PHOTO_PATH", null);
                if (!args.getBoolean(BUNDLE_KEY_CAN_DELETE, false)) {
                    btnPhotoDelete.setOnClickListener(null);
                    btnPhotoDelete.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(imagePath)) {
                    Glide.with(getActivity())
                            .setDefaultRequestOptions(glideRequestOptions)
                            .load(imagePath)
                            .apply(glideRequestOptions.signature(new ObjectKey(System.currentTimeMillis())))
                            .listener(glideRequestListener)
                            .into(photoView);
                }
            }
        }
    }
    //endregion

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    //region Button's Action
    private OnOneClickListener onClickBack = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            dismiss();
        }
    };

    private OnOneClickListener onClickDelete = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // Needs a loaded image and a listener; the full arguments bundle is passed so the
            // caller can tell which photo to remove.
            if (isGlideError || getActivity() == null || listener == null || photoView == null || photoView.getDrawable() == null) return;

            listener.onDelete(getArguments());
        }
    };

    private OnOneClickListener onClickDownload = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            if (isGlideError || getActivity() == null || photoView == null || photoView.getDrawable() == null) return;

            try {
                DataUtils.checkDCIMDirectory();
                // A drawable that is not a BitmapDrawable makes this cast throw
                // ClassCastException, which the catch below reports with a toast.
                Bitmap photo = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                // Date plus the current milliseconds keeps names apart, even for several saves on
                // the same day.
                String fileName = "THGPS_"+ DateUtils.formatDate(DateUtils.getNow(), "yyyy_MM_dd") + "_" +  DateUtils.getCurrentTimeInMillis();
                ImageUtils.saveImageFile(getActivity(), AppConstant.DIR_DCIM_THGPS + File.separator + fileName, photo, Bitmap.CompressFormat.JPEG, new ImageUtils.OnImageGeneratedListeners() {
                    @Override
                    public void onImageGenerated(String imgPath) {
                        AppUtils.showToast(getActivity(), getString(R.string.info_picture_saved));
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                AppUtils.showToast(getActivity(), getString(R.string.error_cannot_save_picture_please_try_again));
            }
        }
    };

    private OnOneClickListener onClickRotate = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // Rotates whatever bitmap is on screen, so each press adds 90 degrees and four presses
            // bring back the start; this load has no request listener, so a failure here does not
            // set isGlideError.
            if (isGlideError || photoView == null || getActivity() == null) return;

            try {
                Bitmap bitmap = ImageUtils.rotateBitmap(((BitmapDrawable) photoView.getDrawable()).getBitmap(), 90f);
                Glide.with(getActivity())
                        .setDefaultRequestOptions(glideRequestOptions)
                        .load(bitmap)
                        .apply(glideRequestOptions.signature(new ObjectKey(System.currentTimeMillis())))
                        .into(photoView);
            } catch (Exception ex) {
                ex.printStackTrace();
                AppUtils.showToast(getActivity(), ex.getMessage());
            }
        }
    };
    //endregion

    public interface Listener {
        /**
         * Receives the dialog's own arguments, including PHOTO_PATH, so the implementer can find
         * and remove the photo.
         */
        void onDelete(Bundle argument);
    }

}
