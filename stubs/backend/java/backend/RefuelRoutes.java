// Replacement for the app's backend, which can't be had here: refuel records of a vehicle, a page at
// a time by created date, one by id, and creating and changing them with their photos (multipart);
// plus the gas stations and refuel phases the editor offers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RefuelRoutes {
    /** Records per page of getRefuelList (pages from 0); small, so the seed's two make two pages. */
    static final int PAGE_SIZE = 1;
    /** Photo part names by attach type (1 mileage, 2 station monitor, 3 receipt slip). */
    static final String[] PHOTO_PARTS = {null, "photo_mileage", "photo_station_monitor", "photo_receipt_slip"};

    static void register(final Backend backend) {
        final Store store = backend.store;
        final Map<Integer, JsonObject> refuels = new LinkedHashMap<>();
        for (JsonElement e : store.seed.getAsJsonArray("refuels"))
            refuels.put(e.getAsJsonObject().get("refuel_id").getAsInt(), e.getAsJsonObject().deepCopy());

        backend.route(Backend.API + "mobile/pacjob/refuel/getRefuelSelectData", false, req -> {
            JsonObject data = new JsonObject();
            data.add("gas_station_list", store.seed.getAsJsonArray("gas_stations"));
            data.add("refuel_phase_list", store.seed.getAsJsonArray("refuel_phases"));
            return data;
        });

        backend.route(Backend.API + "mobile/pacjob/refuel/getRefuelList", false, req -> {
            int objectId = req.getInt("object_id", -1);
            Date from = day(req.get("filter_date_from"), "dd/MM/yyyy");
            Date to = day(req.get("filter_date_to"), "dd/MM/yyyy");
            List<JsonObject> matching = new ArrayList<>();
            for (JsonObject refuel : refuels.values()) {
                Date created = day(refuel.get("created_date").getAsString().substring(0, 10), "yyyy-MM-dd");
                boolean own = objectId > 0 ? refuel.get("refuel_object_id").getAsInt() == objectId
                        : refuel.get("created_by").getAsString().equals(req.user.get("user_username").getAsString());
                if (own && (from == null || !created.before(from)) && (to == null || !created.after(to)))
                    matching.add(refuel);
            }
            // Newest first.
            matching.sort((a, b) -> b.get("created_date").getAsString().compareTo(a.get("created_date").getAsString()));
            return JobRoutes.page(matching, req, PAGE_SIZE);
        });

        backend.route(Backend.API + "mobile/pacjob/refuel/getRefuelDetailById", false,
                req -> find(refuels, req.getInt("refuel_id", 0)));

        backend.route(Backend.API + "mobile/pacjob/refuel/createRefuel", false, req -> {
            for (int type : new int[]{1, 3})
                if (!req.files.containsKey(PHOTO_PARTS[type]))
                    throw new Req.Fail("Missing photo: " + PHOTO_PARTS[type]);
            int id = 1;
            for (int known : refuels.keySet())
                id = Math.max(id, known + 1);
            String now = Store.now();
            JsonObject refuel = new JsonObject();
            refuel.addProperty("refuel_id", id);
            refuel.addProperty("refuel_no", String.format("RF-%s-%04d", now.substring(0, 4), refuels.size() + 1));
            refuel.addProperty("refuel_driver_id", 0);
            refuel.addProperty("created_date", now);
            refuel.addProperty("created_by", req.user.get("user_username").getAsString());
            refuel.add("refuel_attach_list", new JsonArray());
            String latlng = req.get("latlng");
            if (latlng != null && latlng.contains(",")) {
                JsonObject place = store.nearestPlace(latlng);
                refuel.addProperty("refuel_location_latlng", latlng);
                refuel.addProperty("refuel_location_address", place.get("short_address_en").getAsString());
                refuel.addProperty("refuel_location_poi", place.get("name").getAsString());
                refuel.addProperty("refuel_location_poi_distance", place.get("distance").getAsDouble());
            }
            fill(store, refuels, refuel, req);
            refuels.put(id, refuel);
            return refuel;
        });

        backend.route(Backend.API + "mobile/pacjob/refuel/updateRefuel", false, req -> {
            // Changed on a copy, so a refused request leaves the record as it was.
            JsonObject refuel = find(refuels, req.getInt("refuel_id", 0)).deepCopy();
            fill(store, refuels, refuel, req);
            refuels.put(refuel.get("refuel_id").getAsInt(), refuel);
            return refuel;
        });
    }

    static JsonObject find(Map<Integer, JsonObject> refuels, int id) {
        JsonObject refuel = refuels.get(id);
        if (refuel == null)
            throw new Req.Fail("Refuel not found: " + id);
        return refuel;
    }

    /**
     * Sets the record's fields from a create or update request (empty text parts are left out by
     * the app, so a missing remark or tax no. is empty) and keeps its new photos, replacing the
     * attachment of the same type.
     */
    static void fill(Store store, Map<Integer, JsonObject> refuels, JsonObject refuel, Req req) throws Exception {
        refuel.addProperty("refuel_object_id", req.getInt("object_id", -1));
        refuel.addProperty("refuel_amount_litre", number(req, "amount_litre"));
        refuel.addProperty("refuel_amount_money", number(req, "amount_money"));
        refuel.addProperty("refuel_object_mileage", number(req, "object_mileage"));
        refuel.addProperty("refuel_remark", req.form.getOrDefault("remark", ""));
        refuel.addProperty("refuel_tax_no", req.form.getOrDefault("tax_no", ""));
        Date date = day(req.get("date"), "dd/MM/yyyy");
        if (date == null)
            throw new Req.Fail("Missing field: date");
        refuel.addProperty("refuel_date", new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(date));
        JsonObject station = seedItem(store, "gas_stations", req.getInt("gas_station_id", -1));
        refuel.addProperty("refuel_gas_station_id", station.get("id").getAsInt());
        refuel.addProperty("refuel_gas_station_name", req.form.getOrDefault("gas_station_name", station.get("name").getAsString()));
        JsonObject phase = seedItem(store, "refuel_phases", req.getInt("phase_id", -1));
        refuel.addProperty("refuel_phase_id", phase.get("id").getAsInt());
        refuel.addProperty("refuel_phase_name", phase.get("name").getAsString());

        JsonArray attachments = refuel.getAsJsonArray("refuel_attach_list");
        int attachId = 1;
        for (JsonObject other : refuels.values())
            for (JsonElement a : other.getAsJsonArray("refuel_attach_list"))
                attachId = Math.max(attachId, a.getAsJsonObject().get("id").getAsInt() + 1);
        for (int type = 1; type < PHOTO_PARTS.length; type++) {
            Req.Upload upload = req.files.get(PHOTO_PARTS[type]);
            if (upload == null)
                continue;
            String name = upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            String path = store.saveUpload("src/files/refuel/" + refuel.get("refuel_id").getAsInt() + "/" + attachId + "_" + name, upload.bytes);
            for (int i = attachments.size() - 1; i >= 0; i--)
                if (attachments.get(i).getAsJsonObject().get("type").getAsInt() == type)
                    attachments.remove(i);
            JsonObject attach = new JsonObject();
            attach.addProperty("id", attachId++);
            attach.addProperty("type", type);
            attach.addProperty("path", path);
            attachments.add(attach);
        }
    }

    private static double number(Req req, String name) {
        String value = req.get(name);
        try {
            return Double.parseDouble(value);
        } catch (NullPointerException | NumberFormatException e) {
            throw new Req.Fail("Missing or wrong number: " + name);
        }
    }

    private static JsonObject seedItem(Store store, String section, int id) {
        for (JsonElement e : store.seed.getAsJsonArray(section))
            if (e.getAsJsonObject().get("id").getAsInt() == id)
                return e.getAsJsonObject();
        throw new Req.Fail("Unknown " + section + " id: " + id);
    }

    /** The day the text names in the pattern, or null for a missing or unreadable text. */
    static Date day(String text, String pattern) {
        if (text == null || text.isEmpty())
            return null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
