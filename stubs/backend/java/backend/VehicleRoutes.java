// Replacement for the app's backend, which can't be had here: the vehicles a user may see, their
// real-time data, expiry dates and last parks, the filter's assets and statuses, and the location
// a driver's or vendor's device sends.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VehicleRoutes {
    /** Vehicles per page of map/getObjectList (pages from 1; page 0 is all of them). */
    static final int PAGE_SIZE = 2;

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.route(Backend.API + "map/getObjectList", false, req -> {
            JsonArray matching = matchingVehicles(store, req);
            int page = req.getInt("now_page", 0);
            if (page == 0)
                return matching;
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, matching.size()); i++)
                data.add(matching.get(i));
            return data;
        });

        // The vehicles matching the name and asset filters, narrowed to id_list when given and to
        // those with one of the picked statuses when filter_status is given.
        backend.route(Backend.API + "map/getRealTimeDataMobile", false, req -> {
            Set<String> ids = new HashSet<>();
            for (JsonElement e : matchingVehicles(store, req))
                ids.add(e.getAsJsonObject().get("object_id").getAsString());
            if (req.get("id_list") != null)
                ids.retainAll(Arrays.asList(req.get("id_list").split(",")));
            List<String> statuses = req.get("filter_status") == null ? null : Arrays.asList(req.get("filter_status").split(","));
            JsonArray data = new JsonArray();
            for (JsonElement e : store.seed.getAsJsonArray("real_time_data")) {
                JsonObject rt = e.getAsJsonObject();
                if (ids.contains(rt.get("id").getAsString())
                        && (statuses == null || !Collections.disjoint(statuses,
                        Arrays.asList(rt.get("status").getAsString().split(",")))))
                    data.add(rt);
            }
            return data;
        });

        // Office users may pick any asset or all of them; others only the assets of their vehicle.
        backend.route(Backend.API + "map/getAssetList", false, req -> {
            Set<Integer> own = new HashSet<>();
            for (JsonElement e : visibleVehicles(store, req.user))
                own.add(e.getAsJsonObject().get("object_asset_id").getAsInt());
            boolean all = Store.objectIdOf(req.user) <= 0;
            JsonArray data = new JsonArray();
            for (JsonElement e : store.seed.getAsJsonArray("assets"))
                if (all || own.contains(e.getAsJsonObject().get("asset_id").getAsInt()))
                    data.add(e);
            req.extra.addProperty("can_show_all", all);
            req.extra.addProperty("canShowAll", all);
            return data;
        });

        backend.route(Backend.API + "mobile/common/getVehicleStatusList", false,
                req -> store.seed.getAsJsonArray("vehicle_statuses"));

        backend.route(Backend.API + "map/getObjectExpireData", false, req -> {
            Set<String> imeis = new HashSet<>();
            for (JsonElement e : JsonParser.parseString(req.get("imei_list")).getAsJsonArray())
                imeis.add(e.getAsString());
            imeis.retainAll(visibleImeis(store, req.user));
            JsonArray data = new JsonArray();
            for (JsonElement e : store.seed.getAsJsonArray("vehicle_expire"))
                if (imeis.contains(e.getAsJsonObject().get("imei").getAsString()))
                    data.add(e);
            return data;
        });

        // One park for ENGINE_ON or ENGINE_OFF, both in a list for ENGINE_ON_AND_OFF.
        backend.route(Backend.API + "map/getLastPark", false, req -> {
            String imei = req.get("imei"), type = req.get("parkType");
            if (!visibleImeis(store, req.user).contains(imei))
                throw new Req.Fail("Vehicle not found: " + imei);
            JsonArray parks = store.seed.getAsJsonObject("parks").getAsJsonArray(imei);
            if (parks == null)
                parks = new JsonArray();
            if ("ENGINE_ON_AND_OFF".equals(type))
                return parks;
            for (JsonElement e : parks)
                if (e.getAsJsonObject().get("park_type").getAsString().equals(type))
                    return e;
            throw new Req.Fail("No " + type + " park for " + imei);
        });

        // The device's location is kept on the user's vehicle as "device_location".
        backend.route(Backend.API + "mobile/pacjob/notificationZoneByJob", false, req -> {
            JsonObject vehicle = vehicle(store, req.getInt("object_id", 0));
            if (vehicle == null || !visibleImeis(store, req.user).contains(vehicle.get("object_IMEI").getAsString()))
                throw new Req.Fail("Vehicle not found: " + req.get("object_id"));
            JsonObject sent = new JsonObject();
            sent.addProperty("location", req.get("location"));
            sent.addProperty("object_type", req.getInt("object_type", 0));
            sent.add("user_username", req.user.get("user_username"));
            vehicle.add("device_location", sent);
            return null;
        });
    }

    /** The last location a device sent for the vehicle ({location, object_type, user_username}), or null. */
    public static JsonObject deviceLocation(Backend backend, int objectId) {
        JsonObject vehicle = vehicle(backend.store, objectId);
        return vehicle == null || !vehicle.has("device_location") ? null : vehicle.getAsJsonObject("device_location");
    }

    static JsonObject vehicle(Store store, int objectId) {
        for (JsonElement e : store.seed.getAsJsonArray("vehicles"))
            if (e.getAsJsonObject().get("object_id").getAsInt() == objectId)
                return e.getAsJsonObject();
        return null;
    }

    /** The user's vehicles that match filter_name and asset (a missing or -1 asset is all). */
    static JsonArray matchingVehicles(Store store, Req req) {
        JsonArray matching = new JsonArray();
        int asset = req.getInt("asset", -1);
        for (JsonElement e : visibleVehicles(store, req.user)) {
            JsonObject vehicle = e.getAsJsonObject();
            if (matchesName(vehicle, req.get("filter_name"))
                    && (asset == -1 || vehicle.get("object_asset_id").getAsInt() == asset))
                matching.add(vehicle);
        }
        return matching;
    }

    /** Office users see every vehicle; a driver or vendor only the one they drive. */
    static JsonArray visibleVehicles(Store store, JsonObject user) {
        JsonArray vehicles = new JsonArray();
        int own = Store.objectIdOf(user);
        for (JsonElement e : store.seed.getAsJsonArray("vehicles"))
            if (own <= 0 || e.getAsJsonObject().get("object_id").getAsInt() == own)
                vehicles.add(e);
        return vehicles;
    }

    static Set<String> visibleImeis(Store store, JsonObject user) {
        Set<String> imeis = new HashSet<>();
        for (JsonElement e : visibleVehicles(store, user))
            imeis.add(e.getAsJsonObject().get("object_IMEI").getAsString());
        return imeis;
    }

    /** An empty or missing filter matches all; otherwise the plate or name contains it. */
    static boolean matchesName(JsonObject vehicle, String filter) {
        if (filter == null || filter.isEmpty())
            return true;
        String f = filter.toLowerCase();
        return vehicle.get("object_number").getAsString().toLowerCase().contains(f)
                || vehicle.get("object_name").getAsString().toLowerCase().contains(f);
    }
}
