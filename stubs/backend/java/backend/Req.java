// Replacement for the app's backend, which can't be had here: one incoming request, with its form
// or multipart fields and files, and the signed-in user found from "Authorization: Basic <token>".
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
    /** Multipart file parts by part name. */
    final Map<String, Upload> files = new HashMap<>();
    /** Keys the handler adds to the response envelope beside success, error and data. */
    final JsonObject extra = new JsonObject();
    /** Null when the request carries no known token. */
    final JsonObject user;

    /** Thrown by a handler to answer success:false with the message as the error text. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** A file part of a multipart request. */
    static class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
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
        } else if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(readAll(ex.getRequestBody()), type.substring(type.indexOf("boundary=") + 9));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        user = auth != null && auth.startsWith("Basic ") ? store.userByToken(auth.substring(6).trim()) : null;
    }

    String get(String name) {
        return form.get(name);
    }

    /** The field as an int, or the fallback when it is missing or empty. */
    int getInt(String name, int fallback) {
        String value = form.get(name);
        return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
    }

    /** Splits the body on the boundary; each part's headers give its name and, for files, filename. */
    private void readMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length() + 2;
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            if (next < 0 || text.startsWith("--", start + delimiter.length()))
                break;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            String headers = text.substring(headersStart, headersEnd);
            byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename != null)
                files.put(name, new Upload(filename, content));
            else
                form.put(name, new String(content, StandardCharsets.UTF_8));
            start = next + 2;
        }
    }

    private static String headerParam(String headers, String param) {
        String key = "; " + param + "=\"";
        int at = headers.indexOf(key);
        return at < 0 ? null : headers.substring(at + key.length(), headers.indexOf('"', at + key.length()));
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
