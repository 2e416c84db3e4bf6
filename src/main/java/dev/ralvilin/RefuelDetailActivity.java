/*
 * Shows one refuel record taken from the launching intent, filling its text fields and up to three
 * photo slots, and hands the record back to the caller when the screen is left. displayData
 * renders whatever refuel holds at that moment. It first runs in onPostCreate, after onCreate has
 * bound the views, and runs again whenever an edit result or a server reload replaces the record.
 * Editing launches the editor for a result. A result that carries a record is shown directly;
 * otherwise the record is fetched again by its id. Tapping a photo looks up the URL that
 * displayData stored in selectedPhotoMapper and opens it in a read-only viewer dialog.
 */
package dev.ralvilin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJobRefuel;
import dev.ralvilin.api.model.PacJobRefuelAttach;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.fragment.PhotoViewDialogFragment;

import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

public class RefuelDetailActivity extends BaseActivity {

    /**
     * Built once in onCreate. Images are centred inside their view, skip both the disk and memory
     * caches, and show a placeholder while loading and an error drawable if loading fails.
     */
    private RequestOptions glideRequestOptions;
    /**
     * Maps attach type (1, 2 or 3) to the image URL last loaded for it, so a tap on a photo can
     * open the full-size viewer. It is refilled from the record on each display.
     */
    private Map<Integer, String> selectedPhotoMapper = new HashMap<>();
    /**
     * The record on screen. It is null when the intent had no extras; in that case displayData
     * hides the edit button and reloadRefuel does nothing. It is replaced by edit results and
     * reloads, and returned to the caller on back press.
     */
    private PacJobRefuel refuel;
    private TextView refuelDocNo;
    private TextView refuelCreatedDate;
    private TextView refuelDate;
    private TextView refuelGasStation;
    private TextView refuelPhase;
    private TextView refuelTaxNo;
    private TextView refuelAmountLitre;
    private TextView refuelAmountMoney;
    private TextView refuelObjectMileage;
    private TextView refuelRemark;
    private ImageView refuelPhotoMileage;
    private ImageView refuelPhotoStationMonitor;
    private ImageView refuelPhotoReceiptSlip;
    private Button btnEdit;
    private Button btnBack;
    /**
     * Opens the editor in edit mode with the current record; the result comes back under
     * REQUEST_CODE_REFUEL_EDIT, which onActivityResult must match.
     */
    private OnOneClickListener onClickEdit = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt(AppConstant.BUNDLE_KEY_REFUEL_EDITOR_MODE, RefuelEditorActivity.EDITOR_MODE_EDIT);
            bundle.putParcelable(AppConstant.BUNDLE_KEY_REFUEL, Parcels.wrap(refuel));
            AppUtils.startNewActivityWithResult(RefuelDetailActivity.this, RefuelEditorActivity.class, bundle, AppConstant.REQUEST_CODE_REFUEL_EDIT);
        }
    };
    /**
     * Sends the bottom back button through onBackPressed, so the current record goes back as the
     * result.
     */
    private OnOneClickListener onClickBack = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initInstance looks up views by id.
        setContentView(R.layout.activity_refuel_detail);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Parcels.unwrap reverses the Parcels.wrap done by the sender and restores the
            // PacJobRefuel instance.
            refuel = Parcels.unwrap(bundle.getParcelable(AppConstant.BUNDLE_KEY_REFUEL));
        }

        glideRequestOptions = new RequestOptions().centerInside()
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .placeholder(R.drawable.ic_action_three_dot_gray)
                .error(R.drawable.ic_action_explanation_red);

        // Only binds views and listeners here. Filling them with data waits for onPostCreate.
        initInstance();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and onStart, so the first render sees every view already bound.
        displayData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result leaves the shown record unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AppConstant.REQUEST_CODE_REFUEL_EDIT:
                    // If the editor returned a record, it is shown without a network call. If the
                    // result has no record, the server copy is fetched by id instead.
                    if (data != null && data.getParcelableExtra(AppConstant.BUNDLE_KEY_REFUEL) != null) {
                        refuel = Parcels.unwrap(data.getParcelableExtra(AppConstant.BUNDLE_KEY_REFUEL));
                        displayData();
                    } else {
                        reloadRefuel();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with the current record, even when nothing changed, so the
        // caller can refresh its own copy. The record passed back may be null.
        Intent result = new Intent();
        result.putExtra(AppConstant.BUNDLE_KEY_REFUEL, Parcels.wrap(refuel));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Each toolbar view is null-checked, so a layout without a header, back button or refresh
     * button still works.
     */
    private void setupToolbar() {
        TextView headerText = (TextView) findViewById(R.id.headerText);
        ImageButton btnToolbarBack = (ImageButton) findViewById(R.id.btnToolbarBack);
        ImageButton btnToolbarRefresh = (ImageButton) findViewById(R.id.btnToolbarRefresh);

        if (headerText != null) {
            headerText.setText("" + getString(R.string.detail));
        }

        if (btnToolbarBack != null) {
            btnToolbarBack.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    onBackPressed();
                }
            });
        }

        if (btnToolbarRefresh != null) {
            btnToolbarRefresh.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Refresh fetches the record again from the server by its id, behind a
                    // progress dialog.
                    reloadRefuel();
                }
            });
        }
    }

    private void initInstance() {
        setupToolbar();

        refuelDocNo = (TextView) findViewById(R.id.refuelDocNo);
        refuelCreatedDate = (TextView) findViewById(R.id.refuelCreatedDate);
        refuelDate = (TextView) findViewById(R.id.refuelDate);
        refuelGasStation = (TextView) findViewById(R.id.refuelGasStation);
        refuelPhase = (TextView) findViewById(R.id.refuelPhase);
        refuelTaxNo = (TextView) findViewById(R.id.refuelTaxNo);
        refuelAmountLitre = (TextView) findViewById(R.id.refuelAmountLitre);
        refuelAmountMoney = (TextView) findViewById(R.id.refuelAmountMoney);
        refuelObjectMileage = (TextView) findViewById(R.id.refuelObjectMileage);
        refuelRemark = (TextView) findViewById(R.id.refuelRemark);

        refuelPhotoMileage = (ImageView) findViewById(R.id.refuelPhotoMileage);
        refuelPhotoStationMonitor = (ImageView) findViewById(R.id.refuelPhotoStationMonitor);
        refuelPhotoReceiptSlip = (ImageView) findViewById(R.id.refuelPhotoReceiptSlip);

        btnEdit = (Button) findViewById(R.id.btnEdit);
        btnBack = (Button) findViewById(R.id.btnBack);
        // Listeners are attached before any data is shown. displayData later re-attaches or
        // removes the edit listener, depending on whether a record exists.
        btnEdit.setOnClickListener(onClickEdit);
        btnBack.setOnClickListener(onClickBack);

    }

    /**
     * Writes each field of refuel into its view. Empty text and null dates show "-", and numbers
     * go through Double.toString, so 12.5 litres shows as "12.5" and 3 shows as "3.0". After that
     * it fills the photo slots and sets whether the edit button is shown.
     */
    private void displayData() {
        if (refuel != null) {
            refuelDocNo.setText(!TextUtils.isEmpty(refuel.getNo()) ? refuel.getNo() : "-");
            refuelCreatedDate.setText(refuel.getCreatedDate() != null ? DateUtils.formatDate(refuel.getCreatedDate(), AppConstant.APP_DATETIME_FORMAT) : "-");
            refuelDate.setText(refuel.getRefuelDate() != null ? DateUtils.formatDate(refuel.getRefuelDate(), AppConstant.APP_DATE_FORMAT_2) : "-");
            refuelGasStation.setText(!TextUtils.isEmpty(refuel.getGasStationName()) ? refuel.getGasStationName() : "-");
            refuelPhase.setText(!TextUtils.isEmpty(refuel.getPhaseName()) ? refuel.getPhaseName() : "-");
            refuelAmountLitre.setText(Double.toString(refuel.getAmountLitre()));
            refuelAmountMoney.setText(Double.toString(refuel.getAmountMoney()));
            refuelObjectMileage.setText(Double.toString(refuel.getObjectMileage()));
            refuelRemark.setText(!TextUtils.isEmpty(refuel.getRemark()) ? refuel.getRemark() : "-");
            refuelTaxNo.setText(!TextUtils.isEmpty(refuel.getTaxNo()) ? refuel.getTaxNo() : "-");

            // Each attachment fills the image slot for its type. Other types and empty paths are
            // skipped, and a later attachment of the same type replaces an earlier one. Slots are
            // emptied first, so a photo the record no longer has is not shown or opened.
            selectedPhotoMapper.clear();
            for (ImageView slot : new ImageView[]{refuelPhotoMileage, refuelPhotoStationMonitor, refuelPhotoReceiptSlip}) {
                // Clearing through Glide cancels any pending load, so a slow request from an
                // earlier display cannot land in the slot after it has been emptied.
                Glide.with(getApplicationContext()).clear(slot);
                slot.setImageDrawable(null);
            }
            if (refuel != null && refuel.getPacJobRefuelAttachList() != null && refuel.getPacJobRefuelAttachList().size() > 0) {
                for (PacJobRefuelAttach attach : refuel.getPacJobRefuelAttachList()) {
                    if (attach != null && !TextUtils.isEmpty(attach.getPath())) {
                        ImageView imageView = null;
                        // photoType stays 0 for an unknown attach type. In that case imageView
                        // also stays null, so the attachment is skipped before it reaches the map.
                        int photoType = 0;

                        // 1 = mileage, 2 = station monitor, 3 = receipt slip
                        switch (attach.getType()) {
                            case 1:
                                imageView = refuelPhotoMileage;
                                photoType = 1;
                                break;
                            case 2:
                                imageView = refuelPhotoStationMonitor;
                                photoType = 2;
                                break;
                            case 3:
                                imageView = refuelPhotoReceiptSlip;
                                photoType = 3;
                                break;
                        }

                        // DataUtils turns the stored path into a loadable URL. If the result is
                        // empty, the slot is left blank.
                        String imagePath = DataUtils.generateAttachFromURLPath(attach.getPath());
                        if (imageView != null && !TextUtils.isEmpty(imagePath)) {

                            // The signature is keyed on the current time, so each load gets a new
                            // cache key and the image is fetched again on every display, even when
                            // the URL has not changed.
                            Glide.with(getApplicationContext()).setDefaultRequestOptions(glideRequestOptions)
                                    .load(imagePath).apply(glideRequestOptions.signature(new ObjectKey(System.currentTimeMillis())))
                                    .into(imageView);

                            // A fresh listener is set for each loaded slot. A slot that has no
                            // photo this time may keep an older listener, but the cleared map
                            // makes a tap on it do nothing.
                            imageView.setOnClickListener(new OnClickViewPhoto());

                            // Keyed by attach type, which matches the value
                            // getPhotoAttachTypeFromImageViewId returns for that slot's view id.
                            selectedPhotoMapper.put(photoType, imagePath);
                        }
                    }
                }
            }

            // Re-attached here because the null branch removes it, so a record that arrives
            // through a reload brings the edit button back.
            btnEdit.setOnClickListener(onClickEdit);
            btnEdit.setVisibility(View.VISIBLE);

        } else {
            btnEdit.setOnClickListener(null);
            btnEdit.setVisibility(View.GONE);
        }

    }

    /**
     * Needs a current record for its id; without one, no request is made and no dialog appears.
     * The progress dialog blocks the screen, and each of the three callbacks dismisses it first.
     */
    private void reloadRefuel() {
        if (refuel != null) {

            DialogUtils.showProgressDialog(RefuelDetailActivity.this, null, getString(R.string.loading), false);
            ApiRequester.Request(ApiRequester.getService().getRefuelDetailById(refuel.getId()), PacJobRefuel.class, new ResponseAsyncListener<PacJobRefuel>() {
                @Override
                public void OnSuccess(PacJobRefuel response) {
                    DialogUtils.dismissProgressDialog();
                    // A null response leaves the current record and screen as they are.
                    if (response != null) {
                        refuel = response;
                        displayData();
                    }
                }

                @Override
                public void OnError(String error) {
                    DialogUtils.dismissProgressDialog();
                    // The API's error text is shown as is, and the previously shown record stays
                    // on screen.
                    DialogUtils.showAlertDialog(RefuelDetailActivity.this, getString(R.string.title_error), error);
                }

                @Override
                public void OnFailure(String errorMessage, Throwable t) {
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showAlertDialog(RefuelDetailActivity.this, getString(R.string.title_error), errorMessage);
                }
            });
        }
    }

    /**
     * Reverses the type-to-slot switch in displayData. It maps a view id to attach type 1, 2 or 3,
     * or to 0 for any other view; 0 is never a key in selectedPhotoMapper.
     */
    private int getPhotoAttachTypeFromImageViewId(int viewId) {
        int attachType = 0;
        switch (viewId) {
            case R.id.refuelPhotoMileage:
                attachType = 1;
                break;
            case R.id.refuelPhotoStationMonitor:
                attachType = 2;
                break;
            case R.id.refuelPhotoReceiptSlip:
                attachType = 3;
                break;
        }
        return attachType;
    }

    /**
     * One listener class serves all three photo slots. It identifies the tapped slot from the
     * view's id rather than holding a reference to it.
     */
    private class OnClickViewPhoto extends OnOneClickListener {

        @Override
        public void onOneClick(View v) {
            if (v instanceof ImageView) {
                ImageView imageView = (ImageView) v;
                int attachType = getPhotoAttachTypeFromImageViewId(imageView.getId());

                // A slot whose type has no URL in the map, because the record has no such photo,
                // ignores the tap.
                if (selectedPhotoMapper.containsKey(attachType)) {
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstant.BUNDLE_KEY_PHOTO_PATH, selectedPhotoMapper.get(attachType));
                    // Opens the viewer without delete, since this screen only displays the record.
                    bundle.putBoolean(PhotoViewDialogFragment.BUNDLE_KEY_CAN_DELETE, false);

                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    PhotoViewDialogFragment photoViewDialogFragment = PhotoViewDialogFragment.newInstance();
                    photoViewDialogFragment.setArguments(bundle);
                    // show commits the transaction itself. The tag names the dialog inside the
                    // fragment manager.
                    photoViewDialogFragment.show(fragmentTransaction, "REFUEL_PHOTO_VIEW");
                }

            }
        }
    }
}
