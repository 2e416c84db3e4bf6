// Replacement for the app's backend, which can't be had here: one incoming request, with its form
// fields and the signed-in user found from "Authorization: Basic <token>".
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class Req {
    final Map<String, String> form = new HashMap<>();
    /** Null when the request carries no known token. */
    final JsonObject user;

    /** Thrown by a handler to answer success:false with the message as the error text. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    Req(HttpExchange ex, Store store) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        user = auth != null && auth.startsWith("Basic ") ? store.userByToken(auth.substring(6).trim()) : null;
    }

    String get(String name) {
        return form.get(name);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
