/*
 * Draws a vehicle's recorded route on a Google map and lets the user replay it with a range bar.
 * displayRoute clears the previous drawing, then asks Glide for start, end and per-point icons.
 * Each marker is added only when its bitmap arrives, so markers appear asynchronously and in no
 * fixed order. Coloured segments are drawn straight away, and the camera is framed on the route.
 * The time seeker's listener shows only the markers and segments inside the chosen index range,
 * and the play button advances the right pin on a Handler timer. markerMapper, polylineList,
 * historyMapper and endHistoryId tie the drawing to playback and to focusMarker, so setupMap and
 * the map callback must both have run before displayRoute is called.
 */
package dev.ralvilin.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.appyvet.materialrangebar.RangeBar;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import dev.ralvilin.R;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.model.customresponse.VehicleHistory;
import dev.ralvilin.api.model.customresponse.VehicleHistory.History;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callers drive it through setMainFragment, displayRoute, clearMap and focusMarker, and read its
 * state through the three getters at the end.
 */
public class VehicleHistoryMapSubFragment extends Fragment {
    /**
     * VEHICLE_ZOOM is used when playback follows the right pin, and VEHICLE_ZOOM - 2 (12) when a
     * route has no distinct second point. VEHICLE_ZOOM_MORE (18) is used by focusMarker.
     */
    public static final float VEHICLE_ZOOM = 14f;
    public static final float VEHICLE_ZOOM_MORE = 18f;
    /**
     * May stay null; every use below checks it first, so the fragment works without a parent.
     */
    private VehicleHistoryFragment mainFragment;

    private SupportMapFragment mapFragment;
    private GoogleMap map;
    String imageSrcPath;

    private Spinner mapModeSpinner;
    private Button btnHistoryDetail;
    private LinearLayout playerPanel;
    private RangeBar timeSeeker;
    private RangeBar speedTuner;
    private ImageButton btnPlaySeeker;
    private LinearLayout historyPanel;

    /**
     * Maps a history id to its vehicle marker. Entries are added only inside the Glide callbacks,
     * so a lookup can return null until that icon has loaded.
     */
    private HashMap<Integer, Marker> markerMapper = new HashMap<>();
    /**
     * Segments in the order drawn. When every point has coordinates, index i is the segment from
     * point i to point i+1, which is the relation the range listener relies on.
     */
    private ArrayList<Polyline> polylineList = new ArrayList<>();
    /**
     * Maps a history id to its History, so a marker's tag can be turned back into its status for
     * the delayed hide.
     */
    private HashMap<Integer, History> historyMapper = new HashMap<>();

    private Marker lastShownInfoWindowMarker;

    private VehicleHistory vehicleHistory;

    /**
     * Id of the route's last point, whose marker stays visible like a parking point; it is 0 when
     * no route is loaded.
     */
    private int endHistoryId = 0;

    /**
     * Shared by every icon load. It fixes the decode size to MAP_DEFAULT_MARKER_SIZE and names a
     * car drawable for failures.
     */
    private RequestOptions glideRequestOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_history_map_sub, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupMap looks views up through getActivity().findViewById, which needs the activity's
        // view tree to be in place. Any failure is shown as an alert instead of crashing.
        try {
            setupMap();
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), e.getMessage());
        }
    }

    AdapterView.OnItemSelectedListener onSelectedMapType = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions follow the order in which setupMap adds the labels: index 0 is the terrain
            // label and index 1 the satellite label.
            switch (position) {
                case 0:
                    // A selection can arrive before onMapReady has set map, so the null check
                    // keeps it from failing.
                    if (map != null)
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case 1:
                    if (map != null)
                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }


    };

    OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // A fixed starting coordinate in "lat,lng" form, split on the comma and parsed into a
            // LatLng.
            final String initPosition = "14.9082492,101.1026373";
            String[] aPosition = initPosition.split(",");
            LatLng pos = new LatLng(Double.parseDouble(aPosition[0]), Double.parseDouble(aPosition[1]));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, AppConstant.MAP_DEFAULT_ZOOM));
            // The compass is hidden while rotate gestures stay enabled.
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(true);
        }
    };

    public VehicleHistoryFragment getMainFragment() {
        return mainFragment;
    }

    public void setMainFragment(VehicleHistoryFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    private void setupMap() {
        this.mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.vehicleMap);

        // The map arrives asynchronously; until onMapReadyCallback runs, map is null, and
        // clearMarker or any drawing would fail.
        this.mapFragment.getMapAsync(onMapReadyCallback);

        // Every icon path below is appended to this prefix to build the full image URL.
        imageSrcPath = HttpManager.getInstance().getImageSrcPath();

        glideRequestOptions = new RequestOptions()
                .fitCenter()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .error(R.drawable.ic_action_car_dark_gray)
                .override(AppConstant.MAP_DEFAULT_MARKER_SIZE, AppConstant.MAP_DEFAULT_MARKER_SIZE);

        //MapType
        mapModeSpinner = (Spinner) getActivity().findViewById(R.id.mapModeSpinner);
        // The order of the labels here fixes the position numbers used in onSelectedMapType.
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.map_type_terrain));
        list.add(getString(R.string.map_type_satellite));
        ArrayAdapter<String> spinnerMapTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_map_type, list);
        mapModeSpinner.setAdapter(spinnerMapTypeAdapter);
        mapModeSpinner.setOnItemSelectedListener(onSelectedMapType);
        //end map type

        speedTuner = (RangeBar) getActivity().findViewById(R.id.speedTuner);
        // The speed tuner runs from 0 to 100 in steps of 1, starting at 70. calculateSeekerSpeed
        // turns 70 into a 300 ms step. The tuner is shown only while playing.
        speedTuner.setTickStart(0f);
        speedTuner.setTickEnd(100f);
        speedTuner.setTickInterval(1);
        speedTuner.setSeekPinByValue(70f);
        speedTuner.setVisibility(View.INVISIBLE);

        playerPanel = (LinearLayout) getActivity().findViewById(R.id.playerPanel);
        btnPlaySeeker = (ImageButton) getActivity().findViewById(R.id.btnPlaySeeker);
        btnPlaySeeker.setOnClickListener(new OnClickPlaySeeker());
        timeSeeker = (RangeBar) getActivity().findViewById(R.id.timeSeeker);
        // There is one tick per history point, and the tick range is set later in
        // generateHistoryRoute. The player stays hidden until a route with at least two points is
        // loaded.
        timeSeeker.setTickInterval(1);
        timeSeeker.setPinRadius(0);
        playerPanel.setVisibility(View.INVISIBLE);

        historyPanel = (LinearLayout) getActivity().findViewById(R.id.historyPanel);
        historyPanel.setVisibility(View.INVISIBLE);

        btnHistoryDetail = (Button) getActivity().findViewById(R.id.btnHistoryDetail);
        // The history detail button and the play button both extend OnOneClickListener and handle
        // taps in onOneClick.
        btnHistoryDetail.setOnClickListener(new OnClickHistoryInfoButton());
    }

    private class OnClickHistoryInfoButton extends OnOneClickListener {
        @Override
        public void onOneClick(View view) {
            if (mainFragment != null) {
                // Asks the parent fragment to switch to page index 1.
                mainFragment.setActivePage(1);
            }
        }
    }

    private class OnClickPlaySeeker extends OnOneClickListener {
        /**
         * The starting value matches calculateSeekerSpeed at the tuner's default of 70. Each step
         * recomputes the delay instead of reading this field.
         */
        private int seekerSpeed = 300;
        /**
         * Set by a stop tap so that a runnable already running ends the chain instead of posting
         * another step.
         */
        private boolean toggleStop = false;
        private boolean isPlaying;
        /**
         * Created when setupMap builds the listener, so the posted steps run on that thread's
         * looper, the UI thread.
         */
        Handler handler = new Handler();

        public OnClickPlaySeeker() {
            seekerSpeed = calculateSeekerSpeed();
        }

        @Override
        public void onOneClick(View view) {
            // Taps are ignored while no playable route is shown.
            if (playerPanel.isShown()) {
                if (!isPlaying) {
                    toggleStop = false;
                    setFieldEnabled(false);
                    speedTuner.setVisibility(View.VISIBLE);
                    btnPlaySeeker.setBackground(getResources().getDrawable(R.drawable.button_red));
                    btnPlaySeeker.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_stop_white));

                    // When the right pin is already at the last tick, playback restarts from the
                    // left pin. For example, range 2..9 with tickEnd 9 collapses to 2..2.
                    if (!isPlaying && timeSeeker.getRightIndex() == timeSeeker.getTickEnd()) {
                        timeSeeker.setRangePinsByValue(timeSeeker.getLeftIndex(), timeSeeker.getLeftIndex());
                    }
                    // The first step runs only after one delay, so the collapsed range is visible
                    // before it grows.
                    playNextSeeker();

                } else {
                    toggleStop = true;
                    // Removing every pending runnable stops the chain at once, so the stop does
                    // not have to wait for the next step.
                    handler.removeCallbacksAndMessages(null);
                    setFieldEnabled(true);
                    speedTuner.setVisibility(View.INVISIBLE);

                    btnPlaySeeker.setBackground(getResources().getDrawable(R.drawable.button_green));
                    btnPlaySeeker.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_white));
                    isPlaying = false;
                }
            }
        }

        /**
         * While playing, the time seeker, the detail button and the parent's fields are disabled,
         * so the user cannot drag the range that the timer is moving.
         */
        private void setFieldEnabled(boolean flag) {
            if (mainFragment != null) {
                mainFragment.setFieldEnabled(flag);
            }

            timeSeeker.setEnabled(flag);
            btnHistoryDetail.setEnabled(flag);
        }

        private void seeking() {
            try {
                // Each tick widens the range by one index on the right, up to the last tick. The
                // stop tap removes the runnable already posted, so a later play starts the only
                // chain.
                if (!toggleStop && timeSeeker.getRightIndex() != timeSeeker.getTickEnd()) {
                    isPlaying = true;
                    // Moving the right pin fires TimeSeekerChangeListener, which redraws the
                    // range. For example, range 0..4 becomes 0..5 and reveals the marker and
                    // segment at index 5.
                    timeSeeker.setRangePinsByValue(timeSeeker.getLeftIndex(), timeSeeker.getRightIndex() + 1);
                    playNextSeeker();
                } else {
                    toggleStop = false;
                    setFieldEnabled(true);
                    speedTuner.setVisibility(View.INVISIBLE);
                    btnPlaySeeker.setBackground(getResources().getDrawable(R.drawable.button_green));
                    btnPlaySeeker.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_white));
                    isPlaying = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        private void playNextSeeker() {
            // The delay is read again at every step, so moving the speed tuner during play changes
            // the pace from the next step on.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seeking();
                }
            }, calculateSeekerSpeed());
        }

        private int calculateSeekerSpeed() {
            // The delay is 1000 minus ten times the tuner value. A value of 70 gives 300 ms, 100
            // gives 0 ms and 0 gives 1000 ms.
            return 1000 - (Integer.parseInt(speedTuner.getRightPinValue()) * 10);
        }
    }


    /**
     * clearMap calls map.clear(), so the map must already be ready. The new route replaces all
     * markers, segments and the player state.
     */
    public void displayRoute(VehicleHistory vehicleHistory) {
        clearMap();

        this.vehicleHistory = vehicleHistory;

        // A null history, or an empty point list, only shows the not-found alert after the map has
        // been cleared.
        if (this.vehicleHistory != null && this.vehicleHistory.getHistoryData().size() > 0) {

            // The start and end icons are requested first. generateHistoryRoute then sets
            // endHistoryId and the tick range, and setBoundOnMap frames the camera.
            displayStartEndMarker();

            generateHistoryRoute(this.vehicleHistory.getHistoryData(), this.vehicleHistory.getObject());

            setBoundOnMap();
        } else {
            DialogUtils.showAlertDialog(getActivity(), null, getString(R.string.error_data_not_found));
        }
    }

    public void clearMap() {
        clearMarker();
        resetPlayer();
    }

    private enum IconType {
        ICON_START, ICON_END, ICON_VEHICLE
    }

    /**
     * Picks an icon path for each point, requests its marker, draws the segment from the previous
     * point and records the point by id. It then configures the time seeker for the whole list.
     */
    private void generateHistoryRoute(List<History> historyList, VehicleHistory.Object object) {
        String iconOpt = null;

        if (BeanUtils.isNotEmpty(historyList) && historyList.size() > 0) {
            History preHistory = null;

            // endHistoryId is set before any icon load is issued, so setVehicleMarker can
            // recognise the last point when its bitmap arrives.
            History lastHistory = historyList.get((historyList.size() - 1));
            endHistoryId = lastHistory.getId();

            for (int i = 0; i < historyList.size(); i++) {
                boolean isOverSpeed = false;

                History history = historyList.get(i);
                if (history != null) {
                    StringBuilder sb = new StringBuilder();

                    //Check park
                    if (!TextUtils.isEmpty(history.getStatus()) && (
                            history.getStatus().contains("\u0e08\u0e2d\u0e14\u0e23\u0e16") ||
                            history.getStatus().contains("Parking") ||
                            history.getSpeed() <= 0
                    )) {
                        // A point counts as parked when its status is non-empty and either
                        // contains one of the two parking texts or has a speed of zero or below. A
                        // point with an empty status is never parked, whatever its speed.
                        history.setPark(true);
                        // A parked point whose status reports the engine on gets the yellow
                        // parking icon; any other parked point gets the red one.
                        if (history.getStatus().contains("\u0e40\u0e04\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e22\u0e19\u0e15\u0e4c\u0e17\u0e33\u0e07\u0e32\u0e19")
                                || history.getStatus().contains("Engine On")) {
                            iconOpt = "/icon/park_yellow.png";
                        } else {
                            iconOpt = "/icon/park_red.png";
                        }
                    } else {
                        // The server-supplied path is recoloured by replacing "gray" in the
                        // string. A path without "gray" is used unchanged.
                        if (!TextUtils.isEmpty(history.getOpt())) {
                            iconOpt = history.getOpt();
                            //Check car over speed
                            if (object.getSpeedLimit() > 0 && history.getSpeed() >= object.getSpeedLimit()) {
                                // The speed limit applies only when it is above 0. For example,
                                // with a limit of 80, speeds of 80 or 95 give red and mark the
                                // segment as over speed, while 79 gives green. With a limit of 0,
                                // every moving point is green.
                                iconOpt = iconOpt.replace("gray", "red");
                                isOverSpeed = true;
                            } else {
                                iconOpt = iconOpt.replace("gray", "green");
                            }
                        } else {
                            // This branch is reached only when getOpt() is empty or null, so the
                            // point gets no icon.
                            iconOpt = "";
                            iconOpt = iconOpt.replace("gray", "green");
                        }
                    }
                    // The chosen path is written back onto the point, so later readers of the
                    // history list see the final icon path.
                    history.setOpt(iconOpt);
                    sb.append(iconOpt);

                    if (sb.length() > 0) {
                        // Each load finishes on its own. The marker is added in HistoryIconTarget,
                        // so points can appear in any order, and a point with an empty path gets
                        // no load and no marker.
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(imageSrcPath + sb.toString())
                                .apply(glideRequestOptions)
                                .into(new HistoryIconTarget(getActivity(), history, IconType.ICON_VEHICLE));
                    }

                    // The segment ends at this point, so its colour comes from this point's
                    // over-speed flag. A null entry is skipped, and the segment then joins the
                    // nearest non-null points around it.
                    if (preHistory != null) {
                        setPolyLine(history, preHistory, isOverSpeed);
                    }

                    historyList.set(i, history);
                    // If two points share an id, the later one replaces the earlier one here and
                    // in markerMapper.
                    historyMapper.put(history.getId(), history);

                    preHistory = history;
                }
            }

            vehicleHistory.setHistoryData(historyList);

            // There is one tick per point. For example, 10 points give ticks 0..9 with both pins
            // at the ends, so the whole route is shown. A single point hides the player, because
            // there is nothing to play.
            if (vehicleHistory.getHistoryData().size() > 1) {
                timeSeeker.setTickEnd(vehicleHistory.getHistoryData().size() - 1);
                timeSeeker.setTickStart(0f);
                timeSeeker.setRangePinsByValue(timeSeeker.getTickStart(), timeSeeker.getTickEnd());
                // The listener is attached after the pins are set, so that initial full range does
                // not trigger a redraw.
                timeSeeker.setOnRangeBarChangeListener(new TimeSeekerChangeListener());

                btnPlaySeeker.setBackground(getResources().getDrawable(R.drawable.button_green));
                btnPlaySeeker.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_white));
                playerPanel.setVisibility(View.VISIBLE);
                historyPanel.setVisibility(View.VISIBLE);
            } else {
                hidePlayer();
            }
        }
    }

    /**
     * Carries the point and icon role through the asynchronous Glide load, then adds the matching
     * marker once the bitmap is ready.
     */
    class HistoryIconTarget extends SimpleTarget<Bitmap> {
        Activity activity;
        History history;
        IconType iconType;
        /**
         * Zero width or height means the bitmap is used at the size decoded by
         * glideRequestOptions, without a further resize.
         */
        int width = 0, height = 0;

        public HistoryIconTarget(Activity activity, History history, IconType iconType) {
            this.activity = activity;
            this.history = history;
            this.iconType = iconType;
        }

        public HistoryIconTarget(Activity activity, History history, IconType iconType, int width, int height) {
            this.activity = activity;
            this.history = history;
            this.iconType = iconType;
            this.width = width;
            this.height = height;
        }

        /**
         * Only the superclass runs, so a failed load adds no marker for that point, and
         * markerMapper stays without its id.
         */
        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            Bitmap displayIcon = resource;
            if (width != 0 && height != 0) {
                displayIcon = ImageUtils.resizeImage(resource, width, height, true);
            }
            displayIcon(displayIcon);
        }

        private void displayIcon(Bitmap bitmap) {
            // Start and end icons become plain markers. Vehicle icons go through setVehicleMarker,
            // which also records them for playback.
            switch (iconType) {
                case ICON_START:
                case ICON_END:
                    setIconMarker(bitmap, history);
                    break;
                case ICON_VEHICLE:
                    setVehicleMarker(bitmap, history);
                    break;
            }
        }
    }

    private void displayStartEndMarker() {
        try {
            if (BeanUtils.isNotEmpty(this.vehicleHistory.getHistoryData()) && this.vehicleHistory.getHistoryData().size() > 0) {
                History startHistory, endHistory;

                startHistory = this.vehicleHistory.getHistoryData().get(0);
                endHistory = this.vehicleHistory.getHistoryData().get((this.vehicleHistory.getHistoryData().size() - 1));

                // Both icons are resized to 100 x 70. Their markers are not stored in
                // markerMapper, so playback and focusMarker never hide them.
                Glide.with(getActivity())
                        .asBitmap()
                        .load(imageSrcPath + "/icon/start.png")
                        .apply(glideRequestOptions)
                        .into(new HistoryIconTarget(getActivity(), startHistory, IconType.ICON_START, 100, 70));
                Glide.with(getActivity())
                        .asBitmap()
                        .load(imageSrcPath + "/icon/stop.png")
                        .apply(glideRequestOptions)
                        .into(new HistoryIconTarget(getActivity(), endHistory, IconType.ICON_END, 100, 70));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * The listener is detached before the ticks are zeroed, so resetting the pins does not run a
     * redraw against the lists clearMarker has just emptied. Any exception here is dropped.
     */
    private void resetPlayer() {
        try {
            hidePlayer();

            btnPlaySeeker.setBackground(getResources().getDrawable(R.drawable.button_green));
            btnPlaySeeker.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_white));
            timeSeeker.setOnRangeBarChangeListener(null);
            timeSeeker.setTickStart(0f);
            timeSeeker.setTickEnd(0f);
            timeSeeker.setRangePinsByValue(timeSeeker.getTickStart(), timeSeeker.getTickEnd());

        } catch (Exception e) {

        }

    }

    private void hidePlayer() {
        playerPanel.setVisibility(View.INVISIBLE);
        historyPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * map.clear() removes every marker and segment, including the start and end icons. The lists
     * are emptied to match, so no stale references survive.
     */
    private void clearMarker() {
        map.clear();
        markerMapper.clear();
        polylineList.clear();
        vehicleHistory = null;
        endHistoryId = 0;
    }

    private void setVehicleMarker(Bitmap icon, History history) {
        try {
            if (history != null && !TextUtils.isEmpty(history.getLatlng())) {
                // Only the latitude is offset here, by 0.000009 degrees south; segments and
                // start/end icons use the exact recorded point.
                LatLng latLng = new LatLng(Double.parseDouble(history.getLat()) - 0.000009, Double.parseDouble(history.getLng()));
                String snippet = "";
                if (!TextUtils.isEmpty(history.getStatus())) {
                    snippet = history.getStatus();
                } else {
                    snippet = "-";
                }

                // With an English locale, the status text is passed through DataUtils before it
                // becomes the info-window snippet. A status of "-" for a missing value goes
                // through the same call.
                if (AppUtils.getLocaleCode(Contextor.getInstance().getContext()).equals("en")) {
                    snippet = DataUtils.convertVehicleStatusThaiToEnglish(snippet);
                }

                // The info window shows the point's time as its title and its status as the
                // snippet.
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(history.getTime())
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.fromBitmap(icon))
                        .draggable(false));

                // Parking points and the last point stay visible; the rest are shown only while seeking
                if ((!TextUtils.isEmpty(history.getStatus()) && (history.getStatus().contains("\u0e08\u0e2d\u0e14\u0e23\u0e16") ||
                        history.getStatus().contains("Parking") ||
                        history.getSpeed() <= 0
                )) || endHistoryId == history.getId()) {
                    marker.setVisible(true);
                } else {
                    marker.setVisible(false);
                }

                // The id tag lets HideMarkerDelayed look the point up again in historyMapper.
                marker.setTag(history.getId());
                markerMapper.put(history.getId(), marker);
            }
        } catch (Exception e) {
            AppUtils.logE(e.getMessage());
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void setIconMarker(Bitmap icon, History history) {
        try {
            // Only latLng is checked for emptiness; lat and lng are parsed separately, and a parse
            // failure is caught and logged below.
            if (!TextUtils.isEmpty(history.getLatlng())) {
                LatLng latLng = new LatLng(Double.parseDouble(history.getLat()), Double.parseDouble(history.getLng()));

                map.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(icon))
                        .draggable(false));
            }
        } catch (Exception e) {
            AppUtils.logE(e.getMessage());
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void setPolyLine(History history, History preHistory, boolean isOverSpeed) {
        if (BeanUtils.isNotEmpty(history) && BeanUtils.isNotEmpty(preHistory) && !TextUtils.isEmpty(history.getLatlng()) && !TextUtils.isEmpty(preHistory.getLatlng())) {

            final LatLng pre_point = new LatLng(Double.parseDouble(preHistory.getLat()), Double.parseDouble(preHistory.getLng()));
            LatLng point = new LatLng(Double.parseDouble(history.getLat()), Double.parseDouble(history.getLng()));

            // Each segment is 5 px wide, red when the point at its end exceeded the limit and
            // green otherwise.
            PolylineOptions lineOptions = new PolylineOptions()
                    .add(pre_point)
                    .add(point)
                    .width(5)
                    .color(isOverSpeed ? getResources().getColor(R.color.red) : getResources().getColor(R.color.green))
                    .visible(true);

            Polyline line = map.addPolyline(lineOptions);

            // Segments are appended in route order; this order is what lets the range listener
            // find a segment by point index.
            polylineList.add(line);
        }
    }

    /**
     * Uses two passes to find two far-apart points: first the point farthest from the first point,
     * then the point farthest from that one. Only those two points go into the bounds.
     */
    private void setBoundOnMap() {
        if (BeanUtils.isNotEmpty(this.vehicleHistory.getHistoryData()) &&
                this.vehicleHistory.getHistoryData().size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng startPoint, endPoint, tmpPoint;
            startPoint = new LatLng(Double.parseDouble(this.vehicleHistory.getHistoryData().get(0).getLat()), Double.parseDouble(this.vehicleHistory.getHistoryData().get(0).getLng()));
            endPoint = null;

            // Distances are in metres. A point replaces the current best only when strictly
            // farther, so on a tie the earlier point is kept.
            double distance = 0, dis = 0;

            // Farthest point from the first point
            for (int i = 1; i < vehicleHistory.getHistoryData().size(); i++) {
                History history = vehicleHistory.getHistoryData().get(i);
                if (history != null) {
                    tmpPoint = new LatLng(Double.parseDouble(history.getLat()), Double.parseDouble(history.getLng()));

                    dis = SphericalUtil.computeDistanceBetween(startPoint, tmpPoint);

                    if (distance < dis) {
                        endPoint = tmpPoint;
                        distance = dis;
                    }
                }
            }

            // endPoint stays null when every later point lies at distance 0 from the first one.
            // The camera then just zooms on that spot at level 12.
            if (endPoint != null) {
                // Farthest point from that point, the first point included
                distance = 0;
                for (int i = 0; i < vehicleHistory.getHistoryData().size(); i++) {
                    History history = vehicleHistory.getHistoryData().get(i);
                    if (history != null) {
                        tmpPoint = new LatLng(Double.parseDouble(history.getLat()), Double.parseDouble(history.getLng()));

                        dis = SphericalUtil.computeDistanceBetween(endPoint, tmpPoint);

                        if (distance < dis) {
                            startPoint = tmpPoint;
                            distance = dis;
                        }
                    }
                }

                // For example, with points A (first) at 0 km, B at +1 km and C at -3 km on one
                // line, the first pass picks C (3 km). The second pass picks B (4 km from C), so
                // the bounds run from B to C.
                builder.include(startPoint);
                builder.include(endPoint);

                // Leaves 120 px of padding around the bounds, so the end markers are not clipped
                // at the screen edge.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 120));
            } else {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        startPoint,
                        VEHICLE_ZOOM - 2));

            }

        }
    }

    /**
     * Redraws the route for the current pin range, and uses the previous range to tell which pin
     * moved.
     */
    private class TimeSeekerChangeListener implements RangeBar.OnRangeBarChangeListener {
        /**
         * Both start at 0, so the first change is compared against the range 0..0.
         */
        private int lastStartIndex;
        private int lastEndIndex;

        @Override
        public void onRangeChangeListener(RangeBar rangeBar, int leftIndex, int rightIndex, String leftPinValue, String rightPinValue) {
            try {

                List<History> historyList = vehicleHistory.getHistoryData();
                // The loop runs over the whole list on every change, so its cost grows with the
                // number of points.
                if (historyList != null && historyList.size() > 0 && rightIndex <= historyList.size()) {
                    // Index of the last in-range point visited. It starts at 0, so the first
                    // in-range step looks at point 0.
                    int lastIndex = 0;

                    for (int i = 0; i < historyList.size(); i++) {
                        History history = historyList.get(i);

                        //update only sub history
                        Marker marker = markerMapper.get(history.getId());
                        // Polyline i is the segment leaving point i, when every point has
                        // coordinates. The last point has no segment of its own.
                        Polyline polyline = null;
                        if (i < polylineList.size()) {
                            polyline = polylineList.get(i);
                        }

                        if (i >= leftIndex && i <= rightIndex) {
                            // Hide the previous marker in range unless it is a parking point
                            History lastHistory = historyList.get(lastIndex);
                            if (lastHistory != null) {
                                Marker lastMarker = markerMapper.get(lastHistory.getId());
                                if (lastMarker != null && !lastHistory.isPark()) {
                                    lastMarker.hideInfoWindow();
                                    lastMarker.setVisible(false);
                                }
                            }

                            if (marker != null) {
                                marker.setVisible(true);
                                // Only the right pin moved (as during playback), so the camera
                                // follows it at zoom 14 and opens its info window.
                                if (lastStartIndex == leftIndex && lastEndIndex != rightIndex && i == rightIndex) {
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                            marker.getPosition(),
                                            VEHICLE_ZOOM));
                                    checkShowInfo(marker);

                                } else if (lastEndIndex == rightIndex && lastStartIndex != leftIndex && i == leftIndex) {
                                    // Only the left pin moved, so the new first marker's info
                                    // window opens without moving the camera.
                                    checkShowInfo(marker);
                                }
                            }

                            if (polyline != null) {
                                polyline.setVisible(true);
                            }

                            // By the end of the loop, only the right-most marker in range is still
                            // visible, apart from parking points, which this pass never hides.
                            lastIndex = i;

                        } else if (i < leftIndex || i > rightIndex) {
                            // This hides the point and the segment leaving it. Below the left pin,
                            // this also removes the segment from leftIndex - 1 into the range.
                            if (marker != null) {
                                marker.hideInfoWindow();
                                marker.setVisible(false);
                            }
                            if (polyline != null) {
                                polyline.setVisible(false);
                            }

                            //Hide polyline tail
                            if (i > 0) {
                                // The segment entering this point is hidden too. For example, with
                                // the right pin at 5, point 6 hides polyline 5 (from 5 to 6),
                                // which the in-range pass had just made visible.
                                int poly_index = i - 1;
                                Polyline align_polyline = null;
                                if (poly_index >= 0 && poly_index < polylineList.size()) {
                                    align_polyline = polylineList.get(poly_index);
                                }
                                if (align_polyline != null) {
                                    align_polyline.setVisible(false);
                                }
                            }
                        }
                    }

                }

                // The range is stored after the loop, so the next change compares against this
                // one.
                this.lastStartIndex = leftIndex;
                this.lastEndIndex = rightIndex;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The info window opens 100 ms later, after this callback has returned and the marker's
         * visibility has been set.
         */
        private void checkShowInfo(Marker marker) {
            new Handler().postDelayed(new ShowInfo(marker), 100);
        }

        private class ShowInfo implements Runnable {
            Marker marker;

            public ShowInfo(Marker marker) {
                this.marker = marker;
            }

            @Override
            public void run() {
                if (marker != null) {
                    marker.showInfoWindow();
                }
            }
        }

    }

    /**
     * Shows the marker for a history id, opens its info window and zooms to level 18. After 3 s it
     * hides the marker again, unless that point stays visible during playback. Unknown ids and a
     * map that is not ready do nothing.
     */
    public void focusMarker(int markerTagId) {
        if (isAdded()) {
            try {
                Marker marker = markerMapper.get(markerTagId);
                if (map != null && marker != null) {
                    marker.setVisible(true);
                    marker.showInfoWindow();
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            marker.getPosition(),
                            VEHICLE_ZOOM_MORE));

                    new HideMarkerDelayed(marker);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                AppUtils.showToast(getContext(), e.getMessage());
            }
        }
    }

    /**
     * Schedules the marker's hide from its constructor, so creating an instance is all that is
     * needed, and no reference has to be kept.
     */
    private class HideMarkerDelayed {
        private Handler handler;
        private Marker marker;

        public HideMarkerDelayed(Marker marker) {
            this.marker = marker;
            hideDelay();
        }

        public HideMarkerDelayed(Marker marker, int delayMillis) {
            this.marker = marker;
            hideDelay(delayMillis);
        }

        private void hideDelay() {
            hideDelay(3000);
        }

        /**
         * A null marker schedules nothing. The Handler binds to the calling thread's looper.
         */
        private void hideDelay(int delayMillis) {
            if (marker != null) {
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The fragment may have been detached during the delay; in that case
                            // the runnable does nothing.
                            if (isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            History history;
                                            if (marker != null) {
                                                // The tag is the Integer id set in setVehicleMarker,
                                                // so it finds the same key in historyMapper.
                                                history = historyMapper.get(marker.getTag());
                                                if (history != null && (TextUtils.isEmpty(history.getStatus()) ||
                                                        (!history.getStatus().contains("\u0e08\u0e2d\u0e14\u0e23\u0e16") &&
                                                                !history.getStatus().contains("Parking") &&
                                                                !(history.getSpeed() <= 0)))
                                                        && endHistoryId != history.getId()) {
                                                    // A non-parked point that is not the last one is
                                                    // hidden again. A parked point or the last point
                                                    // keeps its marker, and only its info window is
                                                    // closed.
                                                    marker.setVisible(false);
                                                } else {
                                                    marker.hideInfoWindow();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Crashlytics.logException(e);
                                        }
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }, delayMillis);
            }

        }
    }

    /**
     * All three getters return the live collections, so changes made by a caller affect the
     * drawing and playback here.
     */
    public HashMap<Integer, Marker> getMarkerMapper() {
        return markerMapper;
    }

    public ArrayList<Polyline> getPolylineList() {
        return polylineList;
    }

    public HashMap<Integer, History> getHistoryMapper() {
        return historyMapper;
    }
}
