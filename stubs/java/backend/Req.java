/*
 * Backend stand-in (not the real server): one request as the routes see it.
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Req {

    /** Unknown or missing token: the server answers 401 with Backend.SESSION_EXPIRED. */
    static final class Unauthorized extends Exception {
        Unauthorized() {
            super(Backend.SESSION_EXPIRED);
        }
    }

    private final Backend backend;
    private final String method;
    private final String path;
    private final Headers headers;
    private final byte[] raw;
    private final Map<String, String> params = new HashMap<>();

    Req(Backend backend, HttpExchange ex) throws IOException {
        this.backend = backend;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getPath();
        this.headers = ex.getRequestHeaders();
        try (InputStream in = ex.getRequestBody()) {
            this.raw = in.readAllBytes();
        }
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type != null) {
            String lower = type.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(body());
            } else if (lower.startsWith("multipart/form-data")) {
                parseMultipart(type);
            }
        }
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    /** Case-insensitive; null when absent. */
    public String header(String name) {
        return headers.getFirst(name);
    }

    /** Query string, then urlencoded or multipart form field; null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name) {
        return Integer.parseInt(param(name));
    }

    public String body() {
        return new String(raw, StandardCharsets.UTF_8);
    }

    /** The db "users" element behind header "token" (or param "token"). */
    public JSONObject user() throws Unauthorized {
        String token = header("token");
        if (token == null) {
            token = param("token");
        }
        Integer uid = backend.uidFor(token);
        JSONObject user = uid == null ? null : backend.findById("users", uid);
        if (user == null) {
            throw new Unauthorized();
        }
        return user;
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.putIfAbsent(key, value);
        }
    }

    /** Text fields of a multipart/form-data body (as OkHttp's MultipartBody writes it); file parts
     *  are skipped. */
    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        // ISO-8859-1 keeps one char per byte, so the values can be decoded as UTF-8 afterwards.
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break; // closing delimiter
            }
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                break;
            }
            String part = text.substring(start, next);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0) {
                String name = null;
                boolean file = false;
                for (String line : part.substring(0, headersEnd).split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) {
                        name = attribute(line, "name");
                        file = attribute(line, "filename") != null;
                    }
                }
                if (name != null && !file) {
                    String value = part.substring(headersEnd + 4);
                    params.putIfAbsent(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    /** The value of attr="..." in a Content-Disposition line, or null. */
    private static String attribute(String line, String attr) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(attr + "=")) {
                String v = p.substring(attr.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v.replace("%22", "\"").replace("%0A", "\n").replace("%0D", "\r");
            }
        }
        return null;
    }
}
