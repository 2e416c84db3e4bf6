// Stand-in for Google Maps' GoogleMap: keeps the markers, lines, camera and open info window the
// app gives it and draws them on SupportMapFragment's view in Web Mercator around the camera (no
// map tiles). A tap on a marker closes any other info window, calls the marker-click listener and,
// unless it returns true, centres the marker and opens its info window (title and snippet); a tap
// on that window calls the info-window-click listener; a tap elsewhere closes it.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF infoWindow = new RectF();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private int nextMarkerId;
    private Marker infoWindowMarker;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowCloseListener onInfoWindowCloseListener;
    /**
     * Set by SupportMapFragment once its view exists.
     */
    View view;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Bounds are fitted to the view's current size; the zoom stays within 2 to 21.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            // The zoom given to newLatLngZoom is kept as it is, with no clamp; Google Maps keeps
            // every zoom within the map's minimum and maximum.
            camera = new CameraPosition(update.target, update.zoom);
        } else {
            LatLngBounds bounds = update.bounds;
            double tile = 256 * density();
            // A missing view, or one not yet laid out, counts as 1 pixel wide and high, so bounds
            // still give a zoom, which then clamps to 2; Google Maps throws IllegalStateException
            // for a newLatLngBounds update before the map has had layout.
            double width = Math.max(1, (view == null ? 0 : view.getWidth()) - 2 * update.padding);
            double height = Math.max(1, (view == null ? 0 : view.getHeight()) - 2 * update.padding);
            double scaleX = width / ((x(bounds.northeast.longitude) - x(bounds.southwest.longitude)) * tile);
            double scaleY = height / ((y(bounds.southwest.latitude) - y(bounds.northeast.latitude)) * tile);
            double zoom = Math.log(Math.min(scaleX, scaleY)) / Math.log(2);
            camera = new CameraPosition(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2), (float) Math.max(2, Math.min(21, zoom)));
        }
        invalidate();
    }

    /**
     * Jumps like moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Only changes the background shade.
     */
    public void setMapType(int type) {
        mapType = type;
        invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }

    /**
     * Called by Marker. A marker without a title has no info window; opening one closes the other.
     */
    public void showInfoWindow(Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) {
            hideInfoWindow(infoWindowMarker);
        }
        if (marker.getTitle() != null) {
            infoWindowMarker = marker;
            invalidate();
        }
    }

    /**
     * Called by Marker.
     */
    public void hideInfoWindow(Marker marker) {
        if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            invalidate();
            if (onInfoWindowCloseListener != null) {
                onInfoWindowCloseListener.onInfoWindowClose(marker);
            }
        }
    }

    /**
     * Called by Marker.
     */
    public void remove(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
        invalidate();
    }

    /**
     * Called by Marker and Polyline when they change.
     */
    public void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mapType == MAP_TYPE_HYBRID ? 0xFF56624F : 0xFFEAE6DF);
        for (Polyline polyline : polylines) {
            if (polyline.isVisible()) {
                paint.setColor(polyline.getColor());
                paint.setStrokeWidth(polyline.getWidth());
                List<LatLng> points = polyline.getPoints();
                for (int i = 1; i < points.size(); i++) {
                    PointF from = toScreen(points.get(i - 1));
                    PointF to = toScreen(points.get(i));
                    canvas.drawLine(from.x, from.y, to.x, to.y, paint);
                }
            }
        }
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                canvas.drawBitmap(marker.getIcon(), null, iconRect(marker), null);
            }
        }
        infoWindow.setEmpty();
        if (infoWindowMarker != null && infoWindowMarker.isVisible()) {
            float d = density();
            String title = infoWindowMarker.getTitle();
            String snippet = infoWindowMarker.getSnippet() == null ? "" : infoWindowMarker.getSnippet();
            paint.setTextSize(14 * d);
            float halfWidth = Math.max(paint.measureText(title), paint.measureText(snippet)) / 2 + 8 * d;
            RectF icon = iconRect(infoWindowMarker);
            infoWindow.set(icon.centerX() - halfWidth, icon.top - 48 * d, icon.centerX() + halfWidth, icon.top - 4 * d);
            paint.setColor(Color.WHITE);
            canvas.drawRect(infoWindow, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(title, infoWindow.left + 8 * d, infoWindow.top + 19 * d, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(snippet, infoWindow.left + 8 * d, infoWindow.top + 37 * d, paint);
        }
    }

    void tap(float x, float y) {
        Marker open = infoWindowMarker;
        if (open != null && infoWindow.contains(x, y)) {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(open);
            }
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && iconRect(marker).contains(x, y)) {
                // The other window closes before the listener runs, so its close callback cannot
                // undo what the click callback does.
                if (open != null && open != marker) {
                    open.hideInfoWindow();
                }
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    // Jumps to the marker at the current zoom, while Google Maps animates the
                    // camera for the default marker click.
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (open != null) {
            open.hideInfoWindow();
        }
    }

    /**
     * The icon's bottom centre sits on the marker's position.
     */
    private RectF iconRect(Marker marker) {
        PointF point = toScreen(marker.getPosition());
        float halfWidth = marker.getIcon().getWidth() / 2f;
        return new RectF(point.x - halfWidth, point.y - marker.getIcon().getHeight(), point.x + halfWidth, point.y);
    }

    private PointF toScreen(LatLng point) {
        double scale = 256 * density() * Math.pow(2, camera.zoom);
        return new PointF((float) ((x(point.longitude) - x(camera.target.longitude)) * scale + view.getWidth() / 2.0),
                (float) ((y(point.latitude) - y(camera.target.latitude)) * scale + view.getHeight() / 2.0));
    }

    private float density() {
        return view == null ? 1 : view.getResources().getDisplayMetrics().density;
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
