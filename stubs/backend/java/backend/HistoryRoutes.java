// Replacement for the app's backend, which can't be had here: a vehicle's track points for a date
// and time range, and the address of a position (the nearest seed place).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;

class HistoryRoutes {
    private static final DateTimeFormatter POINT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.route(Backend.API + "map/getHistory", false, req -> {
            JsonObject vehicle = vehicleByImei(store, req.user, req.get("imei"));
            LocalDateTime from = at(req.get("startDate"), req.get("startTime"));
            // The end minute is included whole: 23:59 takes a point at 23:59:30.
            LocalDateTime to = at(req.get("endDate"), req.get("endTime")).plusMinutes(1);
            JsonArray points = new JsonArray();
            JsonObject days = store.seed.getAsJsonObject("histories").getAsJsonObject(req.get("imei"));
            if (days != null) {
                for (Map.Entry<String, JsonElement> day : days.entrySet()) {
                    for (JsonElement e : day.getValue().getAsJsonObject().getAsJsonArray("history_data")) {
                        LocalDateTime time = LocalDateTime.parse(e.getAsJsonObject().get("time").getAsString(), POINT_TIME);
                        if (!time.isBefore(from) && time.isBefore(to))
                            points.add(e);
                    }
                }
            }
            JsonObject history = new JsonObject();
            history.add("history_data", points);
            JsonObject object = new JsonObject();
            object.addProperty("speed_limit", vehicle.get("object_overspeed").getAsDouble());
            history.add("object", object);
            JsonObject summary = new JsonObject();
            summary.addProperty("time_duration_text", duration(points));
            history.add("summary", summary);
            return history;
        });

        backend.route(Backend.API + "service/esri/getGeoCode", false, req -> {
            String latlng = req.get("latlng");
            if (latlng == null || !latlng.matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*"))
                throw new Req.Fail("Invalid latlng: " + latlng);
            return store.nearestPlace(latlng);
        });
    }

    /** The vehicle with the IMEI among those the user may see, or Req.Fail. */
    private static JsonObject vehicleByImei(Store store, JsonObject user, String imei) {
        for (JsonElement e : VehicleRoutes.visibleVehicles(store, user))
            if (e.getAsJsonObject().get("object_IMEI").getAsString().equals(imei))
                return e.getAsJsonObject();
        throw new Req.Fail("Vehicle not found: " + imei);
    }

    /** "dd/MM/yyyy" and "HH:mm" as a date-time, or Req.Fail when either does not parse. */
    private static LocalDateTime at(String date, String time) {
        try {
            return LocalDate.parse(date, Store.DAY_MONTH_YEAR).atTime(LocalTime.parse(time));
        } catch (DateTimeParseException | NullPointerException e) {
            throw new Req.Fail("Invalid date or time: " + date + " " + time);
        }
    }

    /** "HH:mm:ss" from the first point to the last; 00:00:00 with fewer than two. */
    private static String duration(JsonArray points) {
        long seconds = 0;
        if (points.size() > 1) {
            LocalDateTime first = LocalDateTime.parse(points.get(0).getAsJsonObject().get("time").getAsString(), POINT_TIME);
            LocalDateTime last = LocalDateTime.parse(points.get(points.size() - 1).getAsJsonObject().get("time").getAsString(), POINT_TIME);
            seconds = Duration.between(first, last).getSeconds();
        }
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
