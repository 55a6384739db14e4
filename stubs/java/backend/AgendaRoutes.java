/*
 * Backend stand-in (not the real server): routes for agenda sessions, activity categories, team agenda and
 * rating, quiz, statistics. Seed keys: sessions (+ sessionratings, sessionquestions),
 * categories (type agenda, quiz or rating), teams (members = user ids), teamactivities (a
 * team's activity of a category; its id is the app's rid), quizquestions (items: type "1" title, "2"
 * option, "3" right option), quizanswers. The user must have the event ("eid" header or the
 * session's event); answers count in the statistics only while active.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class AgendaRoutes {

    static void register(Backend b) {
        b.route("GET", "/api/agenda", q -> {
            JSONObject u = q.user();
            int eid = eid(q, u);
            if (eid < 0) return forbidden();
            List<JSONObject> data = new ArrayList<>();
            for (JSONObject s : list(b, "sessions", "eid", eid)) {
                JSONObject r = sessionRating(b, u.getInt("id"), s.getInt("id"));
                data.add(new JSONObject(s.toString()).put("rating", r == null ? "null" : String.valueOf(r.get("rate"))));
            }
            data.sort(Comparator.comparing(s -> s.optString("startDate")));
            return Reply.json(new JSONObject().put("data", new JSONArray(data)));
        });

        b.route("POST", "/api/agenda/rating", q -> {
            JSONObject u = q.user();
            JSONObject s = session(b, q, u);
            if (s == null) return Reply.text(404, "Session not found");
            JSONObject r = sessionRating(b, u.getInt("id"), s.getInt("id"));
            if (r == null) {
                r = new JSONObject().put("uid", u.getInt("id")).put("aid", s.getInt("id"));
                b.db.getJSONArray("sessionratings").put(r);
            }
            r.put("rate", Float.parseFloat(q.param("rate")));
            return Reply.json(new JSONObject().put("data", r));
        });

        b.route("POST", "/api/agenda/question", q -> {
            JSONObject u = q.user();
            JSONObject s = session(b, q, u);
            if (s == null) return Reply.text(404, "Session not found");
            String text = q.param("question");
            if (text == null || text.trim().isEmpty()) return Reply.text(400, "Empty question");
            JSONObject question = new JSONObject().put("id", b.nextId("sessionquestions")).put("aid", s.getInt("id"))
                    .put("uid", u.getInt("id")).put("question", text);
            b.db.getJSONArray("sessionquestions").put(question);
            return Reply.json(new JSONObject().put("data", question));
        });

        b.route("GET", "/api/activities/categories", q -> {
            int eid = eid(q, q.user());
            if (eid < 0) return forbidden();
            JSONArray data = new JSONArray();
            for (JSONObject c : list(b, "categories", "eid", eid)) {
                data.put(new JSONObject().put("cid", String.valueOf(c.getInt("id"))).put("name", c.getString("name"))
                        .put("image", c.getString("image")).put("type", c.getString("type")).put("active", c.getBoolean("active")));
            }
            return Reply.json(new JSONObject().put("data", data));
        });

        // Team agenda of a category (also the team rating screen's data): every team's activities;
        // "team" is the name of the user's own team in the event, if any.
        b.route("GET", "/api/activities/agenda", q -> {
            JSONObject u = q.user();
            JSONObject c = category(b, q, u);
            if (c == null) return forbidden();
            JSONArray data = new JSONArray();
            for (JSONObject a : list(b, "teamactivities", "cid", c.getInt("id"))) {
                data.put(new JSONObject().put("aid", a.getInt("aid")).put("rid", a.getInt("id")).put("eid", String.valueOf(a.getInt("eid")))
                        .put("date", a.getString("date")).put("time", a.getString("time")).put("team", String.valueOf(a.getInt("team")))
                        .put("teamName", b.findById("teams", a.getInt("team")).getString("name")).put("title", a.getString("title"))
                        .put("description", a.getString("description")).put("rating", String.valueOf(a.getInt("rating"))));
            }
            JSONObject team = teamOf(b, c.getInt("eid"), u.getInt("id"));
            return Reply.json(new JSONObject().put("name", c.getString("name")).put("team", team == null ? "" : team.getString("name"))
                    .put("data", data));
        });

        b.route("POST", "/api/activities/rating", q -> {
            int eid = eid(q, q.user());
            JSONObject a = b.findById("teamactivities", q.intParam("rid"));
            if (a == null || a.getInt("eid") != eid || a.getInt("aid") != q.intParam("aid")
                    || !String.valueOf(a.getInt("team")).equals(q.param("team"))) {
                return Reply.text(404, "Activity not found");
            }
            a.put("rating", Math.round(Float.parseFloat(q.param("rate"))));
            return Reply.json(new JSONObject().put("data", a));
        });

        b.route("GET", "/api/activities/questions", q -> {
            JSONObject u = q.user();
            JSONObject c = category(b, q, u);
            if (c == null) return forbidden();
            JSONArray data = new JSONArray();
            for (JSONObject question : list(b, "quizquestions", "cid", c.getInt("id"))) {
                JSONObject answer = null;
                for (JSONObject a : list(b, "quizanswers", "qid", question.getInt("id"))) {
                    if (a.getInt("uid") == u.getInt("id")) answer = a;
                }
                data.put(new JSONObject().put("aid", String.valueOf(question.getInt("id"))).put("eid", String.valueOf(c.getInt("eid")))
                        .put("cid", String.valueOf(c.getInt("id"))).put("answered", answer != null)
                        .put("result", answer == null ? "" : verdict(answer))
                        .put("answerText", answer == null ? "" : itemText(question, answer.getInt("rid"), "2", "3"))
                        .put("questions", question.getJSONArray("items")));
            }
            return Reply.json(new JSONObject().put("name", c.getString("name")).put("autoEvaluation", c.getBoolean("autoEvaluation"))
                    .put("data", data));
        });

        // A quiz answer: rid is the chosen option (empty when none: -1), scored against the right one.
        b.route("POST", "/api/activities/answer", q -> {
            JSONObject u = q.user();
            int eid = eid(q, u);
            JSONObject question = b.findById("quizquestions", q.intParam("aid"));
            if (question == null || question.getInt("eid") != eid || !String.valueOf(question.getInt("cid")).equals(q.param("cid"))) {
                return Reply.text(404, "Question not found");
            }
            for (JSONObject a : list(b, "quizanswers", "qid", question.getInt("id"))) {
                if (a.getInt("uid") == u.getInt("id")) return Reply.text(409, "Already answered");
            }
            int rid = q.param("rid").isEmpty() ? -1 : q.intParam("rid");
            JSONObject answer = new JSONObject().put("id", b.nextId("quizanswers")).put("eid", eid).put("cid", question.getInt("cid"))
                    .put("qid", question.getInt("id")).put("uid", u.getInt("id")).put("rid", rid)
                    .put("correct", !itemText(question, rid, "3").isEmpty()).put("active", true)
                    .put("date", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date()));
            b.db.getJSONArray("quizanswers").put(answer);
            return Reply.text(200, verdict(answer));
        });

        // Staff switch an answer on or off (QuestionAnswerComponent).
        b.route("POST", "/api/activities/answer/active", q -> {
            JSONObject u = q.user();
            int eid = eid(q, u);
            JSONObject a = b.findById("quizanswers", q.intParam("aid"));
            if (eid < 0 || u.getInt("role") != 1) return forbidden();
            if (a == null || a.getInt("eid") != eid) return Reply.text(404, "Answer not found");
            a.put("active", Boolean.parseBoolean(q.param("active")));
            return Reply.json(new JSONObject().put("data", a));
        });

        // Every answer of the quiz, then scores of active right answers: users by score and, on a
        // tie, by who got there first (the first of them is the fastest), and teams by score.
        b.route("GET", "/api/activities/statistics", q -> {
            JSONObject c = category(b, q, q.user());
            if (c == null) return forbidden();
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            JSONArray activity = new JSONArray();
            // Every member of the event's teams is listed, at 0 until they score.
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject t : list(b, "teams", "eid", c.getInt("eid"))) {
                JSONArray members = t.getJSONArray("members");
                for (int i = 0; i < members.length(); i++) score(b, users, c.getInt("eid"), b.findById("users", members.getInt(i)));
            }
            for (JSONObject a : list(b, "quizanswers", "cid", c.getInt("id"))) {
                JSONObject question = b.findById("quizquestions", a.getInt("qid"));
                JSONObject user = b.findById("users", a.getInt("uid"));
                activity.put(new JSONObject().put("activity", a.getInt("id")).put("active", a.getBoolean("active"))
                        .put("questions", new JSONObject().put("questions", itemText(question, 0, "1"))
                                .put("answer", itemText(question, a.getInt("rid"), "2", "3")))
                        .put("user", new JSONObject().put("userId", user.getInt("id")).put("name", user.getString("name"))
                                .put("date", a.getString("date"))));
                JSONObject score = score(b, users, c.getInt("eid"), user);
                if (a.getBoolean("active") && a.getBoolean("correct")) {
                    long at = f.parse(a.getString("date")).getTime();
                    score.put("score", score.getInt("score") + 1).put("at", score.getLong("at") == Long.MAX_VALUE ? at : Math.max(at, score.getLong("at")));
                }
            }
            users.sort(Comparator.comparing((JSONObject s) -> -s.optInt("score")).thenComparing(s -> s.optLong("at")));
            List<JSONObject> teams = new ArrayList<>();
            for (JSONObject t : list(b, "teams", "eid", c.getInt("eid"))) {
                int score = 0;
                for (JSONObject s : users) {
                    if (s.getString("team").equals(t.getString("name"))) score += s.getInt("score");
                }
                teams.add(new JSONObject().put("team", t.getString("name")).put("score", score));
            }
            teams.sort(Comparator.comparing((JSONObject t) -> -t.optInt("score")));
            JSONArray fastest = new JSONArray();
            if (!users.isEmpty()) fastest.put(users.get(0));
            return Reply.json(new JSONObject().put("data", new JSONObject().put("activity", activity)
                    .put("scoreUser", new JSONArray(users)).put("scoreTeam", new JSONArray(teams)).put("userganadorfinal", fastest)));
        });
    }

    /** The "eid" header when the user has that event, else -1. */
    private static int eid(Req q, JSONObject u) throws Exception {
        int eid = Integer.parseInt(q.header("eid"));
        JSONArray events = u.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getInt(i) == eid) return eid;
        }
        return -1;
    }

    private static Reply forbidden() {
        return Reply.text(403, "no autorizado");
    }

    /** The category of the "cid" header, when it is of the "eid" header's event and the user's. */
    private static JSONObject category(Backend b, Req q, JSONObject u) throws Exception {
        JSONObject c = b.findById("categories", Integer.parseInt(q.header("cid")));
        return c != null && c.getInt("eid") == eid(q, u) ? c : null;
    }

    /** The session of the "aid" param, when the user has its event. */
    private static JSONObject session(Backend b, Req q, JSONObject u) throws Exception {
        JSONObject s = b.findById("sessions", q.intParam("aid"));
        JSONArray events = u.getJSONArray("events");
        for (int i = 0; s != null && i < events.length(); i++) {
            if (events.getInt(i) == s.getInt("eid")) return s;
        }
        return null;
    }

    private static JSONObject sessionRating(Backend b, int uid, int aid) throws Exception {
        for (JSONObject r : list(b, "sessionratings", "uid", uid)) {
            if (r.getInt("aid") == aid) return r;
        }
        return null;
    }

    /** The user's entry in users, added at 0 points when missing. */
    private static JSONObject score(Backend b, List<JSONObject> users, int eid, JSONObject user) throws Exception {
        for (JSONObject s : users) {
            if (s.getInt("uid") == user.getInt("id")) return s;
        }
        JSONObject team = teamOf(b, eid, user.getInt("id"));
        JSONObject score = new JSONObject().put("uid", user.getInt("id")).put("name", user.getString("name"))
                .put("team", team == null ? "" : team.getString("name")).put("score", 0).put("at", Long.MAX_VALUE);
        users.add(score);
        return score;
    }

    private static JSONObject teamOf(Backend b, int eid, int uid) throws Exception {
        for (JSONObject t : list(b, "teams", "eid", eid)) {
            JSONArray members = t.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                if (members.getInt(i) == uid) return t;
            }
        }
        return null;
    }

    /** The elements of db[key] whose field equals value. */
    private static List<JSONObject> list(Backend b, String key, String field, int value) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = b.db.getJSONArray(key);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt(field) == value) out.add(all.getJSONObject(i));
        }
        return out;
    }

    /** The text of the question's item with that id (0: any) and one of those types, or "". */
    private static String itemText(JSONObject question, int id, String... types) throws Exception {
        JSONArray items = question.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ((id == 0 || item.getInt("id") == id) && java.util.Arrays.asList(types).contains(item.getString("type"))) {
                return item.getString("text");
            }
        }
        return "";
    }

    private static String verdict(JSONObject answer) throws Exception {
        return answer.getBoolean("correct") ? "Correct" : "Incorrect";
    }
}
