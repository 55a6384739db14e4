/*
 * Backend stand-in (not the real server): a small HTTP server on 127.0.0.1 that answers the app's
 * calls from the data in seed.json, kept in memory and changed by the writes.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class Backend {

    /** The app's R.string.sessionexpired, exactly. */
    public static final String SESSION_EXPIRED = "Session expired";

    /** Internal path: the server that holds the port lets it go (another class loader of this JVM,
     *  e.g. another Robolectric sandbox, starts its own Backend on the same port). */
    static final String RELEASE = "/backend-stand-in/release";

    private static Backend instance;

    public JSONObject db;

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final int port = Integer.getInteger("backend.port", 47123);
    private HttpServer server;

    public interface Route {
        Reply handle(Req q) throws Exception;
    }

    private Backend() {
    }

    /** Starts the server on 127.0.0.1:port once per JVM, or, when it already runs, resets its data
     *  to the seed. */
    public static synchronized Backend start() {
        if (instance == null) {
            Backend b = new Backend();
            b.reset();
            AuthRoutes.register(b);
            AgendaRoutes.register(b);
            ChatRoutes.register(b);
            TransferRoutes.register(b);
            ModuleRoutes.register(b);
            instance = b;
        } else {
            instance.reset();
        }
        if (instance.server == null) {
            instance.listen();
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + b.port + "/");
        Thread.currentThread().join();
    }

    public void route(String method, String path, Route r) {
        if (routes.put(method + " " + path, r) != null) {
            throw new IllegalStateException("Route registered twice: " + method + " " + path);
        }
    }

    /** A new token for that user. */
    public synchronized String sessionFor(int uid) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        return token;
    }

    public JSONObject findById(String key, int id) {
        JSONArray a = table(key);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optInt("id", Integer.MIN_VALUE) == id) {
                return o;
            }
        }
        return null;
    }

    public int nextId(String key) {
        JSONArray a = table(key);
        int max = 0;
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            max = Math.max(max, o == null ? 0 : o.optInt("id", 0));
        }
        return max + 1;
    }

    private JSONArray table(String key) {
        JSONArray a = db.optJSONArray(key);
        if (a == null) {
            throw new IllegalArgumentException("No array \"" + key + "\" in the data");
        }
        return a;
    }

    /** The user id behind a token, or null. */
    synchronized Integer uidFor(String token) {
        return token == null ? null : tokens.get(token);
    }

    private synchronized void reset() {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/backend/seed.json is not on the class path");
            }
            db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed.json: " + e.getMessage(), e);
        }
        tokens.clear();
    }

    private void listen() {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        for (int attempt = 0; ; attempt++) {
            try {
                HttpServer s = HttpServer.create(address, 0);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                s.createContext("/", this::serve);
                s.start();
                server = s;
                return;
            } catch (BindException e) {
                if (attempt == 0) {
                    askRelease();
                } else if (attempt > 50) {
                    throw new IllegalStateException("Port " + port + " is in use", e);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Asks a Backend of this JVM loaded by another class loader to free the port. */
    private void askRelease() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + RELEASE).openConnection();
            c.setRequestMethod("POST");
            c.getResponseCode();
            c.disconnect();
        } catch (IOException ignored) {
            // Not ours: the bind retries fail and say so.
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            if (ex.getRequestURI().getPath().equals(RELEASE)) {
                Reply.text(200, "released").send(ex);
                synchronized (Backend.class) {
                    if (server != null) {
                        server.stop(0);
                        server = null;
                    }
                }
                return;
            }
            Req q = new Req(this, ex);
            Route route = routes.get(q.method() + " " + q.path());
            if (route == null) {
                reply = Reply.text(404, "No route " + q.method() + " " + q.path());
            } else {
                synchronized (this) {
                    reply = route.handle(q);
                }
                if (reply == null) {
                    throw new IllegalStateException("No reply from " + q.method() + " " + q.path());
                }
            }
        } catch (Req.Unauthorized e) {
            reply = Reply.text(401, SESSION_EXPIRED);
        } catch (Throwable e) {
            e.printStackTrace();
            reply = Reply.text(500, e.getMessage() != null ? e.getMessage() : e.toString());
        }
        reply.send(ex);
    }
}
