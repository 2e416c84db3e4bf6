// Replacement for the app's backend, which can't be had here: a job's workflow step, worked out
// from the job JSON by the same rules as the app's DataUtils.getPacJobStatusCode, so that the job
// list's filter_status (the app's status names) selects what the app's cards show.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class JobStatus {

    /** The status name, one of the app's PacJobStatusCode names. */
    static String of(JsonObject job) {
        int status = intOf(job, "pac_job_status");
        if (status == 99)
            return "CANCELLED";
        if (status == 98 || status == 1)
            return "CLOSED";
        boolean driver = has(job, "pac_jobcol_SignatureDriverDate");
        int type = intOf(job, "pac_job_type");
        if (type == 0) {
            boolean sender = has(job, "pac_jobcol_SignatureSenderDate");
            boolean receiver = has(job, "pac_jobcol_SignatureReceiverDate");
            if (!driver && !sender && !receiver)
                return "WAIT_CONFIRM";
            if (!sender)
                return "WAIT_RECEIVE";
            if (!receiver)
                return zoneClosed(job, 0) ? "WAIT_SHIPPING" : "WAIT_RECEIVE_CLOSE";
            if (driver)
                return zoneClosed(job, 1) ? "FINISHED" : "WAIT_SHIPPING_CLOSE";
            return "UNKNOWN";
        }
        if (type != 1 || zones(job).size() == 0)
            return "UNKNOWN";
        if (!driver)
            return "WAIT_CONFIRM";
        if (closing(job, null, true) != null) {
            // The first CONFIRM_CLOSING option, whatever its flag, names the side that is closed.
            JsonObject first = closing(job, null, false);
            String flag = str(first, "config_flag");
            if (intOf(first, "config_status") == 1)
                for (JsonElement e : zones(job)) {
                    JsonObject zone = e.getAsJsonObject();
                    int zoneType = intOf(zone, "zone_type");
                    if (has(zone, "zone_signature_date")
                            && ("AFTER_RECEIVE".equalsIgnoreCase(flag) && zoneType == 0
                            || "AFTER_DELIVERY".equalsIgnoreCase(flag) && zoneType == 1)
                            && !hasValue(job, first, zone))
                        return zoneType == 0 ? "WAIT_RECEIVE_CLOSE" : "WAIT_SHIPPING_CLOSE";
                }
        }
        for (JsonElement e : zones(job)) {
            JsonObject zone = e.getAsJsonObject();
            if (has(zone, "zone_signature_date"))
                continue;
            if (intOf(zone, "zone_type") == 0)
                return "WAIT_RECEIVE";
            if (intOf(zone, "zone_type") == 1)
                return "WAIT_SHIPPING";
        }
        return "FINISHED";
    }

    /**
     * False only when the enabled CONFIRM_CLOSING option for the side (AFTER_RECEIVE for zone type
     * 0, AFTER_DELIVERY otherwise) has no value for the last signed zone of that type.
     */
    private static boolean zoneClosed(JsonObject job, int zoneType) {
        JsonObject option = closing(job, zoneType == 0 ? "AFTER_RECEIVE" : "AFTER_DELIVERY", false);
        if (option == null || intOf(option, "config_status") != 1)
            return true;
        JsonArray zones = zones(job);
        for (int i = zones.size() - 1; i >= 0; i--) {
            JsonObject zone = zones.get(i).getAsJsonObject();
            if (has(zone, "zone_signature_date") && intOf(zone, "zone_type") == zoneType && !hasValue(job, option, zone))
                return false;
        }
        return true;
    }

    /** The first CONFIRM_CLOSING option with the flag (any when null), only enabled ones when asked. */
    private static JsonObject closing(JsonObject job, String flag, boolean enabledOnly) {
        for (JsonElement e : array(job, "pac_job_option")) {
            JsonObject option = e.getAsJsonObject();
            if ("CONFIRM_CLOSING".equalsIgnoreCase(str(option, "config_key"))
                    && (flag == null || flag.equalsIgnoreCase(str(option, "config_flag")))
                    && (!enabledOnly || intOf(option, "config_status") == 1))
                return option;
        }
        return null;
    }

    /** Whether the first value of the option for the zone is non-empty. */
    private static boolean hasValue(JsonObject job, JsonObject option, JsonObject zone) {
        for (JsonElement e : array(job, "pac_job_option_value")) {
            JsonObject value = e.getAsJsonObject();
            if (intOf(value, "option_id") == intOf(option, "id") && intOf(value, "zone_id") == intOf(zone, "zone_id"))
                return !str(value, "option_value").isEmpty();
        }
        return false;
    }

    static JsonArray zones(JsonObject job) {
        return array(job, "pac_job_zone");
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static int intOf(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsInt() : 0;
    }

    private static String str(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : "";
    }
}
