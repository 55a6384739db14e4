package backend;

import static org.junit.Assert.assertEquals;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The core's own rules: form parsing (multipart as OkHttp writes it) and the token check. */
public class BackendTest {

    private static final String BASE = "http://127.0.0.1:" + Integer.getInteger("backend.port", 47123);
    private static final OkHttpClient client = new OkHttpClient();

    @BeforeClass
    public static void routes() {
        Backend b = Backend.start();
        b.route("POST", "/test/echo", q -> Reply.json(new JSONObject()
                .put("a", q.param("a")).put("b", q.param("b")).put("q", q.param("q")).put("h", q.header("X-TEST"))));
        b.route("GET", "/test/me", q -> Reply.json(q.user()));
        b.route("GET", "/test/fail", q -> { throw new IllegalStateException("broken"); });
    }

    private static Response call(Request.Builder r) throws Exception {
        return client.newCall(r.build()).execute();
    }

    @Test
    public void multipartAndUrlencodedFieldsAreParams() throws Exception {
        Backend.start();
        RequestBody multipart = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("a", "Año\r\n--x & y=z")
                .addFormDataPart("b", "")
                .addFormDataPart("q", "form").build();
        Response r = call(new Request.Builder().url(BASE + "/test/echo?q=query").header("x-test", "h").post(multipart));
        JSONObject o = new JSONObject(r.body().string());
        assertEquals("Año\r\n--x & y=z", o.getString("a"));
        assertEquals("", o.getString("b"));
        assertEquals("query", o.getString("q"));
        assertEquals("h", o.getString("h"));

        RequestBody form = new FormBody.Builder().add("a", "ñ & =").add("b", "2").build();
        o = new JSONObject(call(new Request.Builder().url(BASE + "/test/echo").post(form)).body().string());
        assertEquals("ñ & =", o.getString("a"));
        assertEquals("2", o.getString("b"));
    }

    @Test
    public void tokenSelectsUserAndUnknownTokenIsSessionExpired() throws Exception {
        Backend b = Backend.start();
        b.db.getJSONArray("users").put(new JSONObject().put("id", 99).put("name", "Test"));
        String token = b.sessionFor(99);
        assertEquals("Test", new JSONObject(call(new Request.Builder().url(BASE + "/test/me").header("token", token))
                .body().string()).getString("name"));
        assertEquals("Test", new JSONObject(call(new Request.Builder().url(BASE + "/test/me?token=" + token))
                .body().string()).getString("name"));

        for (Request.Builder req : new Request.Builder[] {
                new Request.Builder().url(BASE + "/test/me").header("token", "nope"),
                new Request.Builder().url(BASE + "/test/me")}) {
            Response r = call(req);
            assertEquals(401, r.code());
            assertEquals(Backend.SESSION_EXPIRED, r.body().string());
        }

        Backend.start(); // a reset forgets the sessions
        assertEquals(401, call(new Request.Builder().url(BASE + "/test/me").header("token", token)).code());
    }

    @Test
    public void unknownPathIs404AndFailingRouteIs500() throws Exception {
        Backend.start();
        assertEquals(404, call(new Request.Builder().url(BASE + "/test/none")).code());
        Response r = call(new Request.Builder().url(BASE + "/test/fail"));
        assertEquals(500, r.code());
        assertEquals("broken", r.body().string());
    }
}
