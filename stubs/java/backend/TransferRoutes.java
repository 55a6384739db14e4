/*
 * Backend stand-in (not the real server): routes for transfers and my travel. Seed keys: terminals,
 * vehicletypes, vehicles (type = "arrivals" or "departures"), passengers (one itinerary of a
 * person in a vehicle; uid links it to a user for my travel). Every call sends "token" and "eid"
 * as headers; the user must have that event, and the transfer screens are for staff (role 1).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

final class TransferRoutes {

    static void register(Backend b) {
        b.route("GET", "/api/transfers/terminals", q -> {
            int eid = eid(q, true);
            if (eid < 0) return forbidden();
            String action = q.header("action");
            JSONArray terminals = b.db.getJSONArray("terminals");
            JSONArray data = new JSONArray();
            for (int i = 0; i < terminals.length(); i++) {
                JSONObject t = terminals.getJSONObject(i);
                if (t.getInt("eid") == eid && vehicles(b, eid, action, t.getString("name"), true).length() > 0) {
                    data.put(new JSONObject().put("terminal", t.getString("name")).put("type", t.getString("type"))
                            .put("content", action));
                }
            }
            return Reply.json(new JSONObject().put("data", data));
        });

        b.route("GET", "/api/transfers/vehicles", q -> {
            int eid = eid(q, true);
            if (eid < 0) return forbidden();
            JSONArray vehicles = vehicles(b, eid, q.header("current"), q.header("terminal"), false);
            JSONArray all = b.db.getJSONArray("passengers");
            JSONArray data = new JSONArray();
            for (int i = 0; i < vehicles.length(); i++) {
                JSONObject v = vehicles.getJSONObject(i);
                JSONArray passengers = new JSONArray();
                for (int j = 0; j < all.length(); j++) {
                    if (all.getJSONObject(j).getInt("vehicle") == v.getInt("id")) {
                        JSONObject p = new JSONObject(all.getJSONObject(j).toString());
                        passengers.put(p.put("idProposal", String.valueOf(p.get("idProposal"))));
                    }
                }
                data.put(new JSONObject(v.toString()).put("idvehicle", v.getInt("id")).put("passengers", passengers));
            }
            return Reply.json(new JSONObject().put("data", data).put("typevehicle", b.db.getJSONArray("vehicletypes")));
        });

        b.route("POST", "/api/transfers/vehicle/update", q -> {
            int eid = eid(q, true);
            if (eid < 0) return forbidden();
            JSONObject v = inEvent(b.findById("vehicles", q.intParam("tvid")), eid);
            if (v == null) return Reply.text(404, "Vehicle not found");
            if (b.findById("vehicletypes", q.intParam("type")) == null) return Reply.text(400, "Unknown vehicle type");
            // The date and hour are stored as one date-time, so both must read as dd/MM/yyyy HH:mm.
            SimpleDateFormat at = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            at.setLenient(false);
            String dateHour = q.param("date") + " " + q.param("hora");
            ParsePosition read = new ParsePosition(0);
            if (at.parse(dateHour, read) == null || read.getIndex() != dateHour.length()) {
                return Reply.text(400, "Bad date or hour");
            }
            v.put("hour", q.param("hora")).put("dateAt", q.param("date")).put("vehicleType", q.param("type"))
                    .put("observations", q.param("observations"));
            return Reply.json(new JSONObject().put("data", v));
        });

        b.route("POST", "/api/transfers/vehicle/new", q -> {
            int eid = eid(q, true);
            if (eid < 0) return forbidden();
            JSONObject p = inEvent(b.findById("passengers", q.intParam("id")), eid);
            if (p == null) return Reply.text(404, "Passenger not found");
            JSONObject old = b.findById("vehicles", p.getInt("vehicle"));
            // keyid is the passenger's proposal and type the kind of transfer of the screen.
            if (p.getInt("idProposal") != q.intParam("keyid") || !old.getString("type").equals(q.param("type"))
                    || b.findById("vehicletypes", q.intParam("vtype")) == null) {
                return Reply.text(400, "Bad vehicle data");
            }
            int id = b.nextId("vehicles");
            b.db.getJSONArray("vehicles").put(new JSONObject().put("id", id).put("eid", eid).put("type", old.getString("type"))
                    .put("terminal", old.getString("terminal")).put("airport", old.getString("airport"))
                    .put("vehicleType", q.param("vtype")).put("dateAt", p.getString("date")).put("hour", p.getString("hour"))
                    .put("observations", ""));
            p.put("vehicle", id);
            return Reply.json(new JSONObject().put("data", id));
        });

        b.route("POST", "/api/transfers/passenger/move", q -> {
            int eid = eid(q, true);
            if (eid < 0) return forbidden();
            JSONObject p = inEvent(b.findById("passengers", q.intParam("id")), eid);
            JSONObject from = inEvent(b.findById("vehicles", q.intParam("otvid")), eid);
            JSONObject to = inEvent(b.findById("vehicles", q.intParam("dtvid")), eid);
            if (p == null || from == null || to == null) return Reply.text(404, "Not found");
            if (p.getInt("vehicle") != from.getInt("id")) return Reply.text(409, "Passenger is not in that vehicle");
            if (!from.getString("type").equals(to.getString("type"))) return Reply.text(400, "Vehicles of another kind");
            p.put("vehicle", to.getInt("id"));
            return Reply.json(new JSONObject().put("data", p));
        });

        b.route("POST", "/api/transfers/passenger/edit", q -> {
            int eid = eid(q, true);
            if (eid < 0) return forbidden();
            JSONObject p = inEvent(b.findById("passengers", q.intParam("id")), eid);
            // "current" is the kind of transfer the screen shows: the passenger's vehicle must be of it.
            if (p == null || !b.findById("vehicles", p.getInt("vehicle")).getString("type").equals(q.param("current"))) {
                return Reply.text(404, "Passenger not found");
            }
            for (String f : new String[]{"airport", "terminal", "flight", "date", "hour"}) {
                p.put(f, q.param(f));
            }
            return Reply.json(new JSONObject().put("data", p));
        });

        b.route("POST", "/api/transfers/passenger/status", q -> {
            int eid = eid(q, true);
            if (eid < 0) return forbidden();
            JSONObject p = inEvent(b.findById("passengers", q.intParam("id")), eid);
            if (p == null) return Reply.text(404, "Passenger not found");
            int status = q.intParam("status");
            if (status < 0 || status > 2) return Reply.text(400, "Unknown status");
            // statusTime is the time of the last change of status.
            if (p.getInt("status") != status) {
                p.put("status", status).put("statusTime", new SimpleDateFormat("HH:mm").format(new Date()));
            }
            return Reply.json(new JSONObject().put("data", p));
        });

        b.route("GET", "/api/mytravel", q -> {
            int eid = eid(q, false);
            if (eid < 0) return forbidden();
            int uid = q.user().getInt("id");
            JSONArray all = b.db.getJSONArray("passengers");
            JSONArray data = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                if (p.getInt("eid") == eid && p.optInt("uid") == uid) {
                    data.put(p);
                }
            }
            return Reply.json(new JSONObject().put("data", data));
        });
    }

    /** The "eid" header when the user has that event (and is staff, when asked), else -1. */
    private static int eid(Req q, boolean staff) throws Exception {
        JSONObject u = q.user();
        int eid = Integer.parseInt(q.header("eid"));
        JSONArray events = u.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getInt(i) == eid) {
                return !staff || u.getInt("role") == 1 ? eid : -1;
            }
        }
        return -1;
    }

    private static Reply forbidden() {
        return Reply.text(403, "no autorizado");
    }

    private static JSONObject inEvent(JSONObject o, int eid) throws Exception {
        return o != null && o.getInt("eid") == eid ? o : null;
    }

    /** The event's vehicles of one kind at one terminal ("ALTTODO": every terminal), only those
     *  with passengers when asked. */
    private static JSONArray vehicles(Backend b, int eid, String type, String terminal, boolean withPassengers) throws Exception {
        JSONArray all = b.db.getJSONArray("vehicles");
        JSONArray passengers = b.db.getJSONArray("passengers");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            if (v.getInt("eid") != eid || !v.getString("type").equals(type)
                    || !("ALTTODO".equalsIgnoreCase(terminal) || v.getString("terminal").equals(terminal))) {
                continue;
            }
            boolean taken = false;
            for (int j = 0; j < passengers.length(); j++) {
                taken |= passengers.getJSONObject(j).getInt("vehicle") == v.getInt("id");
            }
            if (taken || !withPassengers) {
                out.put(v);
            }
        }
        return out;
    }
}
