/*
 * Backend stand-in (not the real server): routes for chats, their messages, the event's attendees.
 * Seed keys: "chats" (eid, users = the two user ids, unseen = per user id the messages that user
 * has not read, created) and "messages" (idChat, from = user id, message, time). Times are
 * "dd/MM/yyyy HH:mm". The attendees of an event are the users that have it in their "events".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ChatRoutes {

    static void register(Backend b) {
        /* ChatsActivity: the chats of the user behind the token in event eid (header) */
        b.route("GET", "/api/chats", q -> {
            JSONObject me = q.user();
            int eid = Integer.parseInt(q.header("eid"));
            if (!AuthRoutes.hasEvent(me, eid)) return Reply.text(403, "Evento no permitido");
            JSONArray chats = b.db.getJSONArray("chats");
            JSONArray data = new JSONArray();
            for (int i = 0; i < chats.length(); i++) {
                JSONObject c = chats.getJSONObject(i);
                if (c.getInt("eid") != eid || !member(c, me)) continue;
                JSONObject other = b.findById("users", other(c, me));
                JSONObject last = null;
                JSONArray messages = b.db.getJSONArray("messages");
                for (int j = 0; j < messages.length(); j++) {
                    if (messages.getJSONObject(j).getInt("idChat") == c.getInt("id")) last = messages.getJSONObject(j);
                }
                data.put(new JSONObject().put("id", c.getInt("id")).put("user", other.getInt("id"))
                        .put("nick", other.getString("name")).put("image", image(q, other))
                        .put("lastMessage", last == null ? JSONObject.NULL : last.getString("message"))
                        .put("time", last == null ? c.getString("created") : last.getString("time"))
                        .put("unseen", unseen(c).optInt(me.getString("id"), 0)));
            }
            return Reply.json(new JSONObject().put("data", data));
        });

        /* AssistantComponent: the chat with receiver in eid, made when there is none yet */
        b.route("POST", "/api/chats/create", q -> {
            JSONObject me = q.user();
            int eid = q.intParam("eid");
            JSONObject receiver = b.findById("users", q.intParam("receiver"));
            if (receiver == null || receiver.getInt("id") == me.getInt("id")) return Reply.text(404, "Usuario no encontrado");
            if (!AuthRoutes.hasEvent(me, eid) || !AuthRoutes.hasEvent(receiver, eid)) return Reply.text(403, "Evento no permitido");
            JSONArray chats = b.db.getJSONArray("chats");
            for (int i = 0; i < chats.length(); i++) {
                JSONObject c = chats.getJSONObject(i);
                if (c.getInt("eid") == eid && member(c, me) && other(c, me) == receiver.getInt("id")) {
                    return Reply.json(new JSONObject().put("data", c.getInt("id")));
                }
            }
            int id = b.nextId("chats");
            chats.put(new JSONObject().put("id", id).put("eid", eid)
                    .put("users", new JSONArray().put(me.getInt("id")).put(receiver.getInt("id")))
                    .put("unseen", new JSONObject()).put("created", now()));
            return Reply.json(new JSONObject().put("data", id));
        });

        /* ChatDetailActivity: a message from the user behind the token; the other one has it unseen */
        b.route("POST", "/api/chats/send", q -> {
            JSONObject me = q.user();
            JSONObject c = b.findById("chats", q.intParam("idChat"));
            if (c == null || !member(c, me)) return Reply.text(404, "Chat no encontrado");
            b.db.getJSONArray("messages").put(new JSONObject().put("id", b.nextId("messages"))
                    .put("idChat", c.getInt("id")).put("from", me.getInt("id"))
                    .put("message", q.param("message")).put("time", now()));
            String other = String.valueOf(other(c, me));
            unseen(c).put(other, unseen(c).optInt(other, 0) + 1);
            return Reply.text(200, "Message Sent!");
        });

        /* ChatDetailActivity: the chat's messages, oldest first; the reader has seen them all */
        b.route("POST", "/api/chats/messages", q -> {
            JSONObject me = q.user();
            JSONObject c = b.findById("chats", q.intParam("idChat"));
            if (c == null || !member(c, me)) return Reply.text(404, "Chat no encontrado");
            JSONArray messages = b.db.getJSONArray("messages");
            JSONArray data = new JSONArray();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (m.getInt("idChat") != c.getInt("id")) continue;
                data.put(new JSONObject().put("id", m.getInt("id")).put("idChat", c.getInt("id"))
                        .put("message", m.getString("message")).put("time", m.getString("time"))
                        .put("nick", b.findById("users", m.getInt("from")).getString("name")));
            }
            unseen(c).put(me.getString("id"), 0);
            return Reply.json(new JSONObject().put("data", data));
        });

        /* AsistentesActivity: the other users of event eid (header), by name */
        b.route("GET", "/api/attendees", q -> {
            JSONObject me = q.user();
            int eid = Integer.parseInt(q.header("eid"));
            if (!AuthRoutes.hasEvent(me, eid)) return Reply.text(403, "Evento no permitido");
            JSONArray users = b.db.getJSONArray("users");
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (u.getInt("id") != me.getInt("id") && AuthRoutes.hasEvent(u, eid)) found.add(u);
            }
            found.sort((x, y) -> x.optString("name").compareToIgnoreCase(y.optString("name")));
            JSONArray data = new JSONArray();
            for (JSONObject u : found) {
                data.put(new JSONObject().put("id", u.getInt("id")).put("name", u.getString("name")).put("image", image(q, u)));
            }
            return Reply.json(new JSONObject().put("data", data));
        });
    }

    private static boolean member(JSONObject chat, JSONObject user) throws JSONException {
        JSONArray users = chat.getJSONArray("users");
        return users.getInt(0) == user.getInt("id") || users.getInt(1) == user.getInt("id");
    }

    private static int other(JSONObject chat, JSONObject user) throws JSONException {
        JSONArray users = chat.getJSONArray("users");
        return users.getInt(0) == user.getInt("id") ? users.getInt(1) : users.getInt(0);
    }

    private static JSONObject unseen(JSONObject chat) throws JSONException {
        return chat.getJSONObject("unseen");
    }

    /** The user's picture as an address the app can load, or null (the app then shows a letter). */
    private static Object image(Req q, JSONObject user) {
        String image = user.optString("image", "");
        return image.isEmpty() ? JSONObject.NULL : "http://" + q.header("Host") + image;
    }

    private static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date());
    }
}
