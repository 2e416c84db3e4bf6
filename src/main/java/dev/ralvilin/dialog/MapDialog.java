/*
 * Shows one vehicle's position on a map inside an alert dialog. The constructor builds the dialog
 * at once, inflating a map layout with an OK button that dismisses it. show() looks up the map
 * fragment, requests the map asynchronously, and prepares the image base path and the Glide
 * options before opening the dialog. When the map is ready, setVehicleMarker loads the vehicle's
 * icon through Glide. The icon callback then adds a marker carrying the vehicle number and status
 * and zooms to it. Failures along this path are shown as alert dialogs rather than thrown.
 */
package dev.ralvilin.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dev.ralvilin.R;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;

public class MapDialog {
    private AppCompatActivity activity;
    private AlertDialog alertDialog;

    private SupportMapFragment mapFragment;
    /**
     * Set only in onMapReady, so it is null until the map has loaded.
     */
    private GoogleMap map;

    private Button btnOk;
    private RealTimeData realTimeData;
    /**
     * Built in initialMap and applied to every icon load in setVehicleMarker.
     */
    private RequestOptions glideRequestOptions;

    public MapDialog(AppCompatActivity activity, RealTimeData realTimeData) {
        this.activity = activity;
        this.realTimeData = realTimeData;
        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The map fragment of an earlier MapDialog stays in the activity; inflating a second one
        // under the same id would fail.
        Fragment earlierMap = activity.getSupportFragmentManager().findFragmentById(R.id.dialogVehicleMap);
        if (earlierMap != null) {
            // commitNow removes the fragment synchronously, so it is already gone when the layout
            // below is inflated; a plain commit would run later.
            activity.getSupportFragmentManager().beginTransaction().remove(earlierMap).commitNow();
        }
        @SuppressLint("InflateParams")
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_map, null);

        btnOk = (Button) v.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                dismiss();
            }
        });

        builder.setView(v);
        alertDialog = builder.create();
        // Only the OK button or the back key close the dialog; a tap outside it does not.
        alertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Base path that a relative icon path is appended to. It is set in initialMap and is null
     * before show().
     */
    String imageSrcPath;

    /**
     * If the fragment lookup, the cast or getMapAsync throws, the message is shown in an alert and
     * the later steps are skipped. show() still opens the dialog, but no map callback arrives.
     */
    private void initialMap() {
        try {
            mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.dialogVehicleMap);
            mapFragment.getMapAsync(onMapReadyCallback);
            imageSrcPath = HttpManager.getInstance().getImageSrcPath();

            // The icon is scaled to fit a square of MAP_DEFAULT_MARKER_SIZE on each side and
            // decoded as 32-bit ARGB, so every marker icon has the same size.
            glideRequestOptions = new RequestOptions()
                    .fitCenter()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .override(AppConstant.MAP_DEFAULT_MARKER_SIZE, AppConstant.MAP_DEFAULT_MARKER_SIZE);
        } catch (Exception e) {
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), e.getMessage());
        }
    }

    private OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;

            //Initialize map with default value
            // The fixed starting view is parsed from a "lat,lng" string and shown at zoom 5.55
            // until the vehicle marker moves the camera.
            String[] latLng = AppConstant.MAP_DEFAULT_INIT_MAP_CENTER.split(",");
            // The constant is split at the comma: the first part is the latitude and the second
            // the longitude.
            LatLng defaultCenter = new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultCenter, AppConstant.MAP_DEFAULT_ZOOM));
            // The icon is loaded only now, so its marker always has a map to go on.
            setVehicleMarker();
        }
    };

    private SimpleTarget<Bitmap> onIconReady = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
            // If the latitude or longitude is missing, no marker is added, an error is shown and
            // the camera stays on the default view.
            if (BeanUtils.isNotEmpty(realTimeData.getLat()) && BeanUtils.isNotEmpty(realTimeData.getLng())) {
                LatLng vehicleLatLng = new LatLng(Double.parseDouble(realTimeData.getLat()), Double.parseDouble(realTimeData.getLng()));
                // The icon load starts in onMapReady, so map is set here.
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(vehicleLatLng)
                        .title(realTimeData.getNumber())
                        .snippet(realTimeData.getStatus())
                        .icon(BitmapDescriptorFactory.fromBitmap(resource))
                        .draggable(false));

                // The info window is opened at once, so the number and status show without a tap.
                marker.showInfoWindow();
                // This second camera move replaces the default view with a closer one centred on
                // the vehicle.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), AppConstant.MAP_VEHICLE_ZOOM));
            } else {
                DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), activity.getString(R.string.error_cannot_find_address));
            }
        }
    };

    /**
     * Picks the icon source in order: the object's own icon path, then its default icon path, both
     * relative to imageSrcPath, and finally a bundled car drawable if both are empty. Each branch
     * delivers its bitmap to onIconReady.
     */
    public void setVehicleMarker() {
        if (BeanUtils.isNotEmpty(realTimeData)) {
            String path;
            if (!TextUtils.isEmpty(realTimeData.getObjectIcon())) {
                path = realTimeData.getObjectIcon();
            } else {
                path = realTimeData.getObjectIconDefault();
            }

            if (!TextUtils.isEmpty(path)) {
                Glide.with(activity)
                        .asBitmap()
                        .load(imageSrcPath + path)
                        .apply(glideRequestOptions)
                        .into(onIconReady);
            } else {
                // The bundled drawable goes through the same options, so the fallback icon is
                // sized like a downloaded one.
                Glide.with(activity)
                        .asBitmap()
                        .load(activity.getResources().getDrawable(R.drawable.ic_action_car_dark_gray))
                        .apply(glideRequestOptions)
                        .into(onIconReady);
            }

        } else {
            // Without vehicle data no icon is loaded, so the map shows only the default view.
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), activity.getString(R.string.error_data_not_found));
        }
    }

    public void show() {
        // The map is initialised before the dialog is shown so the request options exist when
        // setVehicleMarker, called once the map is ready, loads the icon.
        initialMap();
        // A second show() runs initialMap again, which requests the map again.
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
