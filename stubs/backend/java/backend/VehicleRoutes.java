// Replacement for the app's backend, which can't be had here: the vehicles a user may see.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class VehicleRoutes {
    /** Vehicles per page of map/getObjectList (pages from 1; page 0 is all of them). */
    static final int PAGE_SIZE = 2;

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.route(Backend.API + "map/getObjectList", false, req -> {
            JsonArray matching = new JsonArray();
            for (JsonElement e : visibleVehicles(store, req.user)) {
                JsonObject vehicle = e.getAsJsonObject();
                if (matchesName(vehicle, req.get("filter_name"))
                        && (req.get("asset") == null || req.getInt("asset", -1) == -1
                        || vehicle.get("object_asset_id").getAsInt() == req.getInt("asset", -1)))
                    matching.add(vehicle);
            }
            int page = req.getInt("now_page", 0);
            if (page == 0)
                return matching;
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, matching.size()); i++)
                data.add(matching.get(i));
            return data;
        });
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

    /** An empty or missing filter matches all; otherwise the plate or name contains it. */
    static boolean matchesName(JsonObject vehicle, String filter) {
        if (filter == null || filter.isEmpty())
            return true;
        String f = filter.toLowerCase();
        return vehicle.get("object_number").getAsString().toLowerCase().contains(f)
                || vehicle.get("object_name").getAsString().toLowerCase().contains(f);
    }
}
