package dev.ralvilin.plugin.googlemap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

/**
 * Static helpers that open Google Maps URLs via ACTION_VIEW intents and compute distances.
 * Geopoints are "lat,lng" strings inserted into URLs as given, without encoding.
 */
public class GoogleMapManager {

    /**
     * Base direction URL already carries api=1 and driving mode, so callers append parameters with
     * "&".
     */
    public static final String GOOGLE_MAP_DIRECTION_URI = "https://www.google.com/maps/dir/?api=1&travelmode=driving";

    public static final String GOOGLE_MAP_LOCATION_URI = "https://www.google.com/maps/search/?api=1";

    public static final String GOOGLE_MAP_STREET_VIEW_URI = "https://www.google.com/maps/@?api=1&map_action=pano";

    public static void launchGoogleMapAppWithNavigation(@NonNull Activity activity,
                                                        @NonNull String sourceGeopoint,
                                                        @NonNull String destinationGeopoint) {
        // Empty points make this a silent no-op. startActivity throws if no app can handle the
        // URL.
        if (!TextUtils.isEmpty(sourceGeopoint) && !TextUtils.isEmpty(destinationGeopoint)) {
            // Same as the direction launcher plus dir_action=navigate, which asks Maps to start
            // turn-by-turn navigation directly. For example origin=13.7,100.5 and
            // destination=13.8,100.6 are appended verbatim.
            String url = GOOGLE_MAP_DIRECTION_URI
                    + "&dir_action=navigate"
                    + "&origin=" + sourceGeopoint
                    + "&destination=" + destinationGeopoint;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    public static void launchGoogleMapAppWithDirection(@NonNull Activity activity,
                                                       @NonNull String sourceGeopoint,
                                                       @NonNull String destinationGeopoint) {
        if (!TextUtils.isEmpty(sourceGeopoint) && !TextUtils.isEmpty(destinationGeopoint)) {
            String url = GOOGLE_MAP_DIRECTION_URI
                    + "&origin=" + sourceGeopoint
                    + "&destination=" + destinationGeopoint;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    public static void launchGoogleMapAppWithLocation(@NonNull Activity activity,
                                                      @NonNull String geopoint) {
        if (!TextUtils.isEmpty(geopoint)) {
            String url = GOOGLE_MAP_LOCATION_URI + "&query=" + geopoint;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    /**
     * Launch Google Street View App or Google Map App.
     *
     * @param activity The Android activity where current application launch.
     * @param geopoint The geopoint (Latitude, Longitude) need to be displayed in
     *                 the viewport of Google Street View.
     */
    public static void launchGoogleStreetView(@NonNull Activity activity,
                                              @NonNull String geopoint) {
        launchGoogleStreetView(activity, geopoint, 0);
    }

    /**
     * Launch Google Street View App or Google Map App.
     *
     * @param activity       The Android activity where current application launch.
     * @param geopoint       The geopoint (Latitude, Longitude) need to be displayed in
     *                       the viewport of Google Street View.
     * @param cameraHeading  Degree of the viewport direction. e.g. 0 (North), 90 (East),
     *                       180 (South), 270 (West).
     */
    public static void launchGoogleStreetView(@NonNull Activity activity,
                                              @NonNull String geopoint,
                                              int cameraHeading) {
        if (!TextUtils.isEmpty(geopoint)) {
            // The heading is sent as a plain integer in degrees and is not normalized, so values
            // outside 0 to 359 pass through unchanged.
            String url = GOOGLE_MAP_STREET_VIEW_URI + "&viewpoint=" + geopoint + "&heading=" + cameraHeading;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    /**
     * Calculate distance between two coordinate.
     *
     * @param sourceGeopoint      The geopoint 1. Expect as String format of `Latitude,Longitude`
     * @param destinationGeopoint The geopoint 2. Expect as String format of `Latitude,Longitude`
     * @return Return the approximate distance in meters between two coordinate, or 0 if it cannot be computed.
     */
    public static double calculateDistanceBetween(String sourceGeopoint, String destinationGeopoint) {
        // Returns 0 for empty input, for anything that is not exactly two comma parts, and for
        // unparsable numbers. Callers cannot tell these apart from identical points.
        double distance = 0;

        if (!TextUtils.isEmpty(sourceGeopoint) && !TextUtils.isEmpty(destinationGeopoint)) {
            try {
                String[] sourcePoints = sourceGeopoint.split(",");
                String[] destinationPoints = destinationGeopoint.split(",");

                // A point like "13.7, 100.5" still parses, because parseDouble trims whitespace. A
                // trailing third value makes the length 3 and yields 0.
                if (sourcePoints.length == 2 && destinationPoints.length == 2) {
                    LatLng fromPoint = new LatLng(Double.parseDouble(sourcePoints[0]), Double.parseDouble(sourcePoints[1]));
                    LatLng toPoint = new LatLng(Double.parseDouble(destinationPoints[0]), Double.parseDouble(destinationPoints[1]));
                    distance = SphericalUtil.computeDistanceBetween(fromPoint, toPoint);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        return distance;
    }
}
