/*
 * Backend stand-in (not the real server): routes for locations, forum, QR entry and exit, providers. Seed keys:
 * locations and locationcategories (per event and language), topics (eid), forumquestions (tid,
 * uid), forumanswers (qid, uid; marked when its author is staff), qrvips and qrinside ({eid, uid}:
 * the event's VIPs and who is inside now), providers (eid, name, description, stand). The user
 * must have the event; the providers map is reached by the event's register token instead.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

final class ModuleRoutes {

    static void register(Backend b) {
        b.route("GET", "/api/locations", q -> {
            int eid = eid(q, q.user());
            if (eid < 0) return forbidden();
            String host = "http://" + q.header("Host");
            JSONArray data = new JSONArray();
            for (JSONObject l : list(b, "locations", "eid", eid)) {
                data.put(new JSONObject(l.toString()).put("image", host + "/api/locations/image?id=" + l.getInt("id")));
            }
            return Reply.json(new JSONObject().put("data", data)
                    .put("categoryTwo", new JSONArray(list(b, "locationcategories", "eid", eid))));
        });

        /* A location's picture: a plain square in a colour of its own */
        b.route("GET", "/api/locations/image", q -> {
            JSONObject l = b.findById("locations", q.intParam("id"));
            if (l == null) return Reply.text(404, "Location not found");
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new java.awt.Color(java.awt.Color.HSBtoRGB(l.getInt("id") * 0.13f % 1f, 0.5f, 0.9f)));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Reply.png(out.toByteArray());
        });

        b.route("GET", "/api/forum/topics", q -> {
            int eid = eid(q, q.user());
            if (eid < 0) return forbidden();
            return Reply.json(new JSONObject().put("data", new JSONArray(list(b, "topics", "eid", eid))));
        });

        /* A topic's questions (header tid), in stored order: the app sorts them */
        b.route("GET", "/api/forum/questions", q -> {
            JSONObject u = q.user();
            JSONObject t = b.findById("topics", Integer.parseInt(q.header("tid")));
            if (t == null || !AuthRoutes.hasEvent(u, t.getInt("eid"))) return Reply.text(404, "Topic not found");
            JSONArray data = new JSONArray();
            for (JSONObject question : list(b, "forumquestions", "tid", t.getInt("id"))) {
                data.put(new JSONObject(question.toString()).put("user", b.findById("users", question.getInt("uid")).getString("name")));
            }
            return Reply.json(new JSONObject().put("data", data));
        });

        b.route("POST", "/api/forum/questions/new", q -> {
            JSONObject u = q.user();
            JSONObject t = b.findById("topics", q.intParam("tid"));
            if (t == null || !AuthRoutes.hasEvent(u, t.getInt("eid"))) return Reply.text(404, "Topic not found");
            String text = q.param("question");
            if (text == null || text.trim().isEmpty()) return Reply.text(400, "Empty question");
            Date now = new Date();
            JSONObject question = new JSONObject().put("id", b.nextId("forumquestions")).put("tid", t.getInt("id"))
                    .put("uid", u.getInt("id")).put("question", text.trim())
                    .put("dateAt", new SimpleDateFormat("dd/MM/yyyy").format(now))
                    .put("hour", new SimpleDateFormat("HH:mm").format(now));
            b.db.getJSONArray("forumquestions").put(question);
            return Reply.json(new JSONObject().put("data", question));
        });

        /* A question's answers (header qid); an answer by staff is marked */
        b.route("GET", "/api/forum/answers", q -> {
            JSONObject u = q.user();
            JSONObject question = b.findById("forumquestions", Integer.parseInt(q.header("qid")));
            JSONObject t = question == null ? null : b.findById("topics", question.getInt("tid"));
            if (t == null || !AuthRoutes.hasEvent(u, t.getInt("eid"))) return Reply.text(404, "Question not found");
            String host = "http://" + q.header("Host");
            JSONArray data = new JSONArray();
            for (JSONObject a : list(b, "forumanswers", "qid", question.getInt("id"))) {
                JSONObject author = b.findById("users", a.getInt("uid"));
                data.put(new JSONObject(a.toString()).put("user", author.getString("name"))
                        .put("image", host + author.getString("image")).put("marked", author.getInt("role") == 1));
            }
            return Reply.json(new JSONObject().put("data", data));
        });

        /* Entry (ENTRADA) or exit (SALIDA) of the person whose QR token was scanned. The scanner's
         * session comes in header usertoken. */
        b.route("POST", "/api/qr/scan", q -> {
            if (b.uidFor(q.header("usertoken")) == null) return Reply.text(401, Backend.SESSION_EXPIRED);
            int eid = q.intParam("eid");
            JSONObject person = null;
            JSONArray users = b.db.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (u.getString("qr").equals(q.param("qrtoken")) && AuthRoutes.hasEvent(u, eid)) person = u;
            }
            if (person == null) return Reply.text(404, "QR not found");
            int uid = person.getInt("id");
            JSONArray inside = b.db.getJSONArray("qrinside");
            int at = indexOf(inside, eid, uid);
            if ("ENTRADA".equals(q.param("action"))) {
                if (at >= 0) return Reply.text(409, "Person already in");
                inside.put(new JSONObject().put("eid", eid).put("uid", uid));
            } else if ("SALIDA".equals(q.param("action"))) {
                if (at < 0) return Reply.text(409, "Person already out");
                inside.remove(at);
            } else {
                return Reply.text(400, "Unknown action");
            }
            return Reply.json(new JSONObject().put("name", person.getString("name")).put("role", person.getInt("role"))
                    .put("vip", indexOf(b.db.getJSONArray("qrvips"), eid, uid) >= 0));
        });

        b.route("GET", "/api/providers", q -> {
            int eid = eid(q, q.user());
            if (eid < 0) return forbidden();
            return Reply.json(new JSONObject().put("data", new JSONArray(list(b, "providers", "eid", eid))));
        });

        /* A provider's page (params id and token) */
        b.route("GET", "/api/providers/page", q -> {
            JSONObject p = b.findById("providers", q.intParam("id"));
            if (p == null || !AuthRoutes.hasEvent(q.user(), p.getInt("eid"))) return Reply.text(404, "Provider not found");
            return Reply.html("<html><head><meta charset=\"utf-8\"></head><body><h2>" + esc(p.getString("name"))
                    + "</h2><p>" + esc(p.getString("description")) + "</p><p>Stand " + esc(p.getString("stand"))
                    + "</p></body></html>");
        });

        /* The map of the event whose register token is t: one link per provider, #<id>-x-<Name> */
        b.route("GET", "/api/providers/map", q -> {
            JSONObject e = null;
            JSONArray events = b.db.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                if (events.getJSONObject(i).getString("token").equals(q.param("t"))) e = events.getJSONObject(i);
            }
            if (e == null) return Reply.text(404, "Map not found");
            StringBuilder links = new StringBuilder();
            for (JSONObject p : list(b, "providers", "eid", e.getInt("id"))) {
                links.append("<li><a href=\"#").append(p.getInt("id")).append("-x-")
                        .append(esc(p.getString("name").replace(' ', '_'))).append("\">Stand ")
                        .append(esc(p.getString("stand"))).append(": ").append(esc(p.getString("name"))).append("</a></li>");
            }
            return Reply.html("<html><head><meta charset=\"utf-8\"></head><body><h2>" + esc(e.getString("name"))
                    + "</h2><ul>" + links + "</ul></body></html>");
        });
    }

    /** The eid header when the user has that event, else -1. */
    private static int eid(Req q, JSONObject u) throws JSONException {
        int eid = Integer.parseInt(q.header("eid"));
        return AuthRoutes.hasEvent(u, eid) ? eid : -1;
    }

    private static Reply forbidden() {
        return Reply.text(403, "Evento no permitido");
    }

    private static List<JSONObject> list(Backend b, String key, String field, int value) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        JSONArray a = b.db.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getInt(field) == value) r.add(a.getJSONObject(i));
        }
        return r;
    }

    private static int indexOf(JSONArray a, int eid, int uid) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getInt("eid") == eid && a.getJSONObject(i).getInt("uid") == uid) return i;
        }
        return -1;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
