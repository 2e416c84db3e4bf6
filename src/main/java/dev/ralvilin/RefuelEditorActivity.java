/*
 * Creates or edits a refuel record: litres, money, mileage, remark, tax number and date, plus a
 * gas station and a phase picked from spinners, and photos kept per attach type 1, 2 and 3.
 * onCreate reads the mode and any existing record from the intent extras and wires the views.
 * onPostCreate then fills the spinner lists from a preference cache or the server, and only after
 * that does checkAndDisplayExistData build the adapters and, in edit mode, fill the fields and
 * load the stored photos. Tapping a photo slot goes through a choice dialog, then the camera or
 * gallery result, then compression to a temp file, and the path lands in selectedPhotoMapper.
 * Saving validates the input, builds multipart parts, calls create or update and hands the saved
 * record back to the caller.
 */
package dev.ralvilin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.frosquivel.magicalcamera.MagicalCamera;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import dev.ralvilin.adapter.PacJobGasStationSpinnerAdapter;
import dev.ralvilin.adapter.PacJobRefuelPhaseSpinnerAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJobGasStation;
import dev.ralvilin.api.model.PacJobRefuel;
import dev.ralvilin.api.model.PacJobRefuelAttach;
import dev.ralvilin.api.model.PacJobRefuelPhase;
import dev.ralvilin.api.model.PacJobRefuelSelectData;
import dev.ralvilin.api.model.response.ObjectResponse;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.FilesUtils;
import dev.ralvilin.common.util.JsonUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.dialog.PhotoChoiceDialog;
import dev.ralvilin.fragment.PhotoViewDialogFragment;
import dev.ralvilin.manager.CameraManager;
import dev.ralvilin.manager.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.parceler.Parcels;

import retrofit2.Call;

/**
 * Holds all editor state for one record. currentSelectedImageView carries the tapped photo slot
 * from addPhoto through the choice dialog to onActivityResult, so only one photo request can be in
 * flight at a time.
 */
public class RefuelEditorActivity extends BaseActivity {
    /**
     * Mode values are read from the intent extra BUNDLE_KEY_REFUEL_EDITOR_MODE. Any value other
     * than these two skips both the save branches and the validation branches.
     */
    public static final int EDITOR_MODE_CREATE = 1;
    public static final int EDITOR_MODE_EDIT = 2;

    /**
     * Stays CREATE when the activity starts without extras, or without the mode key.
     */
    private int currentMode = EDITOR_MODE_CREATE;
    /**
     * Unwrapped from the intent parcel and may be null. Edit-mode code checks it before use, and
     * without it an edit-mode save builds no call.
     */
    private PacJobRefuel existsRefuel;
    /**
     * Turns off both disk and memory caching, so a temp file rewritten under the same name is read
     * again rather than served stale. The placeholder shows while loading and the error drawable
     * shows on failure.
     */
    private RequestOptions glideRequestOptions;
    private CameraManager cameraManager;
    private PhotoChoiceDialog photoChoiceDialog;
    /**
     * Written by GlideRequestListener with the attach id of each photo that failed to load. Newly
     * picked or taken photos are recorded under id 0.
     */
    private Map<Integer, Boolean> photoErrorId = new HashMap<>();
    /**
     * Maps attach type (1 mileage, 2 station monitor, 3 receipt slip) to the local path of a newly
     * taken or picked photo. Only these entries are uploaded on save. A later photo for the same
     * slot replaces the earlier path.
     */
    private Map<Integer, String> selectedPhotoMapper = new HashMap<>();
    /**
     * Maps attach type to the remote URL of a photo already on the record. It is used only for
     * viewing and is never uploaded.
     */
    private Map<Integer, String> existsPhotoMapper = new HashMap<>();
    /**
     * Filled by addAll from the cache or the server response. It is never cleared, so each load
     * appends to it.
     */
    private List<PacJobGasStation> pacJobGasStationList = new ArrayList<>();
    /**
     * Created only when its list is non-empty, so it can stay null. Validation and saving both
     * read it.
     */
    private PacJobGasStationSpinnerAdapter pacJobGasStationSpinnerAdapter;
    private List<PacJobRefuelPhase> pacJobRefuelPhaseList = new ArrayList<>();
    private PacJobRefuelPhaseSpinnerAdapter pacJobRefuelPhaseSpinnerAdapter;

    /**
     * Once true it stays true. It is set when a photo is chosen, or by the text checks in
     * onBackPressed, and it decides whether leaving asks for confirmation.
     */
    private boolean isModify;
    private UserManager userManager;
    /**
     * Built in checkAndDisplayExistData. Until the choice data has loaded it is null and tapping
     * the date does nothing.
     */
    private DatePickerDialog refuelDateDialog;
    private TextView refuelDocNo;
    private EditText refuelAmountLitre, refuelAmountMoney, refuelObjectMileage,
            refuelRemark, refuelDate, refuelTaxNo;
    private AppCompatSpinner refuelGasStation, refuelPhase;
    private ImageView refuelPhotoMileage, refuelPhotoStationMonitor, refuelPhotoReceiptSlip;
    private Button btnSave, btnBack;
    /**
     * Set by addPhoto and cleared in the finally blocks of the two display methods. A cancelled
     * camera or gallery result leaves it set until the next addPhoto overwrites it.
     */
    private ImageView currentSelectedImageView;

    /**
     * Records failed image loads by attach id without changing Glide's own handling.
     */
    class GlideRequestListener implements RequestListener<Drawable> {

        private int attachId;

        public GlideRequestListener(int attachId) {
            this.attachId = attachId;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                    boolean isFirstResource) {
            // Returning false lets Glide go on and put the error drawable into the target.
            photoErrorId.put(attachId, true);
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                       DataSource dataSource, boolean isFirstResource) {
            // Returning false lets Glide set the loaded drawable itself.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initInstance looks up views by id.
        setContentView(R.layout.activity_refuel_editor);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentMode = bundle.getInt(AppConstant.BUNDLE_KEY_REFUEL_EDITOR_MODE, EDITOR_MODE_CREATE);
            // Parcels.unwrap turns the wrapped parcelable back into the model object. If the key
            // is missing, the record stays null.
            existsRefuel = Parcels.unwrap(bundle.getParcelable(AppConstant.BUNDLE_KEY_REFUEL));
        }

        cameraManager = new CameraManager(RefuelEditorActivity.this, 60);

        // These shared options are set before any load, because checkAndDisplayExistData and both
        // photo display methods apply them.
        glideRequestOptions = new RequestOptions().centerInside().diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).placeholder(R.drawable.ic_action_three_dot_gray)
                .error(R.drawable.ic_action_explanation_red);

        // Only binds views and listeners here. Field values wait for the choice data loaded in
        // onPostCreate.
        initInstance();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading the choice lists starts here, after onCreate has bound all views, because
        // checkAndDisplayExistData writes into them.
        checkRefuelSelectData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so no photo is stored and isModify is left
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 0 is passed to cameraManager so it can capture the result before
                // displayPhotoFromTaken compresses and shows it.
                case 0:
                    cameraManager.resultTakePhoto(requestCode, resultCode, data);
                    displayPhotoFromTaken();
                    break;
                // REQUEST_CODE_PICK_PHOTO matches the gallery pick started in onSelectPickGallery.
                case AppConstant.REQUEST_CODE_PICK_PHOTO:
                    // A gallery result that carries no data URI is dropped silently.
                    if (data != null && data.getData() != null && data.getData() instanceof Uri) {
                        displayPhotoFromPicked(data.getData());
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go straight to cameraManager. The superclass handler is not called.
        cameraManager.resultPermissionRequest(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Edit mode compares each non-empty text with Double.toString of the stored value. For a
        // stored 40.0 the field shows "40.0", so typing "40" counts as a change. An emptied field
        // never counts. Tax number, date and spinners are not compared.
        if (currentMode == EDITOR_MODE_EDIT && existsRefuel != null && !isModify) {
            // On Edit Mode
            if ((!TextUtils.isEmpty(refuelAmountLitre.getText())
                    && !refuelAmountLitre.getText().toString().equals(Double.toString(existsRefuel.getAmountLitre())))
                    || (!TextUtils.isEmpty(refuelAmountMoney.getText())
                    && !refuelAmountMoney.getText().toString().equals(Double.toString(existsRefuel.getAmountMoney())))
                    || (!TextUtils.isEmpty(refuelObjectMileage.getText())
                    && !refuelObjectMileage.getText().toString().equals(Double.toString(existsRefuel.getObjectMileage())))
                    || (!TextUtils.isEmpty(refuelRemark.getText())
                    && !refuelRemark.getText().toString().equals(existsRefuel.getRemark()))) {
                isModify = true;
            }
        } else if (currentMode == EDITOR_MODE_CREATE && !isModify) {
            // On New Mode
            if (!TextUtils.isEmpty(refuelAmountLitre.getText())
                    || !TextUtils.isEmpty(refuelAmountMoney.getText())
                    || !TextUtils.isEmpty(refuelObjectMileage.getText())
                    || !TextUtils.isEmpty(refuelRemark.getText())) {
                isModify = true;
            }
        }
        // Confirm finishes without saving and cancel only closes the dialog, so the edits stay on
        // screen.
        if (isModify) {
            DialogUtils.showConfirmDialog(this, getString(R.string.confirm_has_modified_data_before_exit),
                    new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }, new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, getString(R.string.confirm), getString(R.string.cancel));
        } else {
            // No detected change, so back behaves as normal and no result is set.
            super.onBackPressed();
        }
    }

    /**
     * monthOfYear is zero-based like Calendar's month, so it is passed through unchanged.
     * Calendar.set keeps the current time of day. The formatted text is later sent to the server
     * exactly as shown.
     */
    private DatePickerDialog.OnDateSetListener onRefuelDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            try {
                Calendar selectedCal = Calendar.getInstance();
                selectedCal.set(year, monthOfYear, dayOfMonth);
                refuelDate.setText(DateUtils.formatDate(selectedCal.getTime(), AppConstant.APP_DATE_FORMAT_2));
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(RefuelEditorActivity.this, e.getMessage());
            }
        }
    };

    private OnOneClickListener onClickRefuelDate = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (refuelDateDialog != null) {
                // The date picker is shown through getFragmentManager, the platform manager, while
                // photo viewing uses the support manager.
                refuelDateDialog.show(getFragmentManager(), "refuelDateDialog");
            }
        }
    };

    private OnOneClickListener onClickSave = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // The confirm dialog appears only after validation passes. A failed check has already
            // shown its error.
            if (validateRequiredField()) {
                DialogUtils.showConfirmDialog(RefuelEditorActivity.this,
                        getString(R.string.confirm_save_data), new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                try {
                                    // Stays null in edit mode when existsRefuel is missing, and
                                    // then nothing is sent and no progress dialog appears.
                                    Call<ObjectResponse> serviceCall = null;
                                    // Each field is sent as a text part exactly as typed. Numbers
                                    // are not parsed, so for example "12.5" goes to the server as
                                    // that string.
                                    RequestBody reqUserId = ApiRequester.createRequestBodyParam(Integer.toString(UserManager.getInstance().getObjectId()));
                                    RequestBody reqAmountLitre = ApiRequester.createRequestBodyParam(refuelAmountLitre.getText().toString());
                                    RequestBody reqAmountMoney = ApiRequester.createRequestBodyParam(refuelAmountMoney.getText().toString());
                                    RequestBody reqObjectMileage = ApiRequester.createRequestBodyParam(refuelObjectMileage.getText().toString());
                                    RequestBody reqRemark = ApiRequester.createRequestBodyParam(refuelRemark.getText().toString());
                                    RequestBody reqTaxNo = ApiRequester.createRequestBodyParam(refuelTaxNo.getText().toString());
                                    RequestBody reqRefuelDate = ApiRequester.createRequestBodyParam(refuelDate.getText().toString());
                                    // The selected spinner position is turned back into a model
                                    // item. If the adapter was never created this call throws, and
                                    // the catch at the end reports the message as a toast.
                                    PacJobGasStation selGasStation = pacJobGasStationSpinnerAdapter
                                            .getItem(refuelGasStation.getSelectedItemPosition());
                                    RequestBody reqGasStationId = ApiRequester.createRequestBodyParam(Integer.toString(selGasStation.getId()));
                                    RequestBody reqGasStationName = ApiRequester.createRequestBodyParam(selGasStation.getName());
                                    PacJobRefuelPhase selRefuelPhase = pacJobRefuelPhaseSpinnerAdapter
                                            .getItem(refuelPhase.getSelectedItemPosition());
                                    RequestBody reqPhaseId = ApiRequester.createRequestBodyParam(Integer.toString(selRefuelPhase.getId()));
                                    MultipartBody.Part reqPhotoMileage = null, reqPhotoStationMonitor = null,
                                            reqPhotoReceiptSlip = null;

                                    // Only newly chosen photos are attached. A slot with no new
                                    // photo, or whose file no longer exists, leaves its part null.
                                    for (Map.Entry<Integer, String> entry : selectedPhotoMapper.entrySet()) {
                                        File selectedFile = FilesUtils.getFile(entry.getValue());
                                        RequestBody reqSelectedFile = null;
                                        if (selectedFile.exists()) {
                                            reqSelectedFile = ApiRequester.createRequestBodyImage(selectedFile);
                                        }
                                        if (reqSelectedFile != null) {
                                            // Attach types 1, 2 and 3 must match
                                            // getPhotoAttachTypeFromImageViewId and map to the
                                            // three form field names. Any other key is skipped.
                                            switch (entry.getKey()) {
                                                case 1:
                                                    reqPhotoMileage = ApiRequester.createFormData("photo_mileage", selectedFile.getName(), reqSelectedFile);
                                                    break;
                                                case 2:
                                                    reqPhotoStationMonitor = ApiRequester.createFormData("photo_station_monitor", selectedFile.getName(), reqSelectedFile);
                                                    break;
                                                case 3:
                                                    reqPhotoReceiptSlip = ApiRequester.createFormData("photo_receipt_slip", selectedFile.getName(), reqSelectedFile);
                                                    break;
                                            }
                                        }
                                    }

                                    if (currentMode == EDITOR_MODE_EDIT) {
                                        if (existsRefuel != null) {
                                            RequestBody reqRefuelId = ApiRequester.createRequestBodyParam(Integer.toString(existsRefuel.getId()));
                                            serviceCall = ApiRequester.getService()
                                                    .updateRefuel(reqUserId, reqRefuelId, reqAmountLitre, reqAmountMoney, reqObjectMileage, reqRemark,
                                                            reqTaxNo, reqRefuelDate, reqGasStationId, reqGasStationName, reqPhaseId, reqPhotoMileage,
                                                            reqPhotoStationMonitor, reqPhotoReceiptSlip);
                                        }
                                    } else if (currentMode == EDITOR_MODE_CREATE) {
                                        // Only create sends a location. When the tracker returns
                                        // empty text, the last location saved in preferences is
                                        // sent instead.
                                        String currLocation = getLocationTracker().getLocation();
                                        RequestBody reqCurrLocation = ApiRequester.createRequestBodyParam(
                                                TextUtils.isEmpty(currLocation) ? SharedPreferenceUtils.getInstance()
                                                        .getStringPreferences(AppConstant.PREF_KEY_LAST_LOCATION) : currLocation);
                                        serviceCall = ApiRequester.getService()
                                                .createRefuel(reqUserId, reqAmountLitre, reqAmountMoney, reqObjectMileage, reqRemark,
                                                        reqTaxNo, reqRefuelDate, reqGasStationId, reqGasStationName, reqPhaseId, reqPhotoMileage,
                                                        reqPhotoStationMonitor, reqPhotoReceiptSlip, reqCurrLocation);
                                    }
                                    if (serviceCall != null) {
                                        // The progress dialog cannot be cancelled, so the screen
                                        // is blocked until one of the three callbacks dismisses
                                        // it.
                                        DialogUtils.showProgressDialog(RefuelEditorActivity.this,
                                                null, getString(R.string.saving), false);
                                        ApiRequester.Request(serviceCall, PacJobRefuel.class,
                                                new ResponseAsyncListener<PacJobRefuel>() {
                                                    @Override
                                                    public void OnSuccess(final PacJobRefuel savedPacJobRefuel) {
                                                        DialogUtils.dismissProgressDialog();
                                                        DialogUtils.showAlertDialog(RefuelEditorActivity.this, null,
                                                                getString(R.string.save_successfully), getString(R.string.ok),
                                                                new DialogUtils.OnOneClickListener() {
                                                                    @Override
                                                                    public void onOneClick(DialogInterface dialogInterface, int which) {
                                                                        Intent intent = new Intent();
                                                                        intent.putExtra(AppConstant.BUNDLE_KEY_REFUEL, Parcels.wrap(savedPacJobRefuel));
                                                                        setResult(Activity.RESULT_OK, intent);
                                                                        finish();
                                                                    }
                                                                });
                                                    }

                                                    @Override
                                                    public void OnError(String errorMessage) {
                                                        DialogUtils.dismissProgressDialog();
                                                        DialogUtils.showAlertDialog(RefuelEditorActivity.this,
                                                                getString(R.string.title_error), errorMessage);
                                                    }

                                                    @Override
                                                    public void OnFailure(String failureMessage, Throwable throwable) {
                                                        DialogUtils.dismissProgressDialog();
                                                        DialogUtils.showAlertDialog(RefuelEditorActivity.this,
                                                                getString(R.string.title_error), failureMessage);
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppUtils.showToast(RefuelEditorActivity.this, e.getMessage());
                                }
                            }
                        }, new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, getString(R.string.save), getString(R.string.cancel));
            }
        }
    };

    private OnOneClickListener onClickBack = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // The on-screen back button goes through the same modification check as the system
            // back key.
            onBackPressed();
        }
    };

    /**
     * Binds views and click listeners only. Values are filled later by checkAndDisplayExistData.
     */
    private void initInstance() {
        setupToolbar();

        refuelDocNo = findViewById(R.id.refuelDocNo);
        refuelAmountLitre = findViewById(R.id.refuelAmountLitre);
        refuelAmountMoney = findViewById(R.id.refuelAmountMoney);
        refuelObjectMileage = findViewById(R.id.refuelObjectMileage);
        refuelRemark = findViewById(R.id.refuelRemark);
        refuelDate = findViewById(R.id.refuelDate);
        refuelTaxNo = findViewById(R.id.refuelTaxNo);
        refuelGasStation = findViewById(R.id.refuelGasStation);
        refuelPhase = findViewById(R.id.refuelPhase);
        refuelPhotoMileage = findViewById(R.id.refuelPhotoMileage);
        refuelPhotoStationMonitor = findViewById(R.id.refuelPhotoStationMonitor);
        refuelPhotoReceiptSlip = findViewById(R.id.refuelPhotoReceiptSlip);
        btnSave = findViewById(R.id.btnSave);
        btnBack = findViewById(R.id.btnBack);

        // The date field is not focusable, so a tap opens the date picker instead of the keyboard.
        // Its text changes only through onRefuelDateSetListener.
        refuelDate.setFocusable(false);
        refuelDate.setOnClickListener(onClickRefuelDate);
        btnSave.setOnClickListener(onClickSave);
        btnBack.setOnClickListener(onClickBack);
        // Each photo slot starts by opening the add-photo flow. Once a photo is shown, its
        // listeners are swapped for view and long-press handling.
        refuelPhotoMileage.setOnClickListener(new OnClickAddPhoto());

        refuelPhotoStationMonitor.setOnClickListener(new OnClickAddPhoto());
        refuelPhotoReceiptSlip.setOnClickListener(new OnClickAddPhoto());
    }

    /**
     * Sets the header title only if the layout includes a headerText view.
     */
    private void setupToolbar() {
        TextView headerText = findViewById(R.id.headerText);
        if (headerText != null) {
            headerText.setText(getString(R.string.title_refuel_record));
        }
    }

    /**
     * Ignores views that are not ImageViews, so the slot id can be read for attach type lookup.
     */
    private class OnClickAddPhoto extends OnOneClickListener {
        @Override
        public void onOneClick(View v) {
            if (v instanceof ImageView) {
                addPhoto((ImageView) v);
            }
        }
    }

    /**
     * Opens a full view of whatever photo is mapped to the tapped slot.
     */
    private class OnClickViewPhoto extends OnOneClickListener {
        @Override
        public void onOneClick(View v) {
            if (v instanceof ImageView) {
                viewPhoto((ImageView) v);
            }
        }
    }

    /**
     * Runs once the choice lists are ready, either from the cache path or after the server
     * responds. It builds the spinner adapters first so edit mode can select the stored ids.
     */
    private void checkAndDisplayExistData() {
        if (pacJobGasStationList.size() > 0) {
            pacJobGasStationSpinnerAdapter = new PacJobGasStationSpinnerAdapter(this, pacJobGasStationList);
            refuelGasStation.setAdapter(pacJobGasStationSpinnerAdapter);
        }
        if (pacJobRefuelPhaseList.size() > 0) {
            pacJobRefuelPhaseSpinnerAdapter = new PacJobRefuelPhaseSpinnerAdapter(this, pacJobRefuelPhaseList);
            refuelPhase.setAdapter(pacJobRefuelPhaseSpinnerAdapter);
        }

        if (currentMode == EDITOR_MODE_EDIT && BeanUtils.isNotEmpty(existsRefuel)) {
            // A record without a number shows "-" in place of a blank.
            refuelDocNo.setText(!TextUtils.isEmpty(existsRefuel.getNo()) ? existsRefuel.getNo() : "-");
            refuelAmountLitre.setText(Double.toString(existsRefuel.getAmountLitre()));
            refuelAmountMoney.setText(Double.toString(existsRefuel.getAmountMoney()));
            refuelObjectMileage.setText(Double.toString(existsRefuel.getObjectMileage()));
            // Passing null leaves the field empty when the remark or tax number is missing.
            refuelRemark.setText(!TextUtils.isEmpty(existsRefuel.getRemark()) ? existsRefuel.getRemark() : null);
            refuelTaxNo.setText(!TextUtils.isEmpty(existsRefuel.getTaxNo()) ? existsRefuel.getTaxNo() : null);

            // Defaults to today when the record has no refuel date. The same date seeds both the
            // picker and the text field.
            Calendar currentDate = Calendar.getInstance();
            if (BeanUtils.isNotNull(existsRefuel.getRefuelDate())) {
                currentDate.setTime(existsRefuel.getRefuelDate());
            }
            refuelDateDialog = DatePickerDialog.newInstance(onRefuelDateSetListener, currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
            refuelDateDialog.setAccentColor(getResources().
                    getColor(R.color.colorPrimaryDark));
            // Future dates cannot be picked. The limit is the time this screen was filled.
            refuelDateDialog.setMaxDate(Calendar.getInstance());
            refuelDate.setText(DateUtils.formatDate(currentDate.getTime(), AppConstant.APP_DATE_FORMAT_2));

            // An adapter exists only when its list was non-empty above. A missing adapter or a
            // return of -1 keeps the spinner at its default position.
            int existsGasStationIndex = pacJobGasStationSpinnerAdapter != null
                    ? pacJobGasStationSpinnerAdapter.getPositionById(existsRefuel.getGasStationId()) : -1;
            if (existsGasStationIndex != -1) {
                refuelGasStation.setSelection(existsGasStationIndex, true);
            }

            int existsRefuelPhaseIndex = pacJobRefuelPhaseSpinnerAdapter != null
                    ? pacJobRefuelPhaseSpinnerAdapter.getPositionById(existsRefuel.getPhaseId()) : -1;
            if (existsRefuelPhaseIndex != -1) {
                refuelPhase.setSelection(existsRefuelPhaseIndex, true);
            }

            // Attach types 1 to 3 fill the matching slot and any other type is skipped. If two
            // attachments share a type, the later one wins both the image view and the
            // existsPhotoMapper entry.
            if (existsRefuel != null && existsRefuel.getPacJobRefuelAttachList() != null
                    && existsRefuel.getPacJobRefuelAttachList().size() > 0) {
                for (PacJobRefuelAttach attach : existsRefuel.getPacJobRefuelAttachList()) {
                    if (attach == null || TextUtils.isEmpty(attach.getPath())) {
                        continue;
                    }

                    ImageView currImageView = null;
                    int currType = 0;
                    switch (attach.getType()) {
                        case 1:
                            currType = 1;
                            currImageView = refuelPhotoMileage;
                            break;
                        case 2:
                            currType = 2;
                            currImageView = refuelPhotoStationMonitor;
                            break;
                        case 3:
                            currType = 3;
                            currImageView = refuelPhotoReceiptSlip;
                            break;
                    }

                    if (currImageView != null) {
                        // Builds a loadable URL from the stored attach path. This URL is what the
                        // photo viewer later receives.
                        String photoImageFileUri = DataUtils.generateAttachFromURLPath(attach.getPath());
                        // The signature key uses the current time, so each load gets a fresh cache
                        // key and the image is fetched again.
                        Glide.with(getApplicationContext()).setDefaultRequestOptions(glideRequestOptions)
                                .load(photoImageFileUri).apply(glideRequestOptions.signature(new ObjectKey(System.currentTimeMillis())))
                                .listener(new GlideRequestListener(attach.getId())).into(currImageView);
                        // A slot that shows a stored photo opens it on tap, and a long press
                        // offers to view or replace it.
                        currImageView.setOnClickListener(new OnClickViewPhoto());
                        currImageView.setOnLongClickListener(new OnLongClickExistsPhoto());
                        existsPhotoMapper.put(currType, photoImageFileUri);
                    }
                }
            }
        }
        else {
            // Create mode, or edit mode without a usable record: start from today's date and empty
            // fields.
            refuelDocNo.setText(getString(R.string.title_new_document));
            final Calendar currentDate = Calendar.getInstance();
            refuelDateDialog = DatePickerDialog.newInstance(onRefuelDateSetListener, currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
            refuelDateDialog.setAccentColor(getResources().
                    getColor(R.color.colorPrimaryDark));
            refuelDateDialog.setMaxDate(currentDate);
            refuelDate.setText(DateUtils.formatDate(currentDate.getTime(), AppConstant.APP_DATE_FORMAT_2));

            refuelAmountLitre.setText(null);
            refuelAmountMoney.setText(null);
            refuelObjectMileage.setText(null);
            refuelTaxNo.setText(null);
            refuelRemark.setText(null);

            // The add-photo listeners are set again here, even though initInstance already
            // attached the same kind.
            refuelPhotoMileage.setOnClickListener(new OnClickAddPhoto());
            refuelPhotoStationMonitor.setOnClickListener(new OnClickAddPhoto());
            refuelPhotoReceiptSlip.setOnClickListener(new OnClickAddPhoto());

            // Both spinners start at position 0. If that item's id resolves to -1, create-mode
            // validation asks the user to choose.
            refuelGasStation.setSelection(0);
            refuelPhase.setSelection(0);
        }

        // Hide keyboard, unfocus all edittext
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.hideKeyboard(RefuelEditorActivity.this);
                        AppUtils.clearAllFocus(RefuelEditorActivity.this);
                    }
                });
            }
        }, 100);
    }

    /**
     * Slot view ids map to attach types 1, 2 and 3, and any other view gives 0. These numbers must
     * match the save switch and the attach loop.
     */
    private int getPhotoAttachTypeFromImageViewId(int imageId) {
        int selectedAttachType = 0;
        switch (imageId) {
            case R.id.refuelPhotoMileage:
                selectedAttachType = 1;
                break;
            case R.id.refuelPhotoStationMonitor:
                selectedAttachType = 2;
                break;
            case R.id.refuelPhotoReceiptSlip:
                selectedAttachType = 3;
                break;
        }
        return selectedAttachType;
    }

    /**
     * Each slot has a fixed temp file name, so a new photo for a slot reuses that name. An unknown
     * view id returns null, which makes the display methods do nothing.
     */
    private String getPhotoTmpNameFromImageViewId(int imageId) {
        String tmpName = null;
        switch (imageId) {
            case R.id.refuelPhotoMileage:
                tmpName = "temp_photo_mileage";
                break;
            case R.id.refuelPhotoStationMonitor:
                tmpName = "temp_photo_station_monitor";
                break;
            case R.id.refuelPhotoReceiptSlip:
                tmpName = "temp_photo_receipt_slip";
                break;
        }
        return tmpName;
    }

    /**
     * Compresses the captured photo to JPEG at quality 50 with a 720 by 480 target, saves it under
     * the slot's temp name in DIR_APP_TMP, then shows it and records its path.
     */
    private void displayPhotoFromTaken() {
        if (currentSelectedImageView != null) {
            try {
                String tmpName = getPhotoTmpNameFromImageViewId(currentSelectedImageView.getId());
                int selectedAttachType = getPhotoAttachTypeFromImageViewId(currentSelectedImageView.getId());
                if (!TextUtils.isEmpty(tmpName)) {
                    int photoQuality = 50;
                    int targetPhotoWidth = 720;
                    int targetPhotoHeight = 480;
                    String photoImageFileUri = cameraManager.savePhotoWithCompress(tmpName,
                            AppConstant.DIR_APP_TMP, MagicalCamera.JPEG, photoQuality, targetPhotoWidth, targetPhotoHeight);
                    // An empty path means the save failed, so nothing is recorded and a toast
                    // explains it.
                    if (!TextUtils.isEmpty(photoImageFileUri)) {
                        Glide.with(getApplicationContext()).setDefaultRequestOptions(glideRequestOptions)
                                .load(photoImageFileUri).apply(glideRequestOptions.signature(new ObjectKey(System.currentTimeMillis())))
                                .listener(new GlideRequestListener(0)).into(currentSelectedImageView);
                        // Recording the path is what makes this photo count for validation and
                        // upload. The listeners then switch the slot from adding to viewing.
                        selectedPhotoMapper.put(selectedAttachType, photoImageFileUri);
                        currentSelectedImageView.setOnClickListener(new OnClickViewPhoto());
                        currentSelectedImageView.setOnLongClickListener(new OnLongClickExistsPhoto());
                        isModify = true;
                    }
                    else {
                        DialogUtils.dismissProgressDialog();
                        AppUtils.showToast(this, getString(R.string.error_cannot_save_photo));
                    }
                }
            } catch (Exception e) {
                DialogUtils.dismissProgressDialog();
                e.printStackTrace();
                AppUtils.showToast(this, e.getMessage());
            } finally {
                // Cleared even on failure, so a later activity result cannot land in this slot.
                currentSelectedImageView = null;
            }
        }
    }

    /**
     * Decodes the picked image into a full bitmap through MediaStore, then compresses it with the
     * same settings as camera photos.
     */
    private void displayPhotoFromPicked(Uri fileImageUri) {
        if (currentSelectedImageView != null && fileImageUri != null) {
            try {
                String tmpName = getPhotoTmpNameFromImageViewId(currentSelectedImageView.getId());
                int selectedAttachType = getPhotoAttachTypeFromImageViewId(currentSelectedImageView.getId());
                if (!TextUtils.isEmpty(tmpName)) {
                    int photoQuality = 50;
                    int targetPhotoWidth = 720;
                    int targetPhotoHeight = 480;
                    Bitmap bitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), fileImageUri);
                    // A null bitmap silently leaves the slot unchanged. Unlike the camera path,
                    // the saved path is not checked for emptiness before it is stored.
                    if (bitmapPhoto != null) {
                        final String photoImageFileUri = cameraManager.savePhotoFromBitmapWithCompress(bitmapPhoto, tmpName, AppConstant.DIR_APP_TMP,
                                MagicalCamera.JPEG, photoQuality, targetPhotoWidth, targetPhotoHeight);
                        Glide.with(this).setDefaultRequestOptions(glideRequestOptions)
                                .load(photoImageFileUri).apply(glideRequestOptions.signature(new ObjectKey(System.currentTimeMillis())))
                                .listener(new GlideRequestListener(0)).into(currentSelectedImageView);
                        selectedPhotoMapper.put(selectedAttachType, photoImageFileUri);
                        currentSelectedImageView.setOnClickListener(new OnClickViewPhoto());
                        currentSelectedImageView.setOnLongClickListener(new OnLongClickExistsPhoto());
                        isModify = true;
                    }
                }
            } catch (Exception e) {
                DialogUtils.dismissProgressDialog();
                e.printStackTrace();
                AppUtils.showToast(this, e.getMessage());
            } finally {
                currentSelectedImageView = null;
            }
        }
    }

    /**
     * Stops at the first failing check and reports only that one. Create mode needs a date, valid
     * spinner choices, the three numbers and photos for types 1 and 3, while type 2 is optional.
     * Edit mode checks only the three numbers.
     */
    private boolean validateRequiredField() {
        if (currentMode == EDITOR_MODE_CREATE) {
            if (TextUtils.isEmpty(refuelDate.getText())) {
                refuelDate.setError(getString(R.string.title_please_input_field));
                return false;
            }
            // A null adapter skips this check, so save goes ahead and the getItem call in
            // onClickSave then fails into its catch.
            if (pacJobGasStationSpinnerAdapter != null) {
                int checkIndex = refuelGasStation.getSelectedItemPosition();
                if (pacJobGasStationSpinnerAdapter.getIdByPosition(checkIndex) == -1) {
                    DialogUtils.showAlertDialog(this, getString(R.string.title_error),
                            getString(R.string.alert_please_select_gas_station));
                    return false;
                }
            }
            if (pacJobRefuelPhaseSpinnerAdapter != null) {
                int checkIndex = refuelPhase.getSelectedItemPosition();
                if (pacJobRefuelPhaseSpinnerAdapter.getIdByPosition(checkIndex) == -1) {
                    DialogUtils.showAlertDialog(this, getString(R.string.title_error),
                            getString(R.string.alert_please_select_refuel_phase));
                    return false;
                }
            }
            if (TextUtils.isEmpty(refuelAmountLitre.getText())) {
                refuelAmountLitre.setError(getString(R.string.title_please_input_field));
                return false;
            }
            if (TextUtils.isEmpty(refuelAmountMoney.getText())) {
                refuelAmountMoney.setError(getString(R.string.title_please_input_field));
                return false;
            }
            if (TextUtils.isEmpty(refuelObjectMileage.getText())) {
                refuelObjectMileage.setError(getString(R.string.title_please_input_field));
                return false;
            }

            // TextUtils.isEmpty treats a missing key as empty, so a slot with no chosen photo
            // fails here. Stored photos in existsPhotoMapper do not count.
            if (TextUtils.isEmpty(selectedPhotoMapper.get(1))) {
                DialogUtils.showAlertDialog(this, getString(R.string.title_error),
                        getString(R.string.alert_please_select_photo_mileage));
                return false;
            }

            if (TextUtils.isEmpty(selectedPhotoMapper.get(3))) {
                DialogUtils.showAlertDialog(this, getString(R.string.title_error),
                        getString(R.string.alert_please_select_photo_receipt_slip));
                return false;
            }
        }
        else if (currentMode == EDITOR_MODE_EDIT) {
            if (TextUtils.isEmpty(refuelAmountLitre.getText())) {
                refuelAmountLitre.setError(getString(R.string.title_please_input_field));
                return false;
            }
            if (TextUtils.isEmpty(refuelAmountMoney.getText())) {
                refuelAmountMoney.setError(getString(R.string.title_please_input_field));
                return false;
            }
            if (TextUtils.isEmpty(refuelObjectMileage.getText())) {
                refuelObjectMileage.setError(getString(R.string.title_please_input_field));
                return false;
            }
        }
        return true;
    }

    /**
     * A new dialog is built on each tap. The slot is stored right after show, and the choice only
     * arrives later through photoChoiceListener, so it is set in time.
     */
    private void addPhoto(ImageView imageView) {
        if (imageView != null) {
            photoChoiceDialog = new PhotoChoiceDialog(this, photoChoiceListener);
            photoChoiceDialog.show();
            currentSelectedImageView = imageView;
        }
    }

    private PhotoChoiceDialog.Listeners photoChoiceListener = new PhotoChoiceDialog.Listeners() {
        @Override
        public void onSelectTakePhoto() {
            // The captured photo comes back through onActivityResult, where cameraManager reads it
            // before it is displayed.
            cameraManager.takePhoto();
        }

        @Override
        public void onSelectPickGallery() {
            // Picks from external image storage. The read grant flag lets the returned URI be
            // opened for decoding.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The request code must stay REQUEST_CODE_PICK_PHOTO to match the branch in
            // onActivityResult.
            startActivityForResult(intent, AppConstant.REQUEST_CODE_PICK_PHOTO);
        }
    };

    /**
     * A newly chosen photo takes priority over the stored one. Stored photos are offered only in
     * edit mode, and the viewer is opened with deleting disabled.
     */
    private void viewPhoto(ImageView imageView) {
        if (imageView != null) {
            int selectedAttachType = getPhotoAttachTypeFromImageViewId(imageView.getId());
            String uri = null;
            if (selectedPhotoMapper.containsKey(selectedAttachType)) {
                uri = selectedPhotoMapper.get(selectedAttachType);
            } else if (currentMode == EDITOR_MODE_EDIT && existsPhotoMapper.containsKey(selectedAttachType)) {
                uri = existsPhotoMapper.get(selectedAttachType);
            }
            if (!TextUtils.isEmpty(uri)) {
                Bundle bundle = new Bundle();
                bundle.putString(AppConstant.BUNDLE_KEY_PHOTO_PATH, uri);
                bundle.putBoolean(PhotoViewDialogFragment.BUNDLE_KEY_CAN_DELETE, false);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                PhotoViewDialogFragment photoViewDialogFragment = PhotoViewDialogFragment.newInstance();
                photoViewDialogFragment.setArguments(bundle);
                photoViewDialogFragment.show(ft, "REFUEL_PHOTO_VIEW");
            }
        }
    }

    /**
     * Uses the cached lists unless the stored timestamp is at least
     * DEFAULT_REFUEL_LAST_UPDATE_CHECK old and the network is available. On first run the
     * timestamp reads as 0, so now minus 0 passes the age check and an online device loads from
     * the server.
     */
    private void checkRefuelSelectData() {
        long lastUpdate = SharedPreferenceUtils.getInstance()
                .getLongPreferences(AppConstant.PREF_KEY_SELECT_REFUEL_LAST_UPDATE);
        // Reload from the server when the cached data is older than 6 hours
        if (DateUtils.getCurrentTimeInMillis() - lastUpdate >= AppConstant.DEFAULT_REFUEL_LAST_UPDATE_CHECK && AppUtils.isInternetAvailable(this)) {
            loadRefuelSelectData();
        } else {
            String gasStationJson = SharedPreferenceUtils.getInstance()
                    .getStringPreferences(AppConstant.PREF_KEY_SELECT_PACJOB_GAS_STATION);
            String refuelPhaseJson = SharedPreferenceUtils.getInstance()
                    .getStringPreferences(AppConstant.PREF_KEY_SELECT_REFUEL_PHASE);
            // Both cached lists must be present and must parse to non-empty lists. Otherwise, or
            // on a parse exception, it falls back to the server.
            if (!TextUtils.isEmpty(gasStationJson) && !TextUtils.isEmpty(refuelPhaseJson)) {
                try {
                    List<PacJobGasStation> cachedGasStationList = JsonUtils.fromJsonToObjectList(this, gasStationJson,
                            PacJobGasStation.class);
                    List<PacJobRefuelPhase> cachedRefuelPhaseList = JsonUtils.fromJsonToObjectList(this, refuelPhaseJson,
                            PacJobRefuelPhase.class);
                    if (cachedGasStationList != null && cachedGasStationList.size() > 0
                            && cachedRefuelPhaseList != null && cachedRefuelPhaseList.size() > 0) {
                        // Appends to the lists that checkAndDisplayExistData turns into spinner
                        // adapters.
                        pacJobGasStationList.addAll(cachedGasStationList);
                        pacJobRefuelPhaseList.addAll(cachedRefuelPhaseList);
                        checkAndDisplayExistData();
                    } else {
                        loadRefuelSelectData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadRefuelSelectData();
                }
            } else {
                loadRefuelSelectData();
            }
        }
    }

    /**
     * Blocks the screen with a progress dialog while fetching. Each non-empty list is appended and
     * cached as JSON, and a list that comes back empty leaves its old cache entry as it was.
     */
    private void loadRefuelSelectData() {
        DialogUtils.showProgressDialog(this, null, getString(R.string.loading), false);
        ApiRequester.Request(ApiRequester.getService().getRefuelSelectData(), PacJobRefuelSelectData.class,
                new ResponseAsyncListener<PacJobRefuelSelectData>() {
                    @Override
                    public void OnSuccess(PacJobRefuelSelectData selectData) {
                        DialogUtils.dismissProgressDialog();
                        if (selectData != null) {
                            if (selectData.getPacJobGasStationList() != null
                                    && selectData.getPacJobGasStationList().size() > 0) {
                                pacJobGasStationList.addAll(selectData.getPacJobGasStationList());
                                SharedPreferenceUtils.getInstance()
                                        .setStringPreferences(AppConstant.PREF_KEY_SELECT_PACJOB_GAS_STATION,
                                                JsonUtils.toJson(selectData.getPacJobGasStationList()));
                            }
                            if (selectData.getPacJobRefuelPhaseList() != null
                                    && selectData.getPacJobRefuelPhaseList().size() > 0) {
                                pacJobRefuelPhaseList.addAll(selectData.getPacJobRefuelPhaseList());
                                SharedPreferenceUtils.getInstance()
                                        .setStringPreferences(AppConstant.PREF_KEY_SELECT_REFUEL_PHASE,
                                                JsonUtils.toJson(selectData.getPacJobRefuelPhaseList()));
                            }
                            // The timestamp is refreshed whenever a response object arrives, even
                            // if both lists were empty. The next visit within the interval then
                            // reads whatever cache is left.
                            SharedPreferenceUtils.getInstance()
                                    .setLongPreferences(AppConstant.PREF_KEY_SELECT_REFUEL_LAST_UPDATE,
                                            DateUtils.getCurrentTimeInMillis());
                        }
                        // Runs even for a null response. Empty lists leave the adapters null, and
                        // only the fields and date are filled.
                        checkAndDisplayExistData();
                    }

                    @Override
                    public void OnError(String errorMessage) {
                        DialogUtils.dismissProgressDialog();
                        // On error nothing is displayed and the date dialog stays null, so the
                        // fields remain empty until the screen is opened again.
                        DialogUtils.showAlertDialog(RefuelEditorActivity.this,
                                getString(R.string.title_error), errorMessage);
                    }

                    @Override
                    public void OnFailure(String failureMessage, Throwable throwable) {
                        DialogUtils.dismissProgressDialog();
                        DialogUtils.showAlertDialog(RefuelEditorActivity.this,
                                getString(R.string.title_error), failureMessage);
                    }
                });
    }

    /**
     * Each instance builds its own two-item dialog and remembers which view was long-pressed, so
     * both actions work on that slot.
     */
    private class OnLongClickExistsPhoto implements View.OnLongClickListener, DialogInterface.OnClickListener {

        private View view;
        private List<String> choiceList = new ArrayList<>();
        private Map<Integer, String> choiceMapping = new HashMap<>();
        private AlertDialog choiceDialog;

        public OnLongClickExistsPhoto() {
            choiceList.add(getString(R.string.title_view_photo));
            // Keys are stored by list index: index 0 views the photo and index 1 changes it.
            choiceMapping.put(choiceList.size() - 1, "PHOTO_VIEW");

            choiceList.add(getString(R.string.title_change_photo));
            choiceMapping.put(choiceList.size() - 1, "PHOTO_CHANGE");

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    RefuelEditorActivity.this, R.style.AppAlertDialog);
            builder.setAdapter(new ArrayAdapter<String>(RefuelEditorActivity.this,
                    android.R.layout.simple_list_item_1, choiceList), this);
            choiceDialog = builder.create();
        }

        @Override
        public boolean onLongClick(View view) {
            // The pressed view is stored before showing the dialog, because the click callback
            // receives only the dialog and its index.
            this.view = view;
            choiceDialog.show();
            // Consumed, so the click does not also open the photo.
            return true;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            // The row index maps back to the action key set up in the constructor.
            String selectedOption = choiceMapping.get(which);
            switch (selectedOption) {
                case "PHOTO_VIEW":
                    if (view instanceof ImageView) {
                        viewPhoto((ImageView) view);
                    }
                    break;
                case "PHOTO_CHANGE":
                    if (view instanceof ImageView) {
                        // Changing reuses the add flow. The new photo replaces the slot's entry in
                        // selectedPhotoMapper, and the stored one stays in existsPhotoMapper.
                        addPhoto((ImageView) view);
                    }
                    break;
            }
        }
    }
}
