// Replacement for the app's backend, which can't be had here: the work on a job. Signatures by
// type and zone, the zone location, break-point check-in, closing a zone, the service estimation,
// the driver's zone remark, closing (checking out) a finished job, and the job card document.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


class JobWorkRoutes {
    /** Signature types by name; a numeric type is the 1-based position here. */
    static final String[] SIGNATURE_TYPES = {"DRIVER", "SENDER", "RECEIVER", "ZONE"};
    /** The job card form of a one-destination (route 0) and a multi-destination (route 1) job. */
    static final String[] FORMS = {"job_card", "job_card/route"};

    static void register(final Backend backend) {
        final Store store = backend.store;

        // The signature sets the date of its type: the driver's confirms the job; the sender's and
        // receiver's also sign the zone (the one given, else the next unsigned of that type); a
        // ZONE signature signs the zone given.
        backend.route(Backend.API + "mobile/pacjob/uploadPacJobSignature", false, req -> {
            JsonObject job = store.job(req.getInt("pac_id", 0));
            Req.Upload file = req.files.get("signature");
            if (file == null || file.bytes.length == 0)
                throw new Req.Fail("Signature image missing");
            String type = signatureType(req.get("type"));
            String now = Store.now();
            JsonObject zone = null;
            if (!type.equals("DRIVER"))
                zone = type.equals("ZONE") || req.get("zone_id") != null ? zone(job, req.getInt("zone_id", 0))
                        : nextUnsignedZone(job, type.equals("SENDER") ? 0 : 1);
            if (zone != null) {
                if (!zone.get("zone_signature_date").isJsonNull())
                    throw new Req.Fail("Zone already signed: " + zone.get("zone_name").getAsString());
                zone.addProperty("zone_signature_date", now);
            }
            if (!type.equals("ZONE"))
                job.addProperty("pac_jobcol_Signature" + type.charAt(0) + type.substring(1).toLowerCase() + "Date", now);

            String name = "signature_" + type.toLowerCase() + (type.equals("ZONE") ? "_" + zone.get("zone_id").getAsInt() : "");
            JsonObject record = new JsonObject();
            record.add("pac_id", job.get("pac_id"));
            record.addProperty("type", type);
            if (type.equals("ZONE"))
                record.add("zone_id", zone.get("zone_id"));
            record.addProperty("path", store.saveUpload("src/files/pacjob/" + job.get("pac_id").getAsInt() + "/" + name + ".png", file.bytes));
            store.seed.getAsJsonArray("signatures").add(record);
            return job;
        });

        backend.route(Backend.API + "mobile/pacjob/updatePacJobZoneLocation", false, req -> {
            JsonObject zone = zone(store.job(req.getInt("pac_id", 0)), req.getInt("zone_id", 0));
            String latlng = req.get("latlng");
            if (latlng == null || !latlng.contains(","))
                throw new Req.Fail("Location not found");
            zone.addProperty("zone_point", latlng);
            return zone;
        });

        // Answers the address of the seed place nearest to where the driver checked in.
        backend.route(Backend.API + "mobile/pacjob/checkInBreakPoint", false, req -> {
            String point = req.get("check_in_point");
            if (point == null || !point.contains(","))
                throw new Req.Fail("Location not found");
            JsonObject breakPoint = breakPoint(store, req.getInt("direction_id", 0), req.getInt("direction_list_order", 0));
            breakPoint.addProperty("direction_check_in", 1);
            JsonObject address = new JsonObject();
            address.add("short_address", store.nearestPlace(point).get("short_address"));
            return address;
        });

        backend.route(Backend.API + "mobile/pacjob/closePacJobZone", false, req -> {
            JsonObject job = store.job(req.getInt("pac_id", 0));
            JsonObject zone = zone(job, req.getInt("pac_zone_id", 0));
            JsonObject option = option(job, req.getInt("pac_option_id", 0));
            if (!"CONFIRM_CLOSING".equals(option.get("config_key").getAsString()))
                throw new Req.Fail("Not a closing option");
            if (zone.get("zone_signature_date").isJsonNull())
                throw new Req.Fail("Zone not signed yet: " + zone.get("zone_name").getAsString());
            return putOptionValue(job, zone, option, 0, "1");
        });

        // Each value replaces the job's value for the same option, zone and standard (ref).
        backend.route(Backend.API + "mobile/pacjob/saveServiceEstimation", false, req -> {
            String list = req.get("pacjob_option_value_list");
            JsonArray values = list == null ? new JsonArray() : JsonParser.parseString(list).getAsJsonArray();
            if (values.size() == 0)
                throw new Req.Fail("No answers");
            JsonObject job = null;
            for (JsonElement e : values) {
                JsonObject value = e.getAsJsonObject();
                job = store.job(intOf(value, "pac_id", "pacId"));
                putOptionValue(job, zone(job, intOf(value, "zone_id", "zoneId")), option(job, intOf(value, "option_id", "optionId")),
                        intOf(value, "ref", "ref"), value.has("option_value") ? value.get("option_value").getAsString() : value.get("optionValue").getAsString());
            }
            return job.get("pac_job_option_value");
        });

        backend.route(Backend.API + "mobile/pacjob/savePacJobZoneDriverRemark", false, req -> {
            JsonObject job = store.job(req.getInt("pac_id", 0));
            zone(job, req.getInt("zone_id", 0)).addProperty("zone_driver_remark", req.get("remark") == null ? "" : req.get("remark"));
            return job;
        });

        // The check-out mileage is the vehicle's from its real-time log; a log older than the
        // job's last signature can't give it, and the app then asks the driver for it.
        backend.route(Backend.API + "mobile/pacjob/saveCheckOutJob", false, req -> {
            JsonObject job = finishedJob(store, req.getInt("id", 0));
            int objectId = job.get("object_id").getAsInt();
            if (!contains(store.seed.getAsJsonArray("vehicles"), "object_id", objectId))
                throw new Req.Fail("OBJECT_NOT_FOUND");
            JsonObject log = null;
            for (JsonElement e : store.seed.getAsJsonArray("real_time_data"))
                if (e.getAsJsonObject().get("id").getAsInt() == objectId)
                    log = e.getAsJsonObject();
            String finished = "";
            for (JsonElement zone : job.getAsJsonArray("pac_job_zone"))
                if (zone.getAsJsonObject().get("zone_signature_date").getAsString().compareTo(finished) > 0)
                    finished = zone.getAsJsonObject().get("zone_signature_date").getAsString();
            if (log == null || log.get("last_update").getAsString().compareTo(finished) < 0)
                throw new Req.Fail("LOG_NOT_FOUND");
            return checkOut(job, log.get("mileage").getAsString());
        });

        backend.route(Backend.API + "mobile/pacjob/saveMileageAndCheckOutJob", false, req -> {
            JsonObject job = finishedJob(store, req.getInt("id", 0));
            int mileage = req.getInt("mileage", 0);
            if (mileage <= 0)
                throw new Req.Fail("Mileage required");
            return checkOut(job, Integer.toString(mileage));
        });

        backend.route(Backend.API + "transport/getViewJob", false, req -> {
            JsonObject job = store.job(req.getInt("ref", 0));
            int route = req.getInt("route", 0);
            if (route != job.get("pac_job_type").getAsInt())
                throw new Req.Fail("Route does not match the job");
            return FORMS[route];
        });

        for (int i = 0; i < FORMS.length; i++) {
            final int route = i;
            backend.route(Backend.API + "transport/jobCard/" + FORMS[i], false, req -> {
                JsonObject job = store.job(req.getInt("ref", 0));
                if (route != job.get("pac_job_type").getAsInt())
                    throw new Req.Fail("Form does not match the job");
                if (!"F".equals(req.get("type")))
                    throw new Req.Fail("Only the file type is served");
                String file = store.seed.get("job_card_file").getAsString();
                return "true".equals(req.get("is_include_path")) ? file : file.substring(file.lastIndexOf('/') + 1);
            });
        }
    }

    static String signatureType(String type) {
        for (int i = 0; i < SIGNATURE_TYPES.length; i++)
            if (SIGNATURE_TYPES[i].equalsIgnoreCase(type) || Integer.toString(i + 1).equals(type))
                return SIGNATURE_TYPES[i];
        throw new Req.Fail("Unknown signature type: " + type);
    }

    static JsonObject zone(JsonObject job, int zoneId) {
        for (JsonElement e : job.getAsJsonArray("pac_job_zone"))
            if (e.getAsJsonObject().get("zone_id").getAsInt() == zoneId)
                return e.getAsJsonObject();
        throw new Req.Fail("Zone not found: " + zoneId);
    }

    /** The first unsigned zone of the type (0 receive, 1 shipping) in list order. */
    static JsonObject nextUnsignedZone(JsonObject job, int zoneType) {
        for (JsonElement e : job.getAsJsonArray("pac_job_zone"))
            if (e.getAsJsonObject().get("zone_type").getAsInt() == zoneType && e.getAsJsonObject().get("zone_signature_date").isJsonNull())
                return e.getAsJsonObject();
        throw new Req.Fail("No zone left to sign");
    }

    static JsonObject option(JsonObject job, int optionId) {
        for (JsonElement e : job.getAsJsonArray("pac_job_option"))
            if (e.getAsJsonObject().get("id").getAsInt() == optionId)
                return e.getAsJsonObject();
        throw new Req.Fail("Option not found: " + optionId);
    }

    /** Sets the job's value of the option for the zone and ref, replacing one already there. */
    static JsonObject putOptionValue(JsonObject job, JsonObject zone, JsonObject option, int ref, String text) {
        JsonObject value = new JsonObject();
        value.add("option_id", option.get("id"));
        value.add("pac_id", job.get("pac_id"));
        value.add("zone_id", zone.get("zone_id"));
        value.addProperty("ref", ref);
        value.addProperty("option_value", text);
        JsonArray values = job.getAsJsonArray("pac_job_option_value");
        for (int i = 0; i < values.size(); i++) {
            JsonObject old = values.get(i).getAsJsonObject();
            if (old.get("option_id").equals(value.get("option_id")) && old.get("zone_id").equals(value.get("zone_id"))
                    && old.get("ref").getAsInt() == ref) {
                values.set(i, value);
                return value;
            }
        }
        values.add(value);
        return value;
    }

    static JsonObject breakPoint(Store store, int directionId, int order) {
        for (JsonObject job : store.jobs.values())
            for (JsonElement direction : job.getAsJsonArray("pac_job_direction"))
                for (JsonElement e : direction.getAsJsonObject().getAsJsonArray("direction_list"))
                    if (e.getAsJsonObject().get("direction_id").getAsInt() == directionId
                            && e.getAsJsonObject().get("direction_list_order").getAsInt() == order)
                        return e.getAsJsonObject();
        throw new Req.Fail("Break point not found");
    }

    /** An open job whose driver confirmed it and whose zones are all signed. */
    static JsonObject finishedJob(Store store, int pacId) {
        JsonObject job = store.job(pacId);
        if (job.get("pac_job_status").getAsInt() != 0)
            throw new Req.Fail("Job already closed");
        boolean signed = !job.get("pac_jobcol_SignatureDriverDate").isJsonNull();
        for (JsonElement zone : job.getAsJsonArray("pac_job_zone"))
            signed &= !zone.getAsJsonObject().get("zone_signature_date").isJsonNull();
        if (!signed)
            throw new Req.Fail("Job not finished yet");
        return job;
    }

    static JsonObject checkOut(JsonObject job, String mileage) {
        job.addProperty("pac_job_status", 98);
        job.addProperty("pac_jobcol_milage_checkout", mileage);
        return job;
    }

    static boolean contains(JsonArray items, String key, int id) {
        for (JsonElement e : items)
            if (e.getAsJsonObject().get(key).getAsInt() == id)
                return true;
        return false;
    }

    /** A number from a JSON object sent by the app, under its snake_case or camelCase key. */
    static int intOf(JsonObject o, String snake, String camel) {
        return o.has(snake) ? o.get(snake).getAsInt() : o.get(camel).getAsInt();
    }
}
