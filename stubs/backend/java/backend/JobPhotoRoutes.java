// Replacement for the app's backend, which can't be had here: job and zone photos (upload and
// delete), the paths of job, zone and oil-ticket signature images, and oil-ticket signing.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.function.Predicate;

class JobPhotoRoutes {

    static void register(final Backend backend) {
        final Store store = backend.store;

        // photo_type 0 is a job photo; 1-4 are a zone's weight photos (before/after receive, then
        // before/after shipping).
        backend.route(Backend.API + "mobile/pacjob/uploadPacJobPhoto", false, req -> {
            JsonObject job = JobRoutes.ownJob(store, req);
            int type = req.getInt("photo_type", -1);
            Req.Upload photo = req.files.get("photo");
            if (photo == null || type < 0 || type > 4)
                throw new Req.Fail("A photo and a photo type from 0 to 4 are needed");
            JsonArray attachments = type == 0 ? job.getAsJsonArray("pac_job_attachment")
                    : zone(job, req.getInt("zone_id", 0)).getAsJsonArray("zone_attachment");
            int id = nextAttachId(store);
            String folder = "src/files/pacjob/" + job.get("pac_id").getAsInt() + "/";
            String name = (type == 0 ? "photo_" : "weight_") + id + extension(photo.filename);
            store.saveUpload(folder + name, photo.bytes);
            JsonObject attach = new JsonObject();
            attach.addProperty("attach_id", id);
            attach.addProperty("pac_id", job.get("pac_id").getAsInt());
            attach.addProperty("type", type);
            attach.addProperty("name", name);
            attach.addProperty("path", "../" + folder);
            attach.addProperty("created_date", Store.now());
            attachments.add(attach);
            return job;
        });

        backend.route(Backend.API + "mobile/pacjob/deletePacJobPhoto", false, req -> {
            JsonObject job = JobRoutes.ownJob(store, req);
            int id = req.getInt("att_id", 0);
            boolean removed = removeAttach(job.getAsJsonArray("pac_job_attachment"), id);
            for (JsonElement zone : job.getAsJsonArray("pac_job_zone"))
                removed |= removeAttach(zone.getAsJsonObject().getAsJsonArray("zone_attachment"), id);
            if (!removed)
                throw new Req.Fail("Photo not found: " + id);
            return job;
        });

        // By type (DRIVER, SENDER, RECEIVER) or by zone_id; the latest record wins.
        backend.route(Backend.API + "mobile/pacjob/signature/getSignaturePath", false, req -> {
            int pacId = req.getInt("pac_id", 0);
            int zoneId = req.getInt("zone_id", 0);
            return signature(store, s -> s.has("pac_id") && s.get("pac_id").getAsInt() == pacId
                    && (zoneId > 0 ? s.has("zone_id") && s.get("zone_id").getAsInt() == zoneId
                    : s.get("type").getAsString().equalsIgnoreCase(String.valueOf(req.get("type")))));
        });

        backend.route(Backend.API + "mobile/pacjob/signature/getOilTicketSignaturePath", false, req -> {
            int ticketId = req.getInt("ticket_id", 0);
            return signature(store, s -> s.has("ticket_id") && s.get("ticket_id").getAsInt() == ticketId
                    && s.get("type").getAsString().equals(req.get("type")));
        });

        // type 1 is the driver, 2 the gas-station staff; both signed marks the ticket done.
        backend.route(Backend.API + "mobile/pacjob/uploadOilTicketSignature", false, req -> {
            int ticketId = req.getInt("ticket_id", 0);
            String type = req.get("type");
            Req.Upload signature = req.files.get("signature");
            JsonObject ticket = null;
            for (JsonElement e : JobRoutes.ownJob(store, req).getAsJsonArray("pac_job_oil_ticket"))
                if (e.getAsJsonObject().get("ticket_id").getAsInt() == ticketId)
                    ticket = e.getAsJsonObject();
            if (ticket == null || signature == null || !("1".equals(type) || "2".equals(type)))
                throw new Req.Fail("An oil ticket of the job, a signature and a type 1 or 2 are needed");
            String path = store.saveUpload("src/files/oilticket/" + ticketId + "/signature_" + type + "_"
                    + System.currentTimeMillis() + extension(signature.filename), signature.bytes);
            ticket.addProperty("1".equals(type) ? "ticket_signature_driver_date" : "ticket_signature_issuer_date", Store.now());
            if (!ticket.get("ticket_signature_driver_date").isJsonNull() && !ticket.get("ticket_signature_issuer_date").isJsonNull())
                ticket.addProperty("ticket_status", 1);
            JsonObject record = new JsonObject();
            record.addProperty("ticket_id", ticketId);
            record.addProperty("type", type);
            record.addProperty("path", path);
            store.seed.getAsJsonArray("signatures").add(record);
            return ticket;
        });
    }

    private static JsonObject zone(JsonObject job, int zoneId) {
        for (JsonElement zone : job.getAsJsonArray("pac_job_zone"))
            if (zone.getAsJsonObject().get("zone_id").getAsInt() == zoneId)
                return zone.getAsJsonObject();
        throw new Req.Fail("Zone not found: " + zoneId);
    }

    /** One more than the highest attachment id of any job or zone. */
    private static int nextAttachId(Store store) {
        int max = 0;
        for (JsonObject job : store.jobs.values()) {
            JsonArray all = job.getAsJsonArray("pac_job_attachment").deepCopy();
            for (JsonElement zone : job.getAsJsonArray("pac_job_zone"))
                all.addAll(zone.getAsJsonObject().getAsJsonArray("zone_attachment"));
            for (JsonElement attach : all)
                max = Math.max(max, attach.getAsJsonObject().get("attach_id").getAsInt());
        }
        return max + 1;
    }

    private static boolean removeAttach(JsonArray attachments, int id) {
        for (Iterator<JsonElement> it = attachments.iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("attach_id").getAsInt() == id) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** {path} of the last signature record that matches, or Req.Fail when none does. */
    private static JsonObject signature(Store store, Predicate<JsonObject> matches) {
        JsonObject found = null;
        for (JsonElement e : store.seed.getAsJsonArray("signatures"))
            if (matches.test(e.getAsJsonObject()))
                found = e.getAsJsonObject();
        if (found == null)
            throw new Req.Fail("Signature not found");
        JsonObject data = new JsonObject();
        data.addProperty("path", found.get("path").getAsString());
        return data;
    }

    private static String extension(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? ".jpg" : filename.substring(dot);
    }
}
