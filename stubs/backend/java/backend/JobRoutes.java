// Replacement for the app's backend, which can't be had here: the jobs a user may see, a page at a
// time and narrowed by the list's filter, one job by id, the address of a position and where a
// job's vehicle is now.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class JobRoutes {
    /** Jobs per page of getPacJobList (pages from 0). */
    static final int PAGE_SIZE = 5;
    /** The job fields the list's filter text is looked for in. */
    private static final String[] TEXT_FIELDS = {"pac_jobcol_TransportOrderNo", "pac_jobcol_ShipmentNo",
            "pac_job_workname", "pac_jobcol_CustomerName", "pac_jobcol_ContactName", "pac_jobcol_LicensePlate"};
    private static final DateTimeFormatter REQUEST_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.route(Backend.API + "mobile/pacjob/getPacJobList", false, req -> {
            List<JsonObject> matching = new ArrayList<>();
            for (JsonObject job : store.jobs.values())
                if (visible(job, req.user) && matchesText(job, req.get("filter_name"))
                        && matchesStatus(job, req.get("filter_status"))
                        && received(job, req.get("receive_date_from"), req.get("receive_date_to")))
                    matching.add(job);
            return page(matching, req, PAGE_SIZE);
        });

        backend.route(Backend.API + "mobile/pacjob/getPacJobDetailById", false, req -> ownJob(store, req));

        backend.route(Backend.API + "mobile/address/getCurrentAddress", false, req -> {
            String latlng = req.get("latlng");
            if (latlng == null || latlng.split(",").length != 2)
                throw new Req.Fail("Invalid position: " + latlng);
            JsonObject place = store.nearestPlace(latlng);
            JsonObject address = new JsonObject();
            address.add("short_address", place.get("short_address"));
            JsonObject poi = new JsonObject();
            for (String key : new String[]{"name", "latlng", "distance"})
                poi.add(key, place.get(key));
            JsonObject data = new JsonObject();
            data.add("address", address);
            data.add("poi", poi);
            return data;
        });

        // Only for a vehicle of a job the user may see; its position is the seed real-time data's.
        backend.route(Backend.API + "mobile/pacjob/getCurrentLocationByObject", false, req -> {
            int objectId = req.getInt("object_id", 0);
            boolean allowed = false;
            for (JsonObject job : store.jobs.values())
                allowed |= visible(job, req.user) && job.get("object_id").getAsInt() == objectId;
            if (allowed)
                for (JsonElement e : store.seed.getAsJsonArray("real_time_data"))
                    if (e.getAsJsonObject().get("id").getAsInt() == objectId) {
                        JsonObject data = new JsonObject();
                        data.add("location", e.getAsJsonObject().get("latlng"));
                        return data;
                    }
            throw new Req.Fail("Vehicle not found: " + objectId);
        });
    }

    /** An empty or missing filter matches all; otherwise one of TEXT_FIELDS contains it, any case. */
    static boolean matchesText(JsonObject job, String filter) {
        if (filter == null || filter.trim().isEmpty())
            return true;
        for (String field : TEXT_FIELDS)
            if (JobStatus.has(job, field) && job.get(field).getAsString().toLowerCase().contains(filter.trim().toLowerCase()))
                return true;
        return false;
    }

    /** An empty or missing filter matches all; otherwise the job's status is one of the names. */
    static boolean matchesStatus(JsonObject job, String filter) {
        return filter == null || filter.isEmpty() || Arrays.asList(filter.split(",")).contains(JobStatus.of(job));
    }

    /** Whether a receive zone (type 0) is planned on a day within the bounds; a missing bound is open. */
    static boolean received(JsonObject job, String from, String to) {
        if ((from == null || from.isEmpty()) && (to == null || to.isEmpty()))
            return true;
        LocalDate first = from == null || from.isEmpty() ? LocalDate.MIN : LocalDate.parse(from, REQUEST_DATE);
        LocalDate last = to == null || to.isEmpty() ? LocalDate.MAX : LocalDate.parse(to, REQUEST_DATE);
        for (JsonElement e : JobStatus.zones(job)) {
            JsonObject zone = e.getAsJsonObject();
            if (zone.get("zone_type").getAsInt() == 0 && JobStatus.has(zone, "zone_date")) {
                LocalDate day = LocalDate.parse(zone.get("zone_date").getAsString().substring(0, 10));
                if (!day.isBefore(first) && !day.isAfter(last))
                    return true;
            }
        }
        return false;
    }

    /**
     * The request's page ("now_page", from 0) of the list, with has_more_data / hasMoreData set in
     * the envelope.
     */
    static JsonArray page(List<JsonObject> matching, Req req, int size) {
        int page = req.getInt("now_page", 0);
        JsonArray data = new JsonArray();
        for (int i = page * size; i < Math.min((page + 1) * size, matching.size()); i++)
            data.add(matching.get(i));
        boolean more = (page + 1) * size < matching.size();
        req.extra.addProperty("has_more_data", more);
        req.extra.addProperty("hasMoreData", more);
        return data;
    }

    /** The job named by pac_id, when the signed-in user may see it. */
    static JsonObject ownJob(Store store, Req req) {
        JsonObject job = store.job(req.getInt("pac_id", 0));
        if (!visible(job, req.user))
            throw new Req.Fail("Job not found: " + req.get("pac_id"));
        return job;
    }

    /**
     * A driver or vendor sees the jobs of the vehicle they drive, a shipping user the jobs with a
     * zone named as their zone, anyone else every job.
     */
    static boolean visible(JsonObject job, JsonObject user) {
        String group = user.get("user_group_id").getAsString();
        if ("shipping".equals(group)) {
            for (JsonElement zone : job.getAsJsonArray("pac_job_zone"))
                if (zone.getAsJsonObject().get("zone_name").getAsString().equals(user.get("zone_name").getAsString()))
                    return true;
            return false;
        }
        int own = Store.objectIdOf(user);
        return own <= 0 || job.get("object_id").getAsInt() == own;
    }
}
