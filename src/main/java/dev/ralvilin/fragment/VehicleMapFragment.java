/*
 * Shows vehicles as markers on a Google Map held in a child SupportMapFragment, with a searchable
 * spinner to pick a vehicle and a second spinner to pick the map type. Setup wires the activity's
 * views and asks for the map asynchronously. setVehicleMarker stays inert until onMapReady stores
 * the map. For each vehicle it records the entry, then starts a Glide icon load whose
 * VehicleTarget calls setMapMarker to draw the marker. Markers are tracked by IMEI in dataMapper
 * and by marker id in markerDataMapper. currentFocusedVehicle and lastShownInfoWindowMarker are
 * shared by spinner selection, redraws and the street view button.
 */
package dev.ralvilin.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dev.ralvilin.R;
import dev.ralvilin.adapter.VehicleSpinnerAdapter;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.dialog.VehicleDetailDialog;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.searchablespinner.ThGpsSearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleMapFragment extends Fragment {
    /**
     * Prefix placed in front of every relative icon path; read once during setup.
     */
    String imageSrcPath;
    /**
     * Marker last tapped or focused from the spinner; the street view button falls back to it when
     * no vehicle is focused.
     */
    private Marker lastShownInfoWindowMarker;
    private Spinner mapModeSpinner;
    private GoogleMap map;
    /**
     * Keyed by Marker.getId() so an info window click can find its vehicle; filled in setMapMarker
     * and emptied only by clearMarker.
     */
    private HashMap<String, Vehicle> markerDataMapper = new HashMap<>();
    /**
     * IMEI to current marker; a value may be null when the IMEI is registered but no marker is
     * drawn yet, or the old one was removed without a new location.
     */
    private HashMap<String, Marker> dataMapper = new HashMap<>();
    private SupportMapFragment mapFragment;
    private VehicleSpinnerAdapter vehicleSpinnerAdapter;
    /**
     * Keyed by object id and kept alongside the spinner adapter; a repeated id replaces the
     * earlier vehicle.
     */
    private Map<Integer, Vehicle> vehicleList = new HashMap<>();
    private ThGpsSearchableSpinner vehicleSpinner;
    /**
     * Built once in onActivityCreated so every marker bitmap gets the same square size and the
     * same error drawable, which onLoadFailed receives.
     */
    private RequestOptions glideRequestOptions;

    /**
     * IMEI chosen in the spinner, or null after resetMapZoom; it picks the street view marker and
     * makes setMapMarker recenter on that vehicle when redrawn.
     */
    private String currentFocusedVehicle;
    private ImageButton btnToggleStreetView;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the map fragment with id vehicleMap, because onActivityCreated
        // finds it through the child fragment manager.
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The spinners and the street view button are looked up in the activity's view tree,
            // not this fragment's, so the host activity's layout must supply them.
            vehicleSpinner = (ThGpsSearchableSpinner) getActivity().findViewById(R.id.vehicleListSpinner);
            vehicleSpinnerAdapter = new VehicleSpinnerAdapter(getActivity(), vehicleList, true);
            vehicleSpinner.setAdapter(vehicleSpinnerAdapter);
            vehicleSpinner.setTitle(getString(R.string.title_select_vehicle));
            vehicleSpinner.setPositiveButton(getString(R.string.close));

            FragmentManager fm = getChildFragmentManager();

            mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.vehicleMap);
            // The map arrives later in onMapReadyCallback; until then map is null and marker,
            // clear and map type calls do nothing to the map.
            mapFragment.getMapAsync(onMapReadyCallback);
            imageSrcPath = HttpManager.getInstance().getImageSrcPath();
            glideRequestOptions = new RequestOptions().fitCenter().format(DecodeFormat.PREFER_ARGB_8888).error(R.drawable.ic_action_car_dark_gray)
                    .override(AppConstant.MAP_DEFAULT_MARKER_SIZE, AppConstant.MAP_DEFAULT_MARKER_SIZE);
            btnToggleStreetView = ((ImageButton) getActivity().findViewById(R.id.btnToggleStreetView));
            btnToggleStreetView.setOnClickListener(onClickToggleStreetView);
            // The button starts slid off-screen and only slides in when a marker is tapped.
            slideHideBtnToggleStreetView();
            setupMapTypeSpinner();
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), e.getMessage());
        }
    }

    private void setupMapTypeSpinner() {
        mapModeSpinner = (Spinner) getActivity().findViewById(R.id.mapModeSpinner);
        vehicleSpinner.setOnItemSelectedListener(onVehicleSpinnerSelected);
        vehicleSpinner.setVisibility(View.VISIBLE);

        // List order must match the switch in onSelectedMapType: position 0 (terrain label) gives
        // MAP_TYPE_NORMAL and position 1 (satellite label) gives MAP_TYPE_HYBRID.
        List<String> mapType = new ArrayList<>();
        mapType.add(getString(R.string.map_type_terrain));
        mapType.add(getString(R.string.map_type_satellite));
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_map_type, mapType);
        mapModeSpinner.setAdapter(adapter);
        mapModeSpinner.setOnItemSelectedListener(onSelectedMapType);
    }

    /**
     * A choice made before the map is ready is dropped; onMapReady starts with MAP_TYPE_NORMAL,
     * which matches position 0.
     */
    AdapterView.OnItemSelectedListener onSelectedMapType = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0: {
                    if (map != null) {
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                    break;
                }
                case 1: {
                    if (map != null) {
                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                    break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    /**
     * Skips the whole batch when the list is empty, the map is not ready or there is no activity.
     * With clearExisting, it recenters, drops focus, removes every marker, and empties vehicleList
     * and the adapter before adding.
     */
    public void setVehicleMarker(List<Vehicle> valueList, boolean isRefresh, boolean clearExisting) {
        if (BeanUtils.isNotEmpty(valueList) && map != null && BeanUtils.isNotEmpty(getActivity())) {
            if (clearExisting) {
                resetMapZoom();
                removeAllVehicleMarker();
                vehicleList.clear();
                vehicleSpinnerAdapter.clearList();
                vehicleSpinner.setSelection(0);
            }

            for (Vehicle vehicle : valueList) {

                if (BeanUtils.isNotEmpty(vehicle)) {
                    // A vehicle whose id is already present replaces the old entry in vehicleList.
                    vehicleList.put(vehicle.getObjectId(), vehicle);
                    vehicleSpinnerAdapter.addItem(vehicle);

                    // An existing marker is taken off the map at once and setMapMarker later
                    // replaces it. An IMEI seen for the first time is registered with a null
                    // marker so the key exists before the icon loads.
                    if (BeanUtils.isNotEmpty(dataMapper.get(vehicle.getObjectIMEI()))) {
                        // If already existed, remove mark.
                        dataMapper.get(vehicle.getObjectIMEI()).remove();
                    } else {
                        if (!dataMapper.containsKey(vehicle.getObjectIMEI())) {
                            dataMapper.put(vehicle.getObjectIMEI(), null);
                        }

                    }

                    // Icon choice: with real-time data, objectIcon wins, else objectIconDefault is
                    // used even if empty. Without real-time data the category icon is used.
                    // Example: objectIcon "" and objectIconDefault "a.png" gives "a.png".
                    String iconUrl = vehicle.getCategoriesIcon();
                    if (BeanUtils.isNotEmpty(vehicle.getRealTimeData())) {
                        if (!TextUtils.isEmpty(vehicle.getRealTimeData().getObjectIcon())) {
                            iconUrl = vehicle.getRealTimeData().getObjectIcon();
                        } else {
                            iconUrl = vehicle.getRealTimeData().getObjectIconDefault();
                        }
                    }

                    // An empty icon path loads the bundled car drawable through the same options,
                    // so every marker bitmap ends up the same size.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(imageSrcPath + iconUrl)
                                .apply(glideRequestOptions)
                                .into(new VehicleTarget(getActivity(), vehicle));

                    } else {
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(getResources().getDrawable(R.drawable.ic_action_car_dark_gray))
                                .apply(glideRequestOptions)
                                .into(new VehicleTarget(getActivity(), vehicle));
                    }

                }
            }
            // The adapter is told about changes once per batch, after all items are added.
            vehicleSpinnerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only when the IMEI has a non-empty marker; it then removes the marker, its dataMapper
     * key, and the vehicle from vehicleList and the spinner.
     */
    public void removeMarkerByVehicle(Vehicle vehicle) {
        if (BeanUtils.isNotEmpty(dataMapper.get(vehicle.getObjectIMEI()))) {
            // If already existed, remove mark.
            dataMapper.get(vehicle.getObjectIMEI()).remove();
            dataMapper.remove(vehicle.getObjectIMEI());
            if (vehicleList.containsKey(vehicle.getObjectId())) {
                vehicleList.remove(vehicle.getObjectId());
                vehicleSpinnerAdapter.removeItem(vehicle.getObjectId());
                vehicleSpinnerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Takes each non-null marker off the map, then empties dataMapper; vehicleList, the adapter
     * and markerDataMapper are left as they are.
     */
    public void removeAllVehicleMarker() {
        if (BeanUtils.isNotEmpty(dataMapper)) {
            for (Map.Entry<String, Marker> entry : dataMapper.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    entry.getValue().remove();
                }
            }
        }
        dataMapper.clear();
    }


    /**
     * Moves the spinner to this vehicle's row; a changed selection then reaches
     * onVehicleSpinnerSelected, which focuses the marker. Vehicles not in vehicleList are ignored.
     */
    public void toggleVehicle(Vehicle vehicle) {
        if (BeanUtils.isNotEmpty(vehicle) && vehicleList.size() > 0 && vehicleSpinner != null) {
            if (vehicleList.containsKey(vehicle.getObjectId())) {
                try {
                    int pos = vehicleSpinnerAdapter.getItemPositionByKey(vehicle.getObjectId());
                    vehicleSpinner.setSelection(pos);
                } catch (Exception e) {
                    AppUtils.showToast(getContext(), e.getMessage());
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }


    /**
     * map.clear() removes every marker, so the references to them are dropped too.
     */
    public void clearMarker() {
        // While the map is null nothing is cleared, so both marker maps keep their entries;
        // vehicleList and the spinner are never touched here.
        if (map != null) {
            map.clear();
            markerDataMapper.clear();
            dataMapper.clear();
        }
    }


    /**
     * Runs once the map exists: stores it, moves to the default view, and registers the marker and
     * info window listeners that drive the street view button.
     */
    OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;

            // This also clears currentFocusedVehicle, so no vehicle is focused when the map first
            // shows.
            resetMapZoom();
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setOnInfoWindowClickListener(onInfoWindowClickListener);
            map.getUiSettings().setRotateGesturesEnabled(true);
            map.getUiSettings().setMapToolbarEnabled(true);
            map.setOnInfoWindowCloseListener(onInfoWindowCloseListener);
            map.setOnMarkerClickListener(onMarkerClickListener);

        }
    };


    private GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Returning false keeps the map's default behaviour of centering on the marker and
            // opening its info window. The tapped marker is only a fallback; a focused vehicle
            // still wins in the street view button.
            lastShownInfoWindowMarker = marker;
            slideShowBtnToggleStreetView();
            return false;
        }
    };

    private GoogleMap.OnInfoWindowCloseListener onInfoWindowCloseListener = new GoogleMap.OnInfoWindowCloseListener() {
        @Override
        public void onInfoWindowClose(Marker marker) {
            // The button hides whenever an info window closes, pairing with the slide-in on marker
            // click.
            slideHideBtnToggleStreetView();
            return;
        }
    };
    private GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // Markers drawn by setMapMarker are registered here by id. The detail dialog opens
            // only once the vehicle has real-time data; otherwise a loading toast shows.
            Vehicle data = markerDataMapper.get(marker.getId());

            if (BeanUtils.isNotEmpty(data.getRealTimeData())) {
                VehicleDetailDialog dialog = new VehicleDetailDialog(getActivity(), data);
                dialog.show();
            } else {
                AppUtils.showToast(getActivity(), getString(R.string.loading));
            }
        }
    };


    private void slideHideBtnToggleStreetView() {
        if (btnToggleStreetView != null) {
            // Moving 1000 pixels left over 300 ms slides the button out of view;
            // slideShowBtnToggleStreetView moves it back to 0.
            btnToggleStreetView.animate().translationX(-1000).setDuration(300);
        }
    }

    private void slideShowBtnToggleStreetView() {
        if (btnToggleStreetView != null) {
            btnToggleStreetView.animate().translationX(0).setDuration(300);
        }
    }


    private OnOneClickListener onClickToggleStreetView = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            try {
                Marker selectedMarker;
                // The focused vehicle's current marker is preferred. If that IMEI maps to null,
                // nothing opens, because the last tapped marker is only used when no vehicle is
                // focused.
                if (!TextUtils.isEmpty(currentFocusedVehicle)) {
                    selectedMarker = dataMapper.get(currentFocusedVehicle);
                } else {
                    selectedMarker = lastShownInfoWindowMarker;
                }

                if (selectedMarker != null && selectedMarker.getTag() instanceof Vehicle) {
                    Vehicle data = (Vehicle) selectedMarker.getTag();
                    if (data != null) {
                        String latlng;
                        // Direction stays 0 without real-time data, and the position then comes
                        // from the stored last-position string instead of the live lat/lng.
                        int dir = 0;
                        RealTimeData realTimeData = data.getRealTimeData();
                        if (realTimeData != null) {
                            latlng = realTimeData.getLatlng();
                            dir = realTimeData.getCarDirection();
                        } else {
                            latlng = data.getObjectLastPosition();
                        }
                        GoogleMapManager.launchGoogleStreetView(getActivity(), latlng, dir);
                    }
                }
            } catch (Exception e) {
                // Failures while opening street view are printed and otherwise ignored.
                e.printStackTrace();
            }
        }
    };

    private AdapterView.OnItemSelectedListener onVehicleSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Vehicle data = (Vehicle) vehicleSpinnerAdapter.getItem(position);
            if (BeanUtils.isNotEmpty(data) && map != null) {
                // The "ADAPTER_SELECT_ALL" entry resets the camera and clears focus. Any other
                // vehicle is focused only if its marker is already drawn, zooming to
                // MAP_VEHICLE_ZOOM; otherwise focus and camera stay unchanged.
                if (data.getObjectIMEI().equals("ADAPTER_SELECT_ALL")) {
                    resetMapZoom();
                } else {
                    Marker mark = dataMapper.get(data.getObjectIMEI());
                    if (mark != null) {
                        mark.showInfoWindow();
                        lastShownInfoWindowMarker = mark;
                        currentFocusedVehicle = data.getObjectIMEI();
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(mark.getPosition(), AppConstant.MAP_VEHICLE_ZOOM));
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Glide target that ties a loaded bitmap to the vehicle captured when the load started, so
     * late results still land on the right vehicle.
     */
    class VehicleTarget extends SimpleTarget<Bitmap> {
        Activity activity;
        Vehicle data;

        public VehicleTarget(Activity activity, Vehicle data) {
            this.activity = activity;
            this.data = data;
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            if (BeanUtils.isNotNull(errorDrawable)) {
                try {
                    BitmapDrawable errorDrawableBitmap = (BitmapDrawable) errorDrawable;
                    if (errorDrawableBitmap != null) {
                        setMapMarker(errorDrawableBitmap.getBitmap(), data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            setMapMarker(resource, data);
        }
    }


    /**
     * Works out the location first: real-time lat and lng strings with status as snippet, or else
     * the "lat,lng" last-position string with a loading snippet. For example "1.5,2.25" splits
     * into LatLng(1.5, 2.25). A parse error, or a string without a comma, is caught before the old
     * marker is removed, so that marker stays.
     */
    private void setMapMarker(Bitmap bitmap, Vehicle data) {

        String latlng;
        LatLng loc = null;
        String carDesc = null;

        try {
            // When real-time data exists but lat or lng is empty, loc stays null. No new marker is
            // drawn, but the old one is still removed below and its IMEI keeps no marker.
            if (BeanUtils.isNotEmpty(data.getRealTimeData())) {
                RealTimeData realTimeData = data.getRealTimeData();
                if (BeanUtils.isNotEmpty(realTimeData.getLat()) && BeanUtils.isNotEmpty(realTimeData.getLng())) {
                    loc = new LatLng(Double.parseDouble(realTimeData.getLat()), Double.parseDouble(realTimeData.getLng()));
                    carDesc = realTimeData.getStatus();
                }
            } else {
                if (!TextUtils.isEmpty(data.getObjectLastPosition())) {
                    latlng = data.getObjectLastPosition();
                    String[] latlngVal = latlng.split(",");
                    loc = new LatLng(Double.parseDouble(latlngVal[0]), Double.parseDouble(latlngVal[1]));
                }
                carDesc = getString(R.string.loading);
            }


            // if dataMapper already existed, remove old marker.
            if (BeanUtils.isNotEmpty(dataMapper.get(data.getObjectIMEI()))) {
                dataMapper.get(data.getObjectIMEI()).remove();
                dataMapper.put(data.getObjectIMEI(), null);
            }

            if (loc != null) {
                // The title falls back to "-" when the vehicle has no object number.
                String objectNum = "-";
                if (BeanUtils.isNotEmpty(data.getObjectNumber())) {
                    objectNum = data.getObjectNumber();
                }

                Marker mark = map.addMarker(new MarkerOptions()
                        .position(loc)
                        .title(objectNum)
                        .snippet(carDesc)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .draggable(false));

                // Store vehicle data in to marker
                mark.setTag(data);

                // Both maps are updated: by marker id for info window clicks, and by IMEI for
                // replacement, spinner focus and street view.
                markerDataMapper.put(mark.getId(), data);

                dataMapper.put(data.getObjectIMEI(), mark);


                // Keep the focused vehicle centered when its marker is redrawn
                if (!TextUtils.isEmpty(currentFocusedVehicle) && currentFocusedVehicle.equalsIgnoreCase(data.getObjectIMEI())) {
                    if (map != null) {
                        // Keeps the user's current zoom rather than MAP_VEHICLE_ZOOM; the IMEI
                        // match ignores case.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(mark.getPosition(), map.getCameraPosition().zoom));
                        mark.showInfoWindow();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * The literal is split and parsed as "lat,lng" into the default center, shown at
     * MAP_DEFAULT_ZOOM.
     */
    private void resetMapZoom() {
        if (map != null) {
            String[] latlngVal = "14.9082492,101.1026373".split(",");
            LatLng loc = new LatLng(Double.parseDouble(latlngVal[0]), Double.parseDouble(latlngVal[1]));

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, AppConstant.MAP_DEFAULT_ZOOM));
        }
        // Focus is cleared even when the map is null, so later redraws stop recentering and the
        // street view button falls back to the last tapped marker.
        currentFocusedVehicle = null;
    }


}
