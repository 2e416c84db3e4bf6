/*
 * Shows a dialog with two photo slots, before and after, for the weight of one zone of a PacJob.
 * Photos can be viewed, taken, uploaded, saved to the device and deleted. onActivityCreated
 * unwraps the job and zone from the arguments in initialData, then initialView fills the titles,
 * icons and dates, loads each weight attachment with Glide and binds per-slot listeners that hold
 * that attachment. A tap on an empty slot starts the camera; onActivityResult saves the photo and
 * starts UploadPacJobPhotoAsyncTask. After an upload or a delete succeeds, loadPacJob swaps in the
 * job the server returned, selects the same zone again by id and reruns initialView. The fields
 * pacJob, pacJobZone, pacJobStatusCode and photoErrorId are shared by all of these paths. The OK
 * button hands the latest pacJob to the registered listener.
 */
package dev.ralvilin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.frosquivel.magicalcamera.MagicalCamera;

import dev.ralvilin.R;
import dev.ralvilin.adapter.ContextMenuAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobAttach;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.async.UploadPacJobPhotoAsyncTask;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.ImageUtils;
import dev.ralvilin.data.PacJobAttachType;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.fragment.PacJobAttachSliderDialogFragment;
import dev.ralvilin.listeners.OnPacJobDataChangedListener;
import dev.ralvilin.manager.CameraManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

public class VehicleWeightPictureDialog extends DialogFragment {

    /**
     * Request codes for the two slots. They go to takePhotoInFragment, come back in
     * onActivityResult to pick the attach type, and tell a slot's menu which image view to save
     * from.
     */
    public static final int REQUEST_CODE_TAKE_WEIGHT_PHOTO_BEFORE = 22;
    public static final int REQUEST_CODE_TAKE_WEIGHT_PHOTO_AFTER = 23;

    private PacJob pacJob;
    private PacJobZone pacJobZone;
    private PacJobStatusCode pacJobStatusCode;
    private CameraManager cameraManager;
    /**
     * Maps an attachment id to true once Glide has failed to load it. Entries are only ever put by
     * GlideRequestListener.onLoadFailed. The save-picture choice checks this map so it never saves
     * the error drawable.
     */
    private Map<Integer, Boolean> photoErrorId = new HashMap<>();
    /**
     * Built once in onCreateView and reused for every long press. Each press sets a new adapter on
     * it before create().show().
     */
    private AlertDialog.Builder weightPhotoChoiceDialogBuilder;
    /**
     * Replaced on each long press. onChoiceSelected reads it to turn the clicked index into a
     * MenuChoice.
     */
    private ContextMenuAdapter weightPhotoChoiceAdapter;
    private OnPacJobDataChangedListener onPacJobDataChangedListener;
    /**
     * Built in initialData and used by every Glide request in initialView, so initialData has to
     * run first.
     */
    private RequestOptions glideRequestOptions;

    private ImageView photoWeightBefore, photoWeightAfter;
    private TextView txtPhotoWeightBefore, txtPhotoWeightAfter;
    private TextView txtPhotoWeightDateBefore, txtPhotoWeightDateAfter;
    private TextView txtPhotoWeightLocation;
    private Button btnOk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view itself.
        final View view = inflater.inflate(R.layout.dialog_vehicle_weight_picture, container, false);

        photoWeightBefore = (ImageView) view.findViewById(R.id.photoWeightBefore);
        photoWeightAfter = (ImageView) view.findViewById(R.id.photoWeightAfter);
        txtPhotoWeightBefore = (TextView) view.findViewById(R.id.txtPhotoWeightBefore);
        txtPhotoWeightAfter = (TextView) view.findViewById(R.id.txtPhotoWeightAfter);
        txtPhotoWeightDateBefore = (TextView) view.findViewById(R.id.txtPhotoWeightDateBefore);
        txtPhotoWeightDateAfter = (TextView) view.findViewById(R.id.txtPhotoWeightDateAfter);
        txtPhotoWeightLocation = (TextView) view.findViewById(R.id.txtPhotoWeightLocation);
        btnOk = (Button) view.findViewById(R.id.btnOk);

        // The listener gets the current pacJob. After an upload or delete, that is the object
        // loadPacJob took from the server, not the one from the arguments.
        btnOk.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (onPacJobDataChangedListener != null) {
                    onPacJobDataChangedListener.onPacJobChanged(pacJob);
                }
                dismiss();
            }
        });

        // Created together with the views so it exists before any slot click, activity result or
        // permission result reaches it.
        cameraManager = new CameraManager(getActivity(), 60);
        weightPhotoChoiceDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppAlertDialog);
        return view;
    }

    /**
     * Optional. The OK handler skips the call when no listener is set.
     */
    public void setOnPacJobDataChangedListener(OnPacJobDataChangedListener onPacJobDataChangedListener) {
        this.onPacJobDataChangedListener = onPacJobDataChangedListener;
    }

    /**
     * Reads the job and zone from the arguments. When no job can be unwrapped, pacJobStatusCode
     * stays null. A null code matches none of the terminal statuses, so initialView still shows
     * the camera icons.
     */
    private void initialData() {
        // get data
        Bundle bundle = getArguments();
        if (BeanUtils.isNotEmpty(bundle)) {
            pacJob = Parcels.unwrap(bundle.getParcelable(AppConstant.BUNDLE_KEY_PACJOB));
            if (pacJob != null) {
                pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
            }
            pacJobZone = Parcels.unwrap(bundle.getParcelable(AppConstant.BUNDLE_KEY_PACJOB_ZONE));
        }

        // set image request options
        glideRequestOptions = new RequestOptions()
                .centerInside()
                .placeholder(R.drawable.ic_action_three_dot_gray)
                .error(R.drawable.ic_action_explanation_red);
    }

    private void initialView() {

        // The titles and location are only set when a zone came in. Without one, the layout's own
        // texts remain.
        if (BeanUtils.isNotEmpty(pacJobZone)) {
            // An empty zone name shows "-" instead of a blank field.
            txtPhotoWeightLocation.setText(!TextUtils.isEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : "-");

            if (BeanUtils.isNotEmpty(pacJobZone.getZoneType())) {
                // A receive zone uses the receive titles and a shipping zone the shipping titles. Any
                // other value keeps the layout's titles.
                switch (pacJobZone.getZoneType()) {
                    case PacJobZone.ZONE_TYPE_RECEIVE:
                        txtPhotoWeightBefore.setText(getString(R.string.title_weight_receive_before));
                        txtPhotoWeightAfter.setText(getString(R.string.title_weight_receive_after));
                        break;

                    case PacJobZone.ZONE_TYPE_SHIPPING:
                        txtPhotoWeightBefore.setText(getString(R.string.title_weight_shipping_before));
                        txtPhotoWeightAfter.setText(getString(R.string.title_weight_shipping_after));
                        break;
                }
            }
        }

        // For cancelled, finished or closed jobs the slots start empty because no new photo can be
        // taken. Every other status shows the camera-plus icon tinted with the theme's primary
        // color. An attachment loaded below replaces either one.
        if (pacJobStatusCode == PacJobStatusCode.CANCELLED || pacJobStatusCode == PacJobStatusCode.FINISHED || pacJobStatusCode == PacJobStatusCode.CLOSED) {
            // clear drawable
            photoWeightBefore.setImageDrawable(null);
            photoWeightAfter.setImageDrawable(null);
        } else {
            // set default drawable
            photoWeightBefore.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_camera_plus_theme));
            photoWeightAfter.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_camera_plus_theme));

            // applied theme color
            DataUtils.applyDrawableToThemeColorPrimary(getActivity(), photoWeightBefore.getDrawable());
            DataUtils.applyDrawableToThemeColorPrimary(getActivity(), photoWeightAfter.getDrawable());
        }

        // clear text
        txtPhotoWeightDateBefore.setText(null);
        txtPhotoWeightDateAfter.setText(null);

        // A fresh pair of listeners is made on each run, so attachments from an earlier job are
        // dropped. A slot whose listener never gets an attachment treats a tap as "take a photo".
        final OnClickWeightPhotoListeners onClickBeforePhotoListener = new OnClickWeightPhotoListeners(REQUEST_CODE_TAKE_WEIGHT_PHOTO_BEFORE);
        final OnClickWeightPhotoListeners onClickAfterPhotoListener = new OnClickWeightPhotoListeners(REQUEST_CODE_TAKE_WEIGHT_PHOTO_AFTER);

        if (BeanUtils.isNotEmpty(pacJobZone.getZoneAttach())) {
            for (PacJobAttach attach : pacJobZone.getZoneAttach()) {
                // Attachments without a path or name cannot be turned into a URL and are skipped.
                if (!TextUtils.isEmpty(attach.getPath()) && !TextUtils.isEmpty(attach.getName())) {

                    StringBuilder date = new StringBuilder();
                    // With a created date, the text becomes "( " + the formatted date + " )".
                    // Without one it stays the empty string, which still clears the label.
                    if (BeanUtils.isNotEmpty(attach.getCreatedDate())) {
                        date.append("( ").append(DateUtils.formatDate(attach.getCreatedDate(), AppConstant.APP_DATETIME_FORMAT)).append(" )");
                    }

                    String url = DataUtils.generatePacJobAttachURL(attach);

                    // The listener records load failures under this attachment's id. Until the
                    // load finishes, the placeholder shows; if it fails, the error drawable shows.
                    RequestBuilder<Drawable> glideRequest = Glide.with(getActivity())
                            .load(url)
                            .apply(glideRequestOptions)
                            .listener(new GlideRequestListener(attach.getAttachId()));

                    PacJobAttachType pacJobAttachType = PacJobAttachType.getType(attach.getType());

                    // Receive and shipping types go to the same slot. When several attachments map
                    // to one slot, the last one in the list wins: Glide cancels the earlier
                    // request on that view, and its date and listener attachment are overwritten.
                    // Other attach types are ignored here.
                    if (pacJobAttachType == PacJobAttachType.WEIGHT_BEFORE_RECEIVE || pacJobAttachType == PacJobAttachType.WEIGHT_BEFORE_SHIPPING) {

                        glideRequest.into(photoWeightBefore);

                        // set date
                        txtPhotoWeightDateBefore.setText(date.toString());

                        // set pacjob attach obj
                        onClickBeforePhotoListener.setPacJobAttach(attach);
                    } else if (pacJobAttachType == PacJobAttachType.WEIGHT_AFTER_RECEIVE || pacJobAttachType == PacJobAttachType.WEIGHT_AFTER_SHIPPING) {

                        glideRequest.into(photoWeightAfter);

                        // set date
                        txtPhotoWeightDateAfter.setText(date.toString());

                        // set pacjob attach obj
                        onClickAfterPhotoListener.setPacJobAttach(attach);
                    }
                }
            }
        }

        // set click listener
        photoWeightBefore.setOnClickListener(onClickBeforePhotoListener);
        photoWeightBefore.setOnLongClickListener(onClickBeforePhotoListener);
        photoWeightAfter.setOnClickListener(onClickAfterPhotoListener);
        photoWeightAfter.setOnLongClickListener(onClickAfterPhotoListener);
    }

    /**
     * Called with the job returned after an upload or delete. A null job leaves everything
     * unchanged. The zone is matched by id inside the new job. For example, with zone 5 shown and
     * a response holding zones 3 and 5, zone 5 of the new job is used, so its new attachments
     * appear. If no id matches, the old zone object stays.
     */
    private void loadPacJob(PacJob pacJob) {
        if (BeanUtils.isNotNull(pacJob)) {

            // reassign new pacjob
            this.pacJob = pacJob;

            if (this.pacJob != null) {

                // reassign status code
                this.pacJobStatusCode = DataUtils.getPacJobStatusCode(this.pacJob);

                // re-assign current selected pacjobzone
                if (BeanUtils.isNotEmpty(this.pacJob.getPacjobZone())) {
                    for (PacJobZone pacJobZone : this.pacJob.getPacjobZone()) {
                        if (pacJobZone.getZoneId() == this.pacJobZone.getZoneId()) {
                            this.pacJobZone = pacJobZone;
                            break;
                        }
                    }
                }

                // initial view
                initialView();
            }
        }
    }

    /**
     * Runs after onCreateView, so the view fields and cameraManager already exist. initialData
     * must come before initialView, which reads the fields it sets.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initialData();
        initialView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to cameraManager before anything else, because saveWeightPhotoAndUpload
        // reads the captured photo back through getPhotoAsBitmap.
        cameraManager.resultTakePhoto(requestCode, resultCode, data);

        // Cancelled or failed captures stop here without any upload.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CODE_TAKE_WEIGHT_PHOTO_BEFORE) {

                // The photo type is the weight attach type of the slot and zone.
                // OnUploadPhotoListeners uses the same codes to pick the image view. A zone type
                // other than receive or shipping uploads nothing.
                switch (pacJobZone.getZoneType()) {
                    case PacJobZone.ZONE_TYPE_RECEIVE:
                        saveWeightPhotoAndUpload(PacJobAttachType.WEIGHT_BEFORE_RECEIVE.getValue());
                        break;
                    case PacJobZone.ZONE_TYPE_SHIPPING:
                        saveWeightPhotoAndUpload(PacJobAttachType.WEIGHT_BEFORE_SHIPPING.getValue());
                        break;
                }

            } else if (requestCode == REQUEST_CODE_TAKE_WEIGHT_PHOTO_AFTER) {

                switch (pacJobZone.getZoneType()) {
                    case PacJobZone.ZONE_TYPE_RECEIVE:
                        saveWeightPhotoAndUpload(PacJobAttachType.WEIGHT_AFTER_RECEIVE.getValue());
                        break;
                    case PacJobZone.ZONE_TYPE_SHIPPING:
                        saveWeightPhotoAndUpload(PacJobAttachType.WEIGHT_AFTER_SHIPPING.getValue());
                        break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cameraManager.resultPermissionRequest(requestCode, permissions, grantResults);
    }

    /**
     * Does nothing when cameraManager has no bitmap. Otherwise it shows a progress dialog, saves a
     * compressed JPEG under the fixed temp name in the app temp directory, and uploads it under
     * the given attach type. This method dismisses the progress dialog only on an empty file name
     * or an exception. On the upload path it is still showing when the method returns.
     */
    private void saveWeightPhotoAndUpload(int type) {
        if (BeanUtils.isNotEmpty(cameraManager.getPhotoAsBitmap())) {

            // display progress dialog
            DialogUtils.showProgressDialog(getActivity(), null, getString(R.string.saving), false);

            // save photo
            try {
                String fileName = cameraManager.savePhotoWithCompress(
                        AppConstant.TEMP_FILE_NAME,
                        AppConstant.DIR_APP_TMP,
                        MagicalCamera.JPEG,
                        50,
                        720,
                        480);

                // upload to server
                if (!TextUtils.isEmpty(fileName)) {
                    // executeOnExecutor with THREAD_POOL_EXECUTOR lets the upload run in parallel
                    // instead of waiting on AsyncTask's default serial queue. The listener carries
                    // the type so the success handler knows which slot to fill.
                    new UploadPacJobPhotoAsyncTask(
                            getActivity(),
                            pacJob,
                            type,
                            pacJobZone.getZoneId(),
                            fileName,
                            new OnUploadPhotoListeners(type)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    DialogUtils.dismissProgressDialog();
                    AppUtils.showToast(getActivity(), getString(R.string.error_cannot_save_photo));
                }

            } catch (Exception e) {
                // dismiss
                DialogUtils.dismissProgressDialog();
                // exception
                e.printStackTrace();
                AppUtils.showToast(getActivity(), e.getMessage());
            }
        }
    }

    /**
     * Opens the slider with a one-item list at position 0, filtered to this attachment's type, and
     * passes the status name on. The slider's delete callback is onDeletePacJobAttachListener, so
     * deleting there reloads this dialog too.
     */
    private void viewWeightPhoto(PacJobAttach pacJobAttach) {
        ArrayList<PacJobAttach> list = new ArrayList<>();
        list.add(pacJobAttach);

        if (list.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(AppConstant.BUNDLE_KEY_PACJOB_ATTACH_LIST, Parcels.wrap(list));
            bundle.putInt(AppConstant.BUNDLE_KEY_PACJOB_ATTACH_POSITION, 0);
            bundle.putInt(AppConstant.BUNDLE_KEY_PACJOB_ATTACH_TYPE_FILTER, pacJobAttach.getType());
            // pacJobStatusCode.name() needs a status, which initialData only sets when a job was
            // unwrapped.
            bundle.putString(AppConstant.BUNDLE_KEY_PACJOB_STATUS_CODE, pacJobStatusCode.name());

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            PacJobAttachSliderDialogFragment viewPhotoDialog = PacJobAttachSliderDialogFragment.newInstance();
            viewPhotoDialog.setArguments(bundle);
            viewPhotoDialog.setOnDeletePacJobAttachListener(onDeletePacJobAttachListener);
            viewPhotoDialog.show(fragmentTransaction, getClass().getSimpleName());
        }

    }

    /**
     * Asks for confirmation first. Only the confirm button calls the API, with the attachment's
     * pac id and attach id. The cancel button just closes the confirm dialog.
     */
    private void deleteWeightPhoto(final PacJobAttach pacJobAttach) {
        if (BeanUtils.isNotEmpty(pacJobAttach)) {

            DialogUtils.showConfirmDialog(getActivity(), getString(R.string.confirm_delete_photo), new DialogUtils.OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {

                    // show progress dialog
                    DialogUtils.showProgressDialog(getActivity(), null, getString(R.string.deleting), false);

                    // request api
                    ApiRequester.Request(ApiRequester.getService().deletePacJobPhoto(pacJobAttach.getPacId(), pacJobAttach.getAttachId()), PacJob.class, new ResponseAsyncListener<PacJob>() {
                        @Override
                        public void OnSuccess(PacJob response) {
                            // dismiss progress dialog
                            DialogUtils.dismissProgressDialog();

                            try {
                                // call listener
                                if (onDeletePacJobAttachListener != null) {
                                    onDeletePacJobAttachListener.onDeleted(response);
                                }

                            } catch (Exception e) {
                                // exception
                                e.printStackTrace();
                                DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), e.getMessage());
                            }
                        }

                        @Override
                        public void OnError(String message) {
                            // dismiss progress dialog
                            DialogUtils.dismissProgressDialog();

                            // error
                            DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), message);
                        }

                        @Override
                        public void OnFailure(String message, Throwable t) {
                            // dismiss progress dialog
                            DialogUtils.dismissProgressDialog();

                            // failure
                            DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), message);
                        }
                    });
                }
            }, new DialogUtils.OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, getString(R.string.confirm), getString(R.string.cancel));
        }
    }

    /**
     * Keeps the attach type the upload was started with.
     */
    class OnUploadPhotoListeners implements UploadPacJobPhotoAsyncTask.OnUploadPhotoListeners {

        private int photoType;

        public OnUploadPhotoListeners(int photoType) {
            this.photoType = photoType;
        }

        @Override
        public void onUploadSuccess(PacJob pacJob) {
            // loadPacJob runs first so the listeners are rebuilt with the new attachment. The
            // captured bitmap is then shown in the slot that matches the type: before-types go to
            // the before view, after-types to the after view.
            loadPacJob(pacJob);

            if(photoType == PacJobAttachType.WEIGHT_BEFORE_RECEIVE.getValue() || photoType == PacJobAttachType.WEIGHT_BEFORE_SHIPPING.getValue()){
                // show photo to image view
                cameraManager.showPhotoToImageView(photoWeightBefore);
            }else if(photoType == PacJobAttachType.WEIGHT_AFTER_RECEIVE.getValue() || photoType == PacJobAttachType.WEIGHT_AFTER_SHIPPING.getValue()){
                // show photo to image view
                cameraManager.showPhotoToImageView(photoWeightAfter);
            }
        }

        @Override
        public void onUploadFailed(String message) {
            DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), message);
        }
    }

    /**
     * Records failed loads by attachment id for the save-picture check.
     */
    class GlideRequestListener implements RequestListener<Drawable> {

        private int attachId;

        public GlideRequestListener(int attachId) {
            this.attachId = attachId;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            photoErrorId.put(attachId, true);
            // Returning false lets Glide go on to its normal handling of the target, so the error
            // drawable is still shown.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    }

    /**
     * One instance per slot. photoCode is the slot's request code, and a null pacJobAttach means
     * the slot has no photo.
     */
    private class OnClickWeightPhotoListeners extends OnOneClickListener implements View.OnLongClickListener {

        private int photoCode;
        private PacJobAttach pacJobAttach;

        public OnClickWeightPhotoListeners(int photoCode) {
            this.photoCode = photoCode;
        }

        public PacJobAttach getPacJobAttach() {
            return pacJobAttach;
        }

        public void setPacJobAttach(PacJobAttach pacJobAttach) {
            this.pacJobAttach = pacJobAttach;
        }

        @Override
        public void onOneClick(View v) {

            try {
                // For terminal statuses a tap only opens an existing photo, and an empty slot does
                // nothing. For other statuses a tap opens the photo if there is one, otherwise it
                // starts the camera with this slot's request code. Exceptions are logged to
                // Crashlytics instead of being thrown.
                if (pacJobStatusCode == PacJobStatusCode.CANCELLED || pacJobStatusCode == PacJobStatusCode.FINISHED || pacJobStatusCode == PacJobStatusCode.CLOSED) {
                    if (BeanUtils.isNotEmpty(pacJobAttach)) {
                        viewWeightPhoto(pacJobAttach);
                    }
                } else {
                    if (BeanUtils.isNotEmpty(pacJobAttach)) {
                        viewWeightPhoto(pacJobAttach);
                    } else {
                        // take photo
                        cameraManager.takePhotoInFragment(VehicleWeightPictureDialog.this, photoCode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        @Override
        public boolean onLongClick(View v) {

            try {
                // create context menu
                ArrayList<ContextMenuAdapter.MenuChoice> list = new ArrayList<>();

                // UNKNOWN counts as read-only here, but not in onOneClick or initialView. Menu
                // codes: 1 saves, 2 takes a photo, 3 deletes. For example, an active job with a
                // photo gets save, take and delete. An active job without a photo gets only take.
                // A read-only job without a photo gets an empty list, so no menu opens.
                if (pacJobStatusCode == PacJobStatusCode.CANCELLED || pacJobStatusCode == PacJobStatusCode.FINISHED || pacJobStatusCode == PacJobStatusCode.CLOSED || pacJobStatusCode == PacJobStatusCode.UNKNOWN) {
                    if (BeanUtils.isNotEmpty(pacJobAttach)) {
                        list.add(new ContextMenuAdapter.MenuChoice(getString(R.string.title_save_picture), 1));
                    }
                } else {
                    if (pacJobAttach == null) {
                        list.add(new ContextMenuAdapter.MenuChoice(getString(R.string.title_take_photo), 2));
                    } else {
                        list.add(new ContextMenuAdapter.MenuChoice(getString(R.string.title_save_picture), 1));
                        list.add(new ContextMenuAdapter.MenuChoice(getString(R.string.title_take_photo), 2));
                        list.add(new ContextMenuAdapter.MenuChoice(getString(R.string.delete), 3));
                    }
                }

                if (list.size() > 0) {
                    // The adapter is kept in a field so onChoiceSelected can resolve the chosen
                    // index against this same list.
                    weightPhotoChoiceAdapter = new ContextMenuAdapter(getActivity(), list);
                    weightPhotoChoiceDialogBuilder.setAdapter(weightPhotoChoiceAdapter, onChoiceSelected);
                    weightPhotoChoiceDialogBuilder.create().show();

                    // Returning true consumes the long press. Android then does not also fire the
                    // click listener.
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            // Reached when no menu was shown or an exception occurred. The event is not consumed,
            // so normal click handling can still follow.
            return false;
        }

        /**
         * Each slot's listener has its own instance, so a choice acts on that slot's photoCode and
         * pacJobAttach.
         */
        private DialogUtils.OnOneClickListener onChoiceSelected = new DialogUtils.OnOneClickListener() {
            @Override
            public void onOneClick(DialogInterface dialog, int which) {

                if (weightPhotoChoiceAdapter != null) {

                    ContextMenuAdapter.MenuChoice menuChoice = weightPhotoChoiceAdapter.getItem(which);

                    // handle context menu
                    if (menuChoice != null) {
                        switch (menuChoice.getCode()) {
                            case 1:
                                // pick image view
                                ImageView imageView = photoWeightBefore;
                                // The request code decides which view the bitmap is taken from.
                                // Any code other than the after code uses the before view.
                                if (photoCode == REQUEST_CODE_TAKE_WEIGHT_PHOTO_AFTER) {
                                    imageView = photoWeightAfter;
                                }
                                // save photo
                                if (BeanUtils.isNotEmpty(pacJobAttach) && BeanUtils.isNotEmpty(imageView)) {
                                    try {
                                        // check photo error
                                        if (BeanUtils.isNotEmpty(photoErrorId.get(pacJobAttach.getAttachId())) && photoErrorId.get(pacJobAttach.getAttachId())) {
                                            AppUtils.showToast(getActivity(), getString(R.string.error_cannot_save_picture_please_try_again));
                                            return;
                                        }

                                        // get bitmap
                                        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                                        // save photo
                                        DataUtils.downloadPhoto(getActivity(), bitmap, new ImageUtils.OnImageGeneratedListeners() {
                                            @Override
                                            public void onImageGenerated(String fileName) {
                                                AppUtils.showToast(getActivity(), getString(R.string.info_picture_saved));
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AppUtils.showToast(getActivity(), getString(R.string.error_cannot_save_picture_please_try_again));
                                    }
                                }
                                break;
                            case 2:
                                // take photo
                                cameraManager.takePhotoInFragment(VehicleWeightPictureDialog.this, photoCode);
                                break;
                            case 3:
                                // Goes through deleteWeightPhoto's confirm dialog. The attachment
                                // is read from this slot's listener when the choice is made.
                                deleteWeightPhoto(pacJobAttach);
                                break;
                        }
                    }

                }
                // The menu dialog is dismissed for every choice except a refused save, which returns
                // above.
                dialog.dismiss();
            }
        };
    }

    /**
     * Shared by the slider dialog and deleteWeightPhoto. Each successful delete reloads the dialog
     * from the job the server returned.
     */
    private PacJobAttachSliderDialogFragment.OnDeletePacJobAttachListener onDeletePacJobAttachListener = new PacJobAttachSliderDialogFragment.OnDeletePacJobAttachListener() {
        @Override
        public void onDeleted(PacJob pacJob) {
            loadPacJob(pacJob);
        }
    };
}
