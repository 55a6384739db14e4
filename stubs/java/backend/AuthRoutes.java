/*
 * Backend stand-in (not the real server): routes for splash register data, login, the user's events, the
 * registration and invitation pages, password reset, the event home, the user's QR and picture.
 * Seed keys: "events" (token = the event's register token; register / invitation: what it allows;
 * twitter, youtube, chat) and "users" (email, pass = SHA-512 hex, name, role 1 = staff, qr = QR
 * token, events = ids). A user's "image" and the home's "qr" are served here as PNGs.
 */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import javax.imageio.ImageIO;

final class AuthRoutes {

    static void register(Backend b) {
        /* Register data of each event in header eventsArray: [{"id":"1"},...] */
        b.route("GET", "/api/splash", q -> {
            String header = q.header("eventsArray");
            if (header == null) return Reply.text(400, "eventsArray missing");
            JSONArray ids = new JSONArray(header);
            JSONArray data = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject e = b.findById("events", ids.getJSONObject(i).getInt("id"));
                if (e != null) {
                    data.put(new JSONObject().put("id", e.getInt("id")).put("name", e.getString("name"))
                            .put("token", e.getString("token")).put("picture", e.getString("picture"))
                            .put("register", e.getBoolean("register")).put("invitation", e.getBoolean("invitation")));
                }
            }
            return Reply.json(new JSONObject().put("meta", new JSONObject().put("count", data.length())).put("data", data));
        });

        b.route("POST", "/api/login", q -> {
            JSONObject u = byEmail(b, q.param("username"));
            if (u == null || !u.getString("pass").equalsIgnoreCase(String.valueOf(q.param("pass")))) {
                return Reply.text(401, "Usuario no autorizado");
            }
            u.put("playerId", q.param("playerId"));
            return Reply.json(new JSONObject().put("uid", u.getInt("id")).put("token", b.sessionFor(u.getInt("id")))
                    .put("refresh_token", UUID.randomUUID().toString()));
        });

        /* The events of the user behind the token */
        b.route("GET", "/api/events", q -> {
            JSONArray mine = q.user().getJSONArray("events");
            JSONArray data = new JSONArray();
            for (int i = 0; i < mine.length(); i++) {
                JSONObject e = b.findById("events", mine.getInt(i));
                JSONObject o = new JSONObject();
                for (String k : new String[]{"id", "name", "address", "description", "start", "end", "status",
                        "image", "logo", "color", "bgColor", "privateGallery", "privateWall"}) {
                    o.put(k, e.get(k));
                }
                data.put(o);
            }
            return Reply.json(new JSONObject().put("meta", new JSONObject().put("count", data.length())).put("data", data));
        });

        b.route("GET", "/register", q -> {
            JSONObject e = byToken(b, q.param("token"), "register");
            if (e == null) return Reply.text(404, "Registro no disponible");
            return Reply.html(page("Registro: " + esc(e.getString("name")), "/register", q.param("token"),
                    "<p><input name=\"name\" placeholder=\"Nombre\" required></p>"
                            + "<p><input name=\"email\" type=\"email\" placeholder=\"E-mail\" required></p>"
                            + "<p><input name=\"pass\" type=\"password\" placeholder=\"Contrase&ntilde;a\" required></p>"));
        });

        /* Creates an account in that event; it can then log in */
        b.route("POST", "/register", q -> {
            JSONObject e = byToken(b, q.param("token"), "register");
            if (e == null) return Reply.text(404, "Registro no disponible");
            String name = q.param("name"), email = q.param("email"), pass = q.param("pass");
            if (blank(name) || blank(email) || blank(pass)) return Reply.text(400, "Faltan datos");
            if (byEmail(b, email) != null) return Reply.text(409, "Ese e-mail ya tiene cuenta");
            int id = b.nextId("users");
            b.db.getJSONArray("users").put(new JSONObject().put("id", id).put("email", email.trim())
                    .put("pass", sha512(pass)).put("name", name.trim()).put("role", 0)
                    .put("image", "/api/users/image?id=" + id).put("qr", "TEVA-QR-" + UUID.randomUUID())
                    .put("events", new JSONArray().put(e.getInt("id"))));
            return Reply.html("<html><body><h2>Registro completado</h2><p>Ya puedes entrar con "
                    + esc(email) + ".</p></body></html>");
        });

        b.route("GET", "/invite", q -> {
            JSONObject e = byToken(b, q.param("token"), "invitation");
            if (e == null) return Reply.text(404, "Invitaciones no disponibles");
            return Reply.html(page("Invitaci&oacute;n: " + esc(e.getString("name")), "/invite", q.param("token"),
                    "<p><input name=\"name\" placeholder=\"Nombre\" required></p>"
                            + "<p><input name=\"email\" type=\"email\" placeholder=\"E-mail\" required></p>"
                            + "<p><input name=\"company\" placeholder=\"Empresa\"></p>"));
        });

        /* Stores the request in the event's "invitations" */
        b.route("POST", "/invite", q -> {
            JSONObject e = byToken(b, q.param("token"), "invitation");
            if (e == null) return Reply.text(404, "Invitaciones no disponibles");
            if (blank(q.param("name")) || blank(q.param("email"))) return Reply.text(400, "Faltan datos");
            JSONArray inv = e.optJSONArray("invitations");
            if (inv == null) e.put("invitations", inv = new JSONArray());
            inv.put(new JSONObject().put("name", q.param("name")).put("email", q.param("email"))
                    .put("company", q.param("company") == null ? "" : q.param("company")));
            return Reply.html("<html><body><h2>Solicitud recibida</h2><p>Te escribiremos a "
                    + esc(q.param("email")) + ".</p></body></html>");
        });

        /* Known address: a reset token is kept for it (as if mailed); unknown: 404 */
        b.route("POST", "/api/forgotpass", q -> {
            String email = q.param("email") == null ? "" : q.param("email").trim();
            JSONObject u = byEmail(b, email);
            if (u == null) {
                return Reply.text(404, new JSONObject().put("msg", "No hay ninguna cuenta con el e-mail " + email).toString());
            }
            u.put("resetToken", UUID.randomUUID().toString());
            return Reply.json(new JSONObject().put("msg", "Te hemos enviado a " + email + " un enlace para restablecer tu contrase\u00f1a"));
        });

        /* EventActivity: the user in that event, the event's links and whether chat is on */
        b.route("GET", "/api/event/home", q -> {
            JSONObject u = q.user();
            int eid = q.intParam("eid");
            if (!hasEvent(u, eid)) return Reply.text(403, "Evento no permitido");
            JSONObject e = b.findById("events", eid);
            String host = "http://" + q.header("Host");
            JSONObject user = new JSONObject().put("name", u.getString("name")).put("role", u.getInt("role"))
                    .put("qr", host + "/api/users/qr?id=" + u.getInt("id")).put("image", host + u.getString("image"));
            return Reply.json(new JSONObject().put("user", user).put("twitter", e.getString("twitter"))
                    .put("youtube", e.getString("youtube")).put("chat", e.getBoolean("chat")));
        });

        /* PNG of the QR code with the user's QR token */
        b.route("GET", "/api/users/qr", q -> {
            JSONObject u = b.findById("users", q.intParam("id"));
            if (u == null) return Reply.text(404, "QR not found");
            BitMatrix m = new QRCodeWriter().encode(u.getString("qr"), BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            return Reply.png(png(img));
        });

        /* A user's picture: a plain square in a colour of its own */
        b.route("GET", "/api/users/image", q -> {
            JSONObject u = b.findById("users", q.intParam("id"));
            if (u == null) return Reply.text(404, "No user");
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((u.getInt("id") * 0.27f) % 1f, 0.6f, 0.8f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            return Reply.png(png(img));
        });
    }

    static boolean hasEvent(JSONObject user, int eid) throws JSONException {
        JSONArray events = user.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getInt(i) == eid) return true;
        }
        return false;
    }

    private static JSONObject byEmail(Backend b, String email) throws JSONException {
        JSONArray users = b.db.getJSONArray("users");
        for (int i = 0; email != null && i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email.trim())) return users.getJSONObject(i);
        }
        return null;
    }

    /** The event whose register token this is, when it allows that (register / invitation). */
    private static JSONObject byToken(Backend b, String token, String allows) throws JSONException {
        JSONArray events = b.db.getJSONArray("events");
        for (int i = 0; token != null && i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (e.getString("token").equals(token) && e.getBoolean(allows)) return e;
        }
        return null;
    }

    private static String page(String title, String action, String token, String fields) {
        return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + title + "</h2>"
                + "<form method=\"post\" action=\"" + action + "\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + esc(token) + "\">" + fields
                + "<p><button type=\"submit\">Enviar</button></p></form></body></html>";
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String sha512(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%0128x", new BigInteger(1, d));
    }

    private static byte[] png(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
