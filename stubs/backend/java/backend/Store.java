// Replacement for the app's backend, which can't be had here: the in-memory state, loaded from
// seed.json at start with its dates moved to follow today (users, with the same keys the login's
// user_data uses, plus "password").
// Other seed sections, in the app models' JSON keys: assets, vehicle_statuses, vehicles,
// real_time_data, vehicle_expire, parks and histories (keyed by IMEI, histories then by date),
// places, jobs, signatures (E19/E20 paths), job_card_file, gas_stations, refuel_phases, refuels.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {
    /** The day seed.json is written as of; its dates are moved by the whole days from it to today. */
    static final LocalDate SEED_DAY = LocalDate.of(2026, 12, 13);
    /** A date, "yyyy-MM-dd" or "dd/MM/yyyy", alone or followed by a time. */
    private static final Pattern DATE = Pattern.compile("(\\d{4}-\\d{2}-\\d{2}|\\d{2}/\\d{2}/\\d{4})( \\d{2}:\\d{2}(:\\d{2})?)?");
    static final DateTimeFormatter DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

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
    /** Whole days from SEED_DAY to the day the store was loaded. */
    final long shiftDays = ChronoUnit.DAYS.between(SEED_DAY, LocalDate.now());

    Store(Path seedFile) throws IOException {
        dir = seedFile.toAbsolutePath().getParent();
        uploads = Files.createTempDirectory("backend-uploads");
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = shifted(JsonParser.parseReader(reader)).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            users.put(user.get("user_username").getAsString(), user);
        }
        for (JsonElement e : seed.getAsJsonArray("jobs"))
            jobs.put(e.getAsJsonObject().get("pac_id").getAsInt(), e.getAsJsonObject());
    }

    /** A copy of the seed's JSON with every date in a value or key moved by shiftDays. */
    private JsonElement shifted(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet())
                copy.add(shifted(e.getKey()), shifted(e.getValue()));
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : element.getAsJsonArray())
                copy.add(shifted(e));
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString())
            return new JsonPrimitive(shifted(element.getAsString()));
        return element;
    }

    /** The text moved by shiftDays when it is a date (times kept), else the text itself. */
    String shifted(String text) {
        Matcher m = DATE.matcher(text);
        if (!m.matches())
            return text;
        String rest = text.substring(m.end(1));
        if (m.group(1).contains("/"))
            return LocalDate.parse(m.group(1), DAY_MONTH_YEAR).plusDays(shiftDays).format(DAY_MONTH_YEAR) + rest;
        return LocalDate.parse(m.group(1)).plusDays(shiftDays) + rest;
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
