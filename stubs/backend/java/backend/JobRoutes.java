// Replacement for the app's backend, which can't be had here: the jobs a user may see, a page at a
// time, and one job by id.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class JobRoutes {
    /** Jobs per page of getPacJobList (pages from 0). */
    static final int PAGE_SIZE = 5;

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.route(Backend.API + "mobile/pacjob/getPacJobList", false, req -> {
            List<JsonObject> matching = new ArrayList<>();
            for (JsonObject job : store.jobs.values())
                if (visible(job, req.user))
                    matching.add(job);
            return page(matching, req, PAGE_SIZE);
        });

        backend.route(Backend.API + "mobile/pacjob/getPacJobDetailById", false,
                req -> store.job(req.getInt("pac_id", 0)));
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
