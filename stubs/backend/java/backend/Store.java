// Replacement for the app's backend, which can't be had here: the in-memory state, loaded from
// seed.json at start (users, with the same keys the login's user_data uses, plus "password").
// Other seed sections, in the app models' JSON keys: assets, vehicle_statuses, vehicles,
// real_time_data, vehicle_expire, parks and histories (keyed by IMEI, histories then by date),
// places, jobs, signatures (E19/E20 paths), job_card_file, gas_stations, refuel_phases, refuels.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class Store {
    /** Folder of the seed file; static files are served from its "static" subfolder. */
    final Path dir;
    final JsonObject seed;
    /** Users by user_username. */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Session token -> user_username. A new login adds a token; older ones stay valid. */
    final Map<String, String> sessions = new HashMap<>();
    /** device_id -> {user_username, firebase_token}. */
    final Map<String, JsonObject> firebaseTokens = new HashMap<>();
    /** Files uploaded while running, served under /src/ before the static folder. */
    final Path uploads;
    /** Jobs by pac_id, in seed order; handlers change them in place. */
    final Map<Integer, JsonObject> jobs = new LinkedHashMap<>();

    Store(Path seedFile) throws IOException {
        dir = seedFile.toAbsolutePath().getParent();
        uploads = Files.createTempDirectory("backend-uploads");
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            users.put(user.get("user_username").getAsString(), user);
        }
        for (JsonElement e : seed.getAsJsonArray("jobs"))
            jobs.put(e.getAsJsonObject().get("pac_id").getAsInt(), e.getAsJsonObject());
    }

    /** The job with the id, or Req.Fail when there is none. */
    JsonObject job(int pacId) {
        JsonObject job = jobs.get(pacId);
        if (job == null)
            throw new Req.Fail("Job not found: " + pacId);
        return job;
    }

    /** Keeps an uploaded file at the URL path (e.g. "src/files/pacjob/1001/x.png") and returns it. */
    String saveUpload(String urlPath, byte[] bytes) throws IOException {
        Path file = uploads.resolve(urlPath).normalize();
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
        return urlPath;
    }

    /** The seed place nearest to "lat,lng", with its "distance" in metres added to a copy. */
    JsonObject nearestPlace(String latlng) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : seed.getAsJsonArray("places")) {
            double d = distance(latlng, e.getAsJsonObject().get("latlng").getAsString());
            if (d < best) {
                best = d;
                nearest = e.getAsJsonObject().deepCopy();
            }
        }
        nearest.addProperty("distance", Math.round(best));
        return nearest;
    }

    /** The time now as the app's JSON dates give it. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Great-circle distance in metres between two "lat,lng" strings. */
    static double distance(String a, String b) {
        String[] p = a.split(","), q = b.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(p[0].trim())), lat2 = Math.toRadians(Double.parseDouble(q[0].trim()));
        double dLng = Math.toRadians(Double.parseDouble(q[1].trim()) - Double.parseDouble(p[1].trim()));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The vehicle a driver or vendor drives, or 0 for users with none. */
    static int objectIdOf(JsonObject user) {
        return user.has("object_id") ? user.get("object_id").getAsInt() : 0;
    }

    JsonObject userByToken(String token) {
        String username = sessions.get(token);
        return username == null ? null : users.get(username);
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
