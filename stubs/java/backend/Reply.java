/*
 * Backend stand-in (not the real server): what a route answers.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Reply {

    final int code;
    final String contentType;
    final byte[] data;

    private Reply(int code, String contentType, byte[] data) {
        this.code = code;
        this.contentType = contentType;
        this.data = data;
    }

    /** 200 application/json; the argument is a JSONObject or a JSONArray. */
    public static Reply json(Object jsonObjectOrArray) {
        return new Reply(200, "application/json; charset=utf-8", utf8(String.valueOf(jsonObjectOrArray)));
    }

    public static Reply text(int code, String body) {
        return new Reply(code, "text/plain; charset=utf-8", utf8(body));
    }

    public static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8", utf8(body));
    }

    public static Reply png(byte[] data) {
        return new Reply(200, "image/png", data);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    void send(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
        ex.close();
    }
}
