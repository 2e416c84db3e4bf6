// Replacement for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the user-server lookup and the API under /serv/ as the app's Retrofit calls expect
// (envelope {success, error, data}, form fields, "Authorization: Basic <token>"), from the seed
// data in seed.json and what earlier requests changed in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The server: routes POST paths to handlers, wraps what they return in the response envelope and
 * serves the public static files. Requests are handled one at a time on the server's thread, so
 * the in-memory state needs no locking.
 */
public class Backend {
    public static final int DEFAULT_PORT = 18080;
    static final String USER = "/user/";
    static final String API = "/serv/";
    /** URL prefixes served without a token from the "static" folder beside the seed. */
    private static final String[] PUBLIC_PREFIXES = {"/src/"};

    private static Backend running;

    final Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    final Store store;
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    /** A handler returns the envelope's data, or throws Req.Fail for success:false. */
    interface Route {
        Object handle(Req req) throws Exception;
    }

    Backend(int port, Path seed) throws IOException {
        store = new Store(seed);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        AuthRoutes.register(this);
        VehicleRoutes.register(this);
        JobRoutes.register(this);
        JobWorkRoutes.register(this);
        HistoryRoutes.register(this);
        JobPhotoRoutes.register(this);
        RefuelRoutes.register(this);
        server.start();
    }

    /** Starts the server once per JVM on the default port and returns it. */
    public static synchronized Backend start() {
        if (running == null) {
            try {
                running = new Backend(DEFAULT_PORT, Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    /** Stops the running server; the next start() loads the seed again. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** The whole days the seed's dates were moved by at start, to follow today. */
    public long seedShiftDays() {
        return store.shiftDays;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        Backend backend = start();
        System.out.println("backend listening on http://127.0.0.1:" + backend.port() + "/");
        Thread.currentThread().join();
    }

    /** Registers a handler; open routes are served without a known token. */
    void route(String path, boolean isOpen, Route handler) {
        routes.put(path, handler);
        if (isOpen)
            open.add(path);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            for (String prefix : PUBLIC_PREFIXES) {
                if (path.startsWith(prefix)) {
                    serveFile(ex, path);
                    return;
                }
            }
            Route handler = routes.get(path);
            if (handler == null) {
                send(ex, 404, envelope(false, "Not found: " + path, null));
                return;
            }
            Req req = new Req(ex, store);
            if (req.user == null && !open.contains(path)) {
                send(ex, 401, envelope(false, "Unauthorized: missing or unknown token", null));
                return;
            }
            try {
                JsonObject body = envelope(true, null, handler.handle(req));
                req.extra.entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
                send(ex, 200, body);
            } catch (Req.Fail f) {
                send(ex, 200, envelope(false, f.getMessage(), null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, envelope(false, e.toString(), null));
        } finally {
            ex.close();
        }
    }

    JsonObject envelope(boolean success, String error, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("success", success);
        body.addProperty("error", error);
        body.add("data", gson.toJsonTree(data));
        return body;
    }

    private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(ex, status, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Path root = store.uploads.normalize();
        Path file = root.resolve(path.substring(1)).normalize();
        if (!Files.isRegularFile(file)) {
            root = store.dir.resolve("static").normalize();
            file = root.resolve(path.substring(1)).normalize();
        }
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(ex, 404, envelope(false, "Not found: " + path, null));
            return;
        }
        String type = Files.probeContentType(file);
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        write(ex, 200, Files.readAllBytes(file));
    }

    private static void write(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
